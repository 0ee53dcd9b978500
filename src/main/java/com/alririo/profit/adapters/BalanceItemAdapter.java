/*
 * Adapter for the balance list: each row shows an item's name and its value, formatted by
 * Tool.numberFormat.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alririo.profit.R;
import com.alririo.profit.tool.Tool;

import java.util.ArrayList;

/**
 * Rows of the yearly balance: the month and its profit less cost.
 */
public class BalanceItemAdapter extends ArrayAdapter<SummaryCategoryItem> {

	public BalanceItemAdapter(Context context, ArrayList<SummaryCategoryItem> items) {
		super(context, R.layout.balance_list_item, R.id.tvBalanceMonth, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills tvBalanceMonth with the item's
		// toString, which the next lines overwrite with the name.
		View view = super.getView(position, convertView, parent);
		SummaryCategoryItem item = getItem(position);
		((TextView) view.findViewById(R.id.tvBalanceMonth)).setText(item.name);
		((TextView) view.findViewById(R.id.tvBalanceValue)).setText(Tool.numberFormat().format(item.value));
		return view;
	}
}

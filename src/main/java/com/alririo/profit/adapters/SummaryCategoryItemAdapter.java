/*
 * Adapter for summary rows: each row shows a SummaryCategoryItem's name and its value, formatted
 * through Tool.numberFormat like the balance rows.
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
 * Rows of a summary: category name and its total in the main currency.
 */
public class SummaryCategoryItemAdapter extends ArrayAdapter<SummaryCategoryItem> {

	public SummaryCategoryItemAdapter(Context context, ArrayList<SummaryCategoryItem> items) {
		super(context, R.layout.summary_category_list_item, R.id.tvSummaryCategoryName, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and puts the item's toString into the name
		// view before it is replaced.
		View view = super.getView(position, convertView, parent);
		SummaryCategoryItem item = getItem(position);
		((TextView) view.findViewById(R.id.tvSummaryCategoryName)).setText(item.name);
		((TextView) view.findViewById(R.id.tvSummaryCategoryValue)).setText(Tool.numberFormat().format(item.value));
		return view;
	}
}

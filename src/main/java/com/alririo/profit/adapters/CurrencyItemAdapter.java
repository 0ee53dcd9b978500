/*
 * Adapter for choosing a currency: each row shows a CurrencyItem's name and code.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alririo.profit.R;

import java.util.ArrayList;

/**
 * Currencies to choose from: name and code.
 */
public class CurrencyItemAdapter extends ArrayAdapter<CurrencyItem> {

	public CurrencyItemAdapter(Context context, ArrayList<CurrencyItem> items) {
		super(context, R.layout.currency_list_item, R.id.tvCurrencyName, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and first sets tvCurrencyName to the item's
		// toString, which the name then replaces.
		View view = super.getView(position, convertView, parent);
		CurrencyItem item = getItem(position);
		((TextView) view.findViewById(R.id.tvCurrencyName)).setText(item.name);
		((TextView) view.findViewById(R.id.tvCurrencyCode)).setText(item.code);
		return view;
	}
}

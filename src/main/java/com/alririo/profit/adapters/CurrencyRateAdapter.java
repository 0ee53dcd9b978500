/*
 * Adapter for the rate list: each row shows a CurrencyItem's name, its code and its raw rate.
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
 * Currencies in use with their rate to the main currency.
 */
public class CurrencyRateAdapter extends ArrayAdapter<CurrencyItem> {

	public CurrencyRateAdapter(Context context, ArrayList<CurrencyItem> items) {
		super(context, R.layout.currency_rate_list_item, R.id.tvCurrencyRateName, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CurrencyItem item = getItem(position);
		((TextView) view.findViewById(R.id.tvCurrencyRateName)).setText(item.name);
		((TextView) view.findViewById(R.id.tvCurrencyRateCode)).setText(item.code);
		((TextView) view.findViewById(R.id.tvCurrencyRateValue)).setText(String.valueOf(item.rate));
		return view;
	}
}

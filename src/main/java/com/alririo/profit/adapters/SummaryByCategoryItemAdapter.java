/*
 * Shows per-category summary rows in a ListView: the name, the formatted total, a description and
 * a currency code. Each row's menu button opens a popup menu whose item clicks go to the listener
 * given to the constructor. The tapped row's position is stored in mPosition first, so that
 * listener can find the item.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alririo.profit.R;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.ArrayList;

public class SummaryByCategoryItemAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<SummaryCategoryItem> objects;
	/**
	 * Formatter used for each row's total, created once per adapter.
	 */
	NumberFormat mNumberFormat = Tool.numberFormat();
	PopupMenu.OnMenuItemClickListener popupMenuClickListener = null;
	/**
	 * The last row whose menu button was tapped, or -1 before any tap. Each later tap overwrites
	 * it.
	 */
	public int mPosition = -1;

	public SummaryByCategoryItemAdapter(Context context, ArrayList<SummaryCategoryItem> summaryCategories,
										PopupMenu.OnMenuItemClickListener l) {
		ctx = context;
		objects = summaryCategories;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupMenuClickListener = l;
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return objects.size();
	}

	// элемент по позиции
	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	// id по позиции
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change when the list order changes.
		return position;
	}

    public SummaryCategoryItem getSummaryCategoryItem(int position) {
        return ((SummaryCategoryItem) getItem(position));
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.summary_by_category_list_item, parent,
					false);
		}
		SummaryCategoryItem summaryItem = getSummaryCategoryItem(position);
		TextView t = view.findViewById(R.id.tvSummaryByCategoryText);
		t.setText(summaryItem.name);

		t = view.findViewById(R.id.tvSummaryByCategoryVal);
		t.setText(mNumberFormat.format(summaryItem.value));

		t = view.findViewById(R.id.tvSummaryByCategoryDescription);
		t.setText(summaryItem.description);

		t = view.findViewById(R.id.tvSummaryByCategoryCurrency);
		t.setText(summaryItem.currencyCode);
		View imb =view.findViewById(R.id.btSummaryByCategoryMenu);
		// The tag and the listener are set again on every bind, so a reused row's button carries
		// its current position, which the click handler reads back.
		imb.setTag(position);
		imb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ctx, v);

				// Set before show, so the position is ready when a menu item is picked.
				SummaryByCategoryItemAdapter.this.mPosition = (int)v.getTag();
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_popup_summaru_by_category, popup.getMenu());
				popup.setOnMenuItemClickListener(popupMenuClickListener);
				popup.show();
			}
		});
		return view;
	}

}

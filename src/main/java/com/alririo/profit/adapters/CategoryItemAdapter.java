/*
 * Shows categories in a ListView and narrows them by a search text. The adapter keeps a snapshot
 * of all categories, taken in the constructor. filter rebuilds the visible list from that snapshot
 * and refreshes the view. Each row has a menu button that opens a popup menu and reports item
 * clicks to the constructor's listener. The tapped row's position is stored in mPosition before
 * the menu shows.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alririo.profit.R;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryItemAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater lInflater;
	private ArrayList<CategoryItem> objects;
	/**
	 * The full set of categories, copied once at construction. filter always draws from this copy,
	 * so items added to the visible list later are dropped by the next filter call.
	 */
	private ArrayList<CategoryItem> arraylist;
	View.OnClickListener listener;
	PopupMenu.OnMenuItemClickListener popupMenuClickListener = null;
	public int mPosition = -1;

	public CategoryItemAdapter(Context context, ArrayList<CategoryItem> categories,
							   PopupMenu.OnMenuItemClickListener l) {
		ctx = context;
		objects = categories;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupMenuClickListener = l;

		this.arraylist = new ArrayList<CategoryItem>();
		this.arraylist.addAll(objects);
	}

	/**
	 * Keeps only categories whose name contains the text, ignoring case in the default locale. For
	 * example, "fo" keeps "Food" and "Info". An empty text restores every snapshot item. The
	 * visible list is the caller's own list, and it is cleared and refilled here. charText must be
	 * non-null.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		objects.clear();
		if (charText.length() == 0) {
			objects.addAll(arraylist);
		} else {
			for (CategoryItem c : arraylist) {
				if (c.name.toLowerCase(Locale.getDefault())
						.contains(charText)) {
					objects.add(c);
				}
			}
		}
		notifyDataSetChanged();
	}

	// пункт списка категорий по позиции
	public CategoryItem getCategoryItem(int position) {
		return ((CategoryItem) getItem(position));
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.category_list_item, parent, false);
		}
		CategoryItem categoryItem = getCategoryItem(position);
		TextView v = view.findViewById(R.id.tvCategoryDescr);
		v.setText(categoryItem.name);

		ImageView imb =view.findViewById(R.id.btCategoryMenu);
		imb.setTag(position);
		imb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ctx, v);

				// Set before the menu shows, so the row is known when a menu item is picked.
				CategoryItemAdapter.this.mPosition = (int)v.getTag();
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_popup_category_item, popup.getMenu());
				popup.setOnMenuItemClickListener(popupMenuClickListener);
				popup.show();
			}
		});
		return view;
	}

}

/*
 * Feeds a list of backup entries to a ListView, one row per entry, showing its formatted timestamp
 * and its title. Each row carries a menu button; tapping it opens a popup menu whose item clicks
 * go to the listener passed to the constructor. The tapped row's position is stored in mPosition
 * first, so that listener can find the entry.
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
import com.alririo.profit.tool.DateTimeTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BackupItemAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<BackupItem> objects;
	View.OnClickListener listener;
	/**
	 * One formatter is built per adapter and reused for every row's timestamp.
	 */
	SimpleDateFormat sdf = DateTimeTool.getFormat(DateTimeTool.FORMAT_DATE_TIME);
	PopupMenu.OnMenuItemClickListener popupMenuClickListener = null;
	/**
	 * Position of the row whose menu button was tapped last. It stays -1 until the first tap, and
	 * each later tap overwrites it. The menu listener receives only the clicked menu item, so this
	 * field is how it learns the row.
	 */
	public int mPosition = -1;

	public BackupItemAdapter(Context context, ArrayList<BackupItem> backupItem,
			PopupMenu.OnMenuItemClickListener l) {
		ctx = context;
		objects = backupItem;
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
		// Ids are just positions, so an id does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.backup_list_item, parent, false);
		}
		BackupItem backupItem = objects.get(position);
		TextView v = view.findViewById(R.id.tvBackupDate);
		v.setText(sdf.format(backupItem.datetime));
		v = view.findViewById(R.id.tvBackupTitle);
		v.setText(backupItem.title);
		ImageView imb = view.findViewById(R.id.btBackupMenu);
		// Row views are reused, so the tag is rewritten on every bind, and the click handler reads
		// the current position from it.
		imb.setTag(position);
		imb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(ctx, v);

				BackupItemAdapter.this.mPosition = (int) v.getTag();
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_popup_backup_item, popup.getMenu());
				popup.setOnMenuItemClickListener(popupMenuClickListener);
				popup.show();
			}
		});
		return view;
	}

}

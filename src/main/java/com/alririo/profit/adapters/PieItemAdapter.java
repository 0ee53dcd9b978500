/*
 * Lists pie-chart slices with their colour, label, percent and value, and lets the user swipe rows
 * open to select them. A swipe writes the slice's checked flag, then notifies the action listener
 * with ACTION_SUM and the row position. getSum and getPercent total the checked slices, so a
 * listener that calls them sees the new selection. Each row's open or closed state is restored
 * from that flag on every bind.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.alririo.profit.R;
import com.alririo.profit.listener.ActionListener;
import com.alririo.profit.tool.Tool;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PieItemAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<PieItem> objects;
	/**
	 * Action name sent to the listener whenever a row's checked flag changes.
	 */
	public static final String ACTION_SUM = "sum";
    private ActionListener actionListener = null;

	NumberFormat mNumberFormat = Tool.numberFormat();

	public PieItemAdapter(Context context, ArrayList<PieItem> pieItems) {
		ctx = context;
		objects = pieItems;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Adds the percent of every checked slice. For checked slices of 25.0 and 10.5 it returns
     * 35.5, and it returns 0.0 when none is checked.
     */
    public double getPercent(){
		double percent = 0.0d;
		for (PieItem p: objects) {
			if (p.checked)percent += p.percent;
		}
		return percent;
	}
    public PieItem getPieItem(int position) {
        return ((PieItem) getItem(position));
    }

	/**
	 * Adds the value of every checked slice, giving 0.0 when none is checked. For checked values
	 * 120 and 30 it returns 150.
	 */
	public double getSum(){
		double sum = 0.0d;
		for (PieItem p: objects) {
			if (p.checked)sum += p.value;
		}
		return sum;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.pie_info_list_item, parent,
					false);
		}
		PieItem pieItem = getPieItem(position);
		View v = view.findViewById(R.id.vPieColor);
		v.setBackgroundColor(pieItem.color);
		TextView t = view.findViewById(R.id.tvPieKey);
		t.setText(pieItem.key);
		t = view.findViewById(R.id.tvPiePercent);
		// The percent is shown as stored, not multiplied by 100, with a percent sign appended.
		t.setText(mNumberFormat.format(pieItem.percent) + "%");
		t = view.findViewById(R.id.tvPieVal);
		t.setText(mNumberFormat.format(pieItem.value));

		SwipeLayout swipeLayout = view.findViewById(R.id.pie_swipe);
		// The row view may be reused for another position, so its listener reads the position here.
		swipeLayout.setTag(position);
		// Matches the swipe state to the model, since a reused row view may still be open from its
		// previous slice.
		if ( pieItem.checked) {
			swipeLayout.open();
		}
		else  {
			swipeLayout.close();
		}
        // The listener writes the state back to the model, so it survives scrolling. It is added
        // once, when the row view is inflated.
        if (convertView == null) swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                objects.get((Integer) layout.getTag()).checked = true;
                if (actionListener != null) actionListener.onAction(ACTION_SUM, (Integer) layout.getTag());
            }

            @Override
            public void onClose(SwipeLayout layout) {
                objects.get((Integer) layout.getTag()).checked = false;
                if (actionListener != null) actionListener.onAction(ACTION_SUM, (Integer) layout.getTag());
            }
        });
		return view;
	}

	public void setActionListener(final ActionListener l){
		actionListener = l;
	}
}

/*
 * Holds two UI helpers: a locale-aware number format fixed at two decimals, and a routine that
 * sets a ListView's height to the total height of all its items plus dividers, so the list shows
 * every row without scrolling itself.
 */
package com.alririo.profit.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import java.text.NumberFormat;
import java.util.Locale;

public class Tool
{
    public static NumberFormat numberFormat()
    {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // Setting both limits to 2 makes 3.5 format as 3.50 and 1234.567 format as 1,234.57 in an
        // English locale.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat;
    }

    public static void updateListViewHeight(ListView listView)
    {
        Adapter adapter = listView.getAdapter();
        if (adapter == null)
        {
            return;
        }
        int heightListView = 0;
        int size = adapter.getCount();
        for (int i = 0; i < size; i++)
        {
            // Passing null as the recycled view builds a new view for each item, and measure(0, 0)
            // uses UNSPECIFIED specs so each row reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            heightListView += listItem.getMeasuredHeight();
        }
        // For example, three items of 40px with 1px dividers give 120 + 1 * 2 = 122.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An empty list has no dividers, so the height must not go negative
        params.height = heightListView + (listView.getDividerHeight() * Math.max(size - 1, 0));
        listView.setLayoutParams(params);
    }
}

/*
 * Statistics screen that draws a pie chart from the labels and values passed in the launching
 * intent's extras and lists each slice with its colour, value and percentage of the total. Each
 * slice gets a random colour on every launch. Selecting rows in the list makes the adapter report
 * a selected sum and percentage, which are shown above the list, or cleared when the sum is not
 * positive.
 */
package com.alririo.profit.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;
import com.alririo.profit.adapters.PieItem;
import com.alririo.profit.adapters.PieItemAdapter;
import com.alririo.profit.tool.ColorTool;
import com.alririo.profit.tool.Tool;
import com.alririo.profit.ui.view.PieChartView;
import org.achartengine.GraphicalView;

import java.util.ArrayList;

public class StatisticsActivity extends BaseActivity {
	ListView lvPie;

	PieItemAdapter adapter;
	ArrayList<PieItem> pieItems = new ArrayList<PieItem>();

	/**
	 * Callers pass the title, the date text, the label array and the value array under these four
	 * keys. Without any extras, only the toolbar and the empty layout are shown.
	 */
	public static final String TITLE = "title";
	public static final String TITLE_DATE = "title_date";
	public static final String KEYS_ARRAY = "keys_array";
	public static final String VALUES_ARRAY = "vals_array";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		final TextView sum = (TextView) findViewById(R.id.chartSelectedSum);
		final TextView percent = (TextView) findViewById(R.id.chartSelectedPercent);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString(TITLE);
			((TextView) findViewById(R.id.tvPieTitle)).setText(title);

			String titleDate = extras.getString(TITLE_DATE);
			((TextView) findViewById(R.id.tvPieTitleDate)).setText(titleDate);

			String[] keys = extras.getStringArray(KEYS_ARRAY);
			double[] values = extras.getDoubleArray(VALUES_ARRAY);

			// Colours are sized for the longer of the two arrays, so the chart and the list can
			// index colours for any entry.
			int n = Math.max(keys.length, values.length);

			final int colors[] = new int[n];
			for (int i = 0; i < colors.length; i++)
				colors[i] = ColorTool.randomColor();

			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.chart_statistics);
			GraphicalView pieChartView = PieChartView.getNewInstance(this, colors, keys, values);
			linearLayout.addView(pieChartView);

			// The total includes every value, including values beyond the last label.
			double globalSum = 0.0;
			for (double val : values) {
				globalSum += val;
			}

			// Rows are made only for entries that have both a label and a value. For example,
			// values {30, 70} give a total of 100 and rows at 30% and 70%.
			for (int i = 0; i < Math.min(keys.length, values.length); i++) {
				double val = values[i];
				pieItems.add(new PieItem(colors[i], keys[i], val, 100 * (val / globalSum)));
			}

			adapter = new PieItemAdapter(this, pieItems);

			// Only the "sum" action changes the display: a positive selected sum shows the
			// formatted sum and its percentage with a % sign, and anything else blanks both
			// labels.
			adapter.setActionListener((action, pos) -> {
				if (action == "sum") {
					double selectedSum = adapter.getSum();
					if (selectedSum > 0) {
						sum.setText(Tool.numberFormat().format(selectedSum));
						percent.setText(Tool.numberFormat().format(adapter.getPercent()) + "%");
					} else {
						sum.setText("");
						percent.setText("");
					}
				}
			});

			lvPie = (ListView) findViewById(R.id.lvPieListView);
			lvPie.setAdapter(adapter);

			// This runs after the adapter is set, so every row already exists when the list height
			// is updated.
			Tool.updateListViewHeight(lvPie);
		}

	}
}

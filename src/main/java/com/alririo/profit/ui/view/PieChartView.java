/*
 * Builds an achartengine pie chart view from parallel title and value arrays, adding one series
 * renderer for each supplied colour. The static getNewInstance combines the data set from
 * getDataSet with the renderer from getRenderer.
 */
package com.alririo.profit.ui.view;

import android.content.Context;
import android.util.TypedValue;

import com.alririo.profit.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartView extends GraphicalView {

    private PieChartView(Context context, AbstractChart chart) {
        super(context, chart);
    }

    private static CategorySeries getDataSet(Context context, String[] values, double[] total_values) {
        CategorySeries series  = new CategorySeries("Chart");

        // Pairs titles and values by index up to the shorter array, so extra entries in either
        // array are dropped.
        for (int i = 0; i < Math.min(values.length, total_values.length); i++) {
            series.add(values[i], total_values[i]);
        }

        return series;
    }

    public static GraphicalView getNewInstance(Context context, int[] colors, String[] titles, double[] values) {
        int labelsColor = context.getResources().getColor(R.color.colorTextPrimary);
        // 12 sp converted to pixels for this display, so the labels follow the user's font scale.
        float ts = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12,
                context.getResources().getDisplayMetrics());
        return ChartFactory.getPieChartView(context, getDataSet(context, titles, values), getRenderer(colors, labelsColor, ts));
    }

    private static DefaultRenderer getRenderer(int[] color, int labels_color, float pt) {
        DefaultRenderer renderer = new DefaultRenderer();

        SimpleSeriesRenderer r;

        for (int i : color) {
            r = new SimpleSeriesRenderer();
            r.setColor(i);
            renderer.addSeriesRenderer(r);
        }


        renderer.setLabelsTextSize(18);
        renderer.setLabelsColor(labels_color);
        renderer.setShowLegend(false);

        // Replaces the 18 set above, so the sp-based size is the one used.
        renderer.setLabelsTextSize(pt);

        renderer.setInScroll(true);

        renderer.setZoomEnabled(false);

        renderer.setPanEnabled(false);

        return renderer;
    }

}

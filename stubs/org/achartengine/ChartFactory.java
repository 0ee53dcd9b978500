// Stand-in for AChartEngine's org.achartengine.ChartFactory (the library is not served by any
// registry). Only the pie chart factory that the project calls is provided.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * Returns a view that draws dataset as a pie, one slice per entry, coloured by the matching
     * series renderer of renderer.
     */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        if (dataset == null || renderer == null) {
            throw new IllegalArgumentException("Dataset and renderer should be not null");
        }
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }
}

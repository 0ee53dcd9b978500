// Stand-in for AChartEngine's org.achartengine.chart.AbstractChart (the library is not served by
// any registry): the chart a GraphicalView draws.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {

    /**
     * Draws the chart into the rectangle (x, y, width, height) of canvas.
     */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}

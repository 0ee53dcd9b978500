// Stand-in for AChartEngine's org.achartengine.chart.PieChart (the library is not served by any
// registry): draws one slice per series entry, sized by its share of the total.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws only the slices and a label beside each one, while AChartEngine's PieChart also draws the
 * chart title, legend and background, so the DefaultRenderer's legend setting has no effect here.
 */
public class PieChart extends AbstractChart {

    private final CategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int count = mDataset.getItemCount();
        double total = 0;
        for (int i = 0; i < count; i++) {
            total += sliceValue(i);
        }
        if (total <= 0) {
            return;
        }

        float textSize = mRenderer.getLabelsTextSize();
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        // Leaves room around the pie for the labels.
        float radius = Math.min(width, height) / 2f;
        radius = Math.max(radius * 0.6f, radius - 2 * textSize);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        int renderers = mRenderer.getSeriesRendererCount();
        float start = 0;
        for (int i = 0; i < count; i++) {
            double value = sliceValue(i);
            if (value <= 0) {
                continue;
            }
            float sweep = (float) (360 * value / total);
            paint.setColor(renderers > 0 ? mRenderer.getSeriesRendererAt(i % renderers).getColor() : Color.GRAY);
            canvas.drawArc(oval, start, sweep, true, paint);

            String label = mDataset.getCategory(i);
            if (label != null) {
                double middle = Math.toRadians(start + sweep / 2);
                float lx = cx + (float) Math.cos(middle) * (radius + textSize / 2);
                float ly = cy + (float) Math.sin(middle) * (radius + textSize / 2);
                paint.setColor(mRenderer.getLabelsColor());
                paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, lx, ly + textSize / 3, paint);
            }
            start += sweep;
        }
    }

    /** Negative and NaN values give no slice. */
    private double sliceValue(int i) {
        double value = mDataset.getValue(i);
        return value > 0 ? value : 0;
    }
}

// Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer (the library is not served
// by any registry): the chart settings and the per-entry series renderers. The stand-in draws no
// legend and handles no touch, so the legend, scroll, zoom and pan settings are only stored.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private float mLabelsTextSize = 10;
    private int mLabelsColor = Color.LTGRAY;
    private boolean mShowLegend = true;
    private boolean mInScroll;
    private boolean mZoomEnabled = true;
    private boolean mPanEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }
}

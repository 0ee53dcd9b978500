// Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer (the library is not
// served by any registry): the colour of one series entry (one pie slice).
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}

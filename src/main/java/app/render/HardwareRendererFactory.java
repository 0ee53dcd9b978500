/*
 * Creates a new Android HardwareRenderer on each call, with no configuration applied.
 */
package app.render;

import android.graphics.HardwareRenderer;

public final class HardwareRendererFactory {

    public static HardwareRenderer createRenderer() {
        return new HardwareRenderer();
    }
}

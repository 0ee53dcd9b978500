package com.alririo.profit.tool;

import android.graphics.Color;

import java.util.Random;

public class ColorTool
{
    private static final Random random = new Random();

    /**
     * A bright colour of a random hue, so that neighbouring chart slices tell apart.
     */
    public static int randomColor()
    {
        return Color.HSVToColor(new float[]{random.nextInt(360), 0.75f, 0.9f});
    }
}

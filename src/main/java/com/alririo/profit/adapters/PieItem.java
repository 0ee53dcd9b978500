/*
 * Describes one pie-chart slice: its colour, label, value and percent, plus a checked flag. The
 * flag starts false and is set by the list adapter when the row is swiped open.
 */
package com.alririo.profit.adapters;

public class PieItem {
    public int color;
    public String key;
    public double value;
    public double percent;
    public boolean checked;

    public PieItem(int color, String key, double value, double percent){
        this.color = color;
        this.key = key;
        this.value = value;
        this.percent = percent;
        this.checked = false;
    }
}

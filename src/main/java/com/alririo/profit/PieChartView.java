/*
 * Builds an AChartEngine pie chart view from parallel arrays. getNewInstance turns the keys and
 * values into a CategorySeries and each color into a SimpleSeriesRenderer, then hands both to
 * ChartFactory.getPieChartView.
 */
package com.alririo.profit;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartView extends GraphicalView {

	/**
	 * Creates a chart view for the given chart.
	 * @param chart the chart graphical representation  	*/
	private PieChartView(Context context, AbstractChart chart) {
		super(context, chart);
	}
	public static GraphicalView getNewInstance(Context context, int[] colors, String[] keys, double[] vals){
		 return ChartFactory.getPieChartView(context, getDataSet(context, keys, vals), getRenderer(colors));
	}
	
	
	private static DefaultRenderer getRenderer(int[] colors) {

		DefaultRenderer defaultRenderer = new DefaultRenderer();
		
		// One renderer is added per color, in array order, alongside the slices added in the same
		// index order.
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer simpleRenderer = new SimpleSeriesRenderer();
			simpleRenderer.setColor(colors[i]); //Color of each Pie Chart Sections
			defaultRenderer.addSeriesRenderer(simpleRenderer);
		}
		//Setting Chart properties
		defaultRenderer.setLabelsTextSize(18);
		defaultRenderer.setLabelsColor(Color.argb(255, 0, 0, 0));
		// The legend is hidden and zoom and pan are off, while setInScroll(true) lets the chart
		// sit inside a scrolling layout.
		defaultRenderer.setShowLegend(false);
		defaultRenderer.setInScroll(true);
		defaultRenderer.setZoomEnabled(false);
		defaultRenderer.setPanEnabled(false);
		return defaultRenderer;
		
	}
 
	//Method for setting the Pie Chart Data points.. 
	private static CategorySeries getDataSet(Context context, String[] keys, double[] vals) {
		CategorySeries series = new CategorySeries("Chart");
 
		// Keys and values are paired by index up to the shorter array; with 3 keys and 2 values,
		// only 2 slices are added.
		for (int i = 0; i < Math.min(keys.length, vals.length); i++) {
			series.add(keys[i], vals[i]);
		}
		
		return series;
	}
}

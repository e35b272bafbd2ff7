package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for the AChartEngine chart library (not served by any package registry): how one
 * series is drawn.
 */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private PointStyle pointStyle;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}

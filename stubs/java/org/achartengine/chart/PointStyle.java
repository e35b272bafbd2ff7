package org.achartengine.chart;

/**
 * Stand-in for the AChartEngine chart library (not served by any package registry): the point
 * marks a series can draw.
 */
public enum PointStyle {
	CIRCLE
}

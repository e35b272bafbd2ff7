package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine chart library (not served by any package registry): one series
 * of (x, y) points.
 */
public class XYSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	/** The title would name the series in a legend; this stand-in draws no legend. */
	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}

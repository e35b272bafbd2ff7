/*
 * Static helpers for AChartEngine price line charts, keeping no state. A caller turns the JSON
 * prices into doubles with getPriceValues and takes the Y range from getMinPrice and getMaxPrice.
 * It then builds a one-series renderer and a dataset, and applies setRenderSettings and
 * setChartSettings to that same renderer.
 */
package com.sellalor.price;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;

/**
 * 价格走势图的数据集和渲染器（最新价格、历史价格共用）
 */
public class ChartBuilder {

	// 价格数组转为数值，无法解析的价格记为0
	public static double[] getPriceValues(JSONArray prices) {
		// A null array is treated as empty, giving a zero-length result.
		int count = prices == null ? 0 : prices.length();
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = prices.optDouble(i, 0);
		}
		return values;
	}

	public static double getMinPrice(double[] prices) {
		// An empty array gives 0; otherwise the loop starts from the first price, so any value,
		// negative included, can win.
		double min = prices.length > 0 ? prices[0] : 0;
		for (double price : prices) {
			min = Math.min(min, price);
		}
		return min;
	}

	public static double getMaxPrice(double[] prices) {
		double max = prices.length > 0 ? prices[0] : 0;
		for (double price : prices) {
			max = Math.max(max, price);
		}
		return max;
	}

	// 一条折线的渲染器
	public static XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	// 字号、边距、Y轴刻度数和网格
	public static void setRenderSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setLabelsTextSize(14);
		// AChartEngine orders margins as top, left, bottom, right, in pixels.
		renderer.setMargins(new int[] { 30, 70, 40, 20 });
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
	}

	/**
	 * 标题、坐标范围、颜色；第i个数据点(x = i + 1)的日期作为X轴标签，X轴上最多约3个标签(320像素宽的屏上日期不重叠)
	 */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor, int dataCount, JSONArray dateArr) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		// Puts one label every step points, which gives about three labels. For xMin 1 and xMax
		// 30, step is (int)(29 / 3) + 1 = 10, so labels go at x 1, 11 and 21 with dates 0, 10 and
		// 20. optString gives an empty label when dateArr is shorter than dataCount.
		int step = (int) ((xMax - xMin) / 3) + 1;
		for (int i = 0; i < dataCount; i += step) {
			renderer.addXTextLabel(i + 1, dateArr.optString(i));
		}
	}

	// X、Y值配对成一条折线
	public static XYMultipleSeriesDataset buildDataset(String title, double[] xValues, double[] yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries(title);
		// Points are paired by index up to the shorter array, so extra values in either array are
		// dropped.
		for (int i = 0; i < xValues.length && i < yValues.length; i++) {
			series.add(xValues[i], yValues[i]);
		}
		dataset.addSeries(series);
		return dataset;
	}
}

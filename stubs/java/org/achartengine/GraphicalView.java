package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for the AChartEngine chart library (not served by any package registry): a line chart
 * view. Inside the renderer's margins it draws the axes, the Y values (with grid lines when asked),
 * the X text labels and the titles, and each series as straight lines between its points, mapped
 * over the renderer's X and Y axis ranges.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) {
			return;
		}
		float textSize = renderer.getLabelsTextSize();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);

		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text(renderer.getChartTitle()), (left + right) / 2, textSize, paint);
		canvas.drawText(text(renderer.getXTitle()), (left + right) / 2, getHeight() - 2, paint);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(text(label.getValue()), toX(label.getKey(), left, right), bottom + textSize + 2, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text(renderer.getYTitle()), 2, top - 4, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		int n = Math.max(1, renderer.getYLabels());
		for (int i = 0; i <= n; i++) {
			double value = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin()) * i / n;
			float y = toY(value, top, bottom);
			canvas.drawText(String.format("%.1f", value), left - 3, y + textSize / 3, paint);
			if (renderer.isShowGrid()) {
				canvas.drawLine(left, y, right, y, paint);
			}
		}

		paint.setStrokeWidth(2);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
			paint.setColor(r.getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = toX(series.getX(i), left, right);
				float y = toY(series.getY(i), top, bottom);
				if (i > 0) {
					canvas.drawLine(toX(series.getX(i - 1), left, right), toY(series.getY(i - 1), top, bottom), x, y, paint);
				}
				if (r.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(x, y, 3, paint);
				}
			}
		}
		canvas.restore();
	}

	private float toX(double x, float left, float right) {
		return (float) (left + (x - renderer.getXAxisMin()) / span(renderer.getXAxisMin(), renderer.getXAxisMax()) * (right - left));
	}

	private float toY(double y, float top, float bottom) {
		return (float) (bottom - (y - renderer.getYAxisMin()) / span(renderer.getYAxisMin(), renderer.getYAxisMax()) * (bottom - top));
	}

	private static double span(double min, double max) {
		return max > min ? max - min : 1;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}

// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Each factory method
// returns a GraphicalView listing the data it is given, one line per value:
//   bar and line: "<series title>: <y>" for a one-value series, else "<series title>, <x>: <y>"
//   where <x> is the renderer's x text label for x (or x itself); pie: "<category>: <value>".
// Each line shows the colour of its series renderer (for a pie, of the slice's renderer).
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return getXYChartView(context, dataset, renderer);
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return getXYChartView(context, dataset, renderer);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		String title = renderer.getChartTitle().length() > 0 ? renderer.getChartTitle() : series.getTitle();
		GraphicalView view = new GraphicalView(context, renderer, title);
		for (int i = 0; i < series.getItemCount(); i++) {
			view.addValueLine(series.getCategory(i).trim() + ": " + format(series.getValue(i)),
					renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
		}
		return view;
	}

	private static GraphicalView getXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		GraphicalView view = new GraphicalView(context, renderer, renderer.getChartTitle());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			int color = renderer.getSeriesRendererAt(s).getColor();
			for (int i = 0; i < series.getItemCount(); i++) {
				String x = renderer.getXTextLabel(series.getX(i));
				String label = series.getItemCount() == 1 ? series.getTitle()
						: series.getTitle() + ", " + (x != null ? x : format(series.getX(i)));
				view.addValueLine(label + ": " + format(series.getY(i)), color);
			}
		}
		return view;
	}

	/** Whole numbers without a fraction: 85.0 gives "85", 85.5 gives "85.5". */
	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}

// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class holds how one line-chart series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle mPointStyle;
	private boolean mFillPoints;

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}

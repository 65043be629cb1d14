// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class is the marker style of a line chart's points.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}

// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class holds the bar chart type.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}

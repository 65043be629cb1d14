// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class holds how one series (or pie slice) is drawn: its colour is the one the chart view shows.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;
	private boolean mDisplayChartValues;
	private boolean mGradientEnabled;
	private boolean mHighlighted;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public void setGradientEnabled(boolean enabled) {
		mGradientEnabled = enabled;
	}

	public void setHighlighted(boolean highlighted) {
		mHighlighted = highlighted;
	}
}

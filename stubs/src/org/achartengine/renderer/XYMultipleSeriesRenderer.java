// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class adds the axis settings of a bar or line chart; the chart view names each x by its text label.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private final Map<Double, String> mXTextLabels = new HashMap<Double, String>();
	private String mXTitle = "";
	private String mYTitle = "";
	private double mXAxisMin;
	private double mXAxisMax;
	private double mYAxisMin;
	private double mYAxisMax;
	private int mAxesColor = Color.GRAY;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mShowGrid;
	private float mZoomRate = 1.5f;
	private double mBarSpacing;
	private float mBarWidth;
	private float mChartValuesTextSize;
	private float mAxisTitleTextSize;

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public void setPanEnabled(boolean x, boolean y) {
		mPanXEnabled = x;
		mPanYEnabled = y;
	}

	public void setShowGrid(boolean show) {
		mShowGrid = show;
	}

	public void setZoomRate(float rate) {
		mZoomRate = rate;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	/** The text label added for x, or null. */
	public String getXTextLabel(double x) {
		return mXTextLabels.get(x);
	}
}

// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here the charts are
// plain views that list the data values (see ChartFactory); this class holds a chart's settings and its series renderers (one per series or pie slice, in order).
// The chart view uses the title, the text sizes, the background colour and the series colours.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String mChartTitle = "";
	private float mChartTitleTextSize;
	private float mLabelsTextSize;
	private float mLegendTextSize;
	private int mLabelsColor = Color.BLACK;
	private int mBackgroundColor = Color.WHITE;
	private boolean mApplyBackgroundColor;
	private boolean mShowLabels = true;
	private boolean mShowLegend = true;
	private boolean mDisplayValues;
	private boolean mZoomEnabled = true;
	private boolean mZoomButtonsVisible;
	private int[] mMargins = new int[4];

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public void setShowLabels(boolean show) {
		mShowLabels = show;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public void setZoomEnabled(boolean enabled) {
		mZoomEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}
}

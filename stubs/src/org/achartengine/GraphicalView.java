// Stand-in for AChartEngine (org.achartengine, not served): a chart renderer. Here a chart is this
// plain view: the chart title, then one line of text per data value ("label: value"), each with a
// square of its series colour, on the renderer's background colour. ChartFactory fills it.
package org.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends LinearLayout {

	private final float mLabelsTextSize;

	GraphicalView(Context context, DefaultRenderer renderer, String title) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(16, 16, 16, 16);
		setBackgroundColor(renderer.getBackgroundColor());
		mLabelsTextSize = renderer.getLabelsTextSize();
		addLine(title, renderer.getChartTitleTextSize(), null);
	}

	void addValueLine(String text, int color) {
		ColorDrawable square = new ColorDrawable(color);
		square.setBounds(0, 0, 32, 32);
		addLine(text, mLabelsTextSize, square);
	}

	private void addLine(String text, float textSize, ColorDrawable square) {
		TextView line = new TextView(getContext());
		line.setText(text);
		line.setTextColor(Color.BLACK);
		if (textSize > 0) {
			line.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (square != null) {
			line.setCompoundDrawables(square, null, null, null);
			line.setCompoundDrawablePadding(16);
		}
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}

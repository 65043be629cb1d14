/*
 * Draws a two-slice pie chart comparing the child's percentile with the class percentile. Both are
 * parsed from string arguments, and each slice is labelled with a description that also comes from
 * the arguments.
 */
package com.pc.child.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pc.child.R;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartFragment extends ChartFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // parseDouble throws if either argument is missing or not a number, so the chart is never
        // drawn in that case.
        double percentile = Double.parseDouble(args.getString("percentile"));
        double class_percentile = Double.parseDouble(args.getString("class_percentile"));
        chartLayout = (LinearLayout) getView().findViewById(R.id.chartlayout);
        double[] values = {percentile, class_percentile};

        int[] colors = new int[]{Color.CYAN, Color.BLUE};
        DefaultRenderer renderer = buildCategoryRenderer(colors);
        renderer.setZoomButtonsVisible(true);
        renderer.setZoomEnabled(false);
        renderer.setChartTitleTextSize(20);

        // display values on the pie chart itself
        renderer.setDisplayValues(true);
        renderer.setShowLabels(true);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setLabelsTextSize(30.0f);
        renderer.setLegendTextSize(30.0f);
        renderer.setBackgroundColor(Color.WHITE);
        // Only the first series renderer, the child's slice, has its gradient turned off and is
        // highlighted.
        SimpleSeriesRenderer r = renderer.getSeriesRendererAt(0);
        r.setGradientEnabled(false);
        r.setHighlighted(true);

        CategorySeries series = new CategorySeries("Pie Graph");
        // k follows the position in values: at 0 the label comes from "childPer_desc", at 1 from
        // "classPer_desc". Each label is padded with a space on both sides.
        int k = 0;
        String category = "";
        for (double v : values) {
            if (k == 0) {
                category = args.getString("childPer_desc");
            }
            if (k == 1) {
                category = args.getString("classPer_desc");
            }
            series.add(" " + category + " ", v);

            k++;
        }
        chartView = ChartFactory.getPieChartView(getActivity(), series, renderer);

        chartLayout.removeAllViews();
        chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
}

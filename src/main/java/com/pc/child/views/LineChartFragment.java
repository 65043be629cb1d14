/*
 * Plots one line of subject scores over a series of exams. The y values arrive as strings and are
 * parsed to doubles, while each x position is the exam's index, and the exam names from "x_values"
 * become the text labels at those indexes. The finished chart replaces whatever the chart
 * container held before.
 */
package com.pc.child.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pc.child.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChartFragment extends ChartFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chartLayout = (LinearLayout) getView().findViewById(R.id.chartlayout);

        Bundle args = getArguments();
        List<String> x_values = args.getStringArrayList("x_values");
        ArrayList<String> y_values = args.getStringArrayList("y_values");

        ArrayList<Double> doubles = new ArrayList<Double>();
        // Double.parseDouble throws on any entry that is not a number, which stops the whole chart
        // from being built.
        for(String s:y_values){
            doubles.add(Double.parseDouble(s));
        }
        double[] y_values_d = new double[doubles.size()];
        for(int i=0;i<y_values_d.length;i++){
            y_values_d[i] = doubles.get(i);
        }
        List<double[]> values = new ArrayList<double[]>();
        values.add(y_values_d);

        // The x positions are counted from x_values and not from y_values, so the two lists give
        // arrays of equal length only when they are the same size.
        double[] x_values_d = new double[x_values.size()];
        for(int i=0;i<x_values_d.length;i++){
            x_values_d[i] = i;
        }
        List<double[]> x = new ArrayList<double[]>();
        x.add(x_values_d);
        int[] colors = new int[] { Color.BLUE };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE};
        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
        }
        // The x range starts at -1 and ends at the point count, which leaves one unit of space on
        // each side. With 4 exams the points sit at 0 to 3 inside -1 to 4. The y range is fixed at
        // 0 to 100 for percentages.
        setChartSettings(renderer, "Scoring trends for the subject", "Exams", "Percentage",
                -1, x_values_d.length, 0, 100, Color.LTGRAY, Color.LTGRAY);
        // Numeric x labels are turned off so that only the exam names added below appear.
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setShowLegend(false);
        renderer.setShowGrid(true);
        renderer.setAxisTitleTextSize(25.0f);
        renderer.setChartTitleTextSize(30.0f);
        renderer.setLabelsTextSize(25.0f);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setZoomButtonsVisible(false);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setZoomEnabled(false);

        // Each exam name is placed under the point at the same index, for example index 0 is
        // labelled with the first entry of x_values.
        for(int i = 0;i<x_values.size();i++){
            renderer.addXTextLabel(i,x_values.get(i));
        }
        String title = "Scoring trends for the subject";
        XYMultipleSeriesDataset mDataset = buildDataset(new String[]{title}, x,values);
        mDataset.getSeriesAt(0);


        chartView = ChartFactory.getLineChartView(getActivity(), mDataset, renderer);
        // Clearing the container first keeps a second call from stacking a new chart under an old
        // one.
        chartLayout.removeAllViews();
        chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    }

}

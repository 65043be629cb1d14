/*
 * Reads a child's marks, rank, class average and top scorer's name from the fragment arguments,
 * draws a two-bar chart of the child's mark against the top scorer's, and fills six text views
 * with the same figures. It must run once the fragment's view exists, since the chart container
 * and text views are found through getView(). The "marks" array needs at least three entries
 * (child, top scorer, axis bound) and "rank" at least two (rank, class size).
 */
package com.pc.child.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pc.child.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartFragment extends ChartFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chartLayout = (LinearLayout) getView().findViewById(R.id.chartlayout);

        String[] titles = new String[] { "Your Child", "Top Scorer" };
        List<double[]> values = new ArrayList<double[]>();
        int marks[] = getArguments().getIntArray("marks");
        // Each series gets a one-element array, so the chart has two series of one bar each,
        // coloured cyan and blue in that order.
        values.add(new double[] {marks[0]});
        values.add(new double[] {marks[1]});

        int rank [] = getArguments().getIntArray("rank");
        String average = getArguments().getString("average");
        String top_scorer = getArguments().getString("top_scorer");

        int[] colors = new int[] { Color.CYAN, Color.BLUE};

        XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
        // The bound after 0 is marks[2] times 1.25, so 80 gives 100.0. This leaves room above
        // the bar for its displayed value.
        setChartSettings(renderer, "Your child's performance (Section Level)",
                "Your Child vs. Top Scorer", "Marks", 0.0, 2.0, 0, marks[2]*1.25,
                Color.GRAY, Color.RED);
        // Values are drawn above both bars, which is why the y bound is set above marks[2].
        renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
        renderer.getSeriesRendererAt(1).setDisplayChartValues(true);


        // Zero x labels hides the numeric x axis labels, since the x positions carry no meaning
        // here.
        renderer.setXLabels(0);
        renderer.setYLabels(5);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomRate(1.1f);
        renderer.setBarSpacing(3.0);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setChartTitleTextSize(30.0f);
        renderer.setAxisTitleTextSize(25.0f);
        renderer.setLabelsTextSize(25.0f);
        renderer.setChartValuesTextSize(30.0f);
        renderer.setLegendTextSize(25.0f);
        renderer.setBarWidth(200.0f);




        // A new int array holds only zeros, so the chart gets no margin on any of its four sides.
        int margins[] = new int[4];
        renderer.setMargins(margins);

        // The screen height in pixels sizes the chart below, for example 1920 pixels gives a chart
        // 1344 pixels tall.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;


        chartView = ChartFactory.getBarChartView(getActivity(), buildBarDataset(titles, values),
                renderer, BarChart.Type.DEFAULT);



        // Clearing the container first keeps a second call from stacking a new chart under an old
        // one.
        chartLayout.removeAllViews();
        chartLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) Math.round(0.7*height)));

        TextView txtvwRank = (TextView) getView().findViewById(R.id.txt1);
        TextView txtvwTotal = (TextView) getView().findViewById(R.id.txt2);
        TextView txtvwScore = (TextView) getView().findViewById(R.id.txt3);
        TextView txtvwTopScorer = (TextView) getView().findViewById(R.id.txt4);
        TextView txtvwTopScore = (TextView) getView().findViewById(R.id.txt5);
        TextView txtvwAverage = (TextView) getView().findViewById(R.id.txt6);
        // rank[0] is the child's position and rank[1] the class size, giving text like "rank is 3"
        // and "out of a total of 40".
        txtvwRank.setText("Your child's rank is "+  rank[0] );
        txtvwTotal.setText("out of a total of " + (rank[1]) + " students." );
        txtvwScore.setText("Your child has a score of " + (marks[0])+"." );
        txtvwTopScorer.setText("The top scoring child is "+ top_scorer);
        txtvwTopScore.setText("This child has scored " + marks[1]);
        txtvwAverage.setText("The class average is " + average);



    }



}

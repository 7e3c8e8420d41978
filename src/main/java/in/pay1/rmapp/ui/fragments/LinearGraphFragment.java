/*
 * Draws one or two line series from a parcelled graph object, together with labels, values,
 * optional indicator captions and an average line for each series. newInstance stores the object
 * in the arguments. onViewCreated binds the views, reads the object back, and calls initGraph to
 * style the chart and axes before fillGraph adds the data. Both series plot against the right
 * axis, and the graph object itself formats the labels on the right axis and the x axis.
 */
package in.pay1.rmapp.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.LinearGraphData;
import in.pay1.rmapp.entity.graph.DistributorServiceGraph;

import java.util.ArrayList;
import java.util.List;

public class LinearGraphFragment extends Fragment {

    /**
     * The argument key shared by newInstance, which writes it, and onViewCreated, which reads it.
     */
    private static final String  LINEAR_GRAPH_DATA = "linear_graph_data";

    private LinearGraphData graphData;
    private TextView labelOne;
    private TextView labelTwo;
    private TextView valueOne;
    private TextView valueTwo;
    private TextView indicatorPrimary;
    private TextView indicatorSecondary;
    private LineChart linechart;
    private TextView graphName;

    /**
     * The framework recreates fragments through a public no-argument constructor, so data travels
     * in the arguments bundle rather than constructor parameters.
     */
    public LinearGraphFragment(){

    }

    public static LinearGraphFragment newInstance(DistributorServiceGraph graphData){
        Bundle bundle = new Bundle();
        bundle.putParcelable(LINEAR_GRAPH_DATA, graphData);

        LinearGraphFragment fragment = new LinearGraphFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_linear_graph, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linechart = view.findViewById(R.id.line_chart);
        labelTwo = view.findViewById(R.id.labelTwo);
        labelOne = view.findViewById(R.id.labelOne);
        valueTwo = view.findViewById(R.id.valueTwo);
        valueOne = view.findViewById(R.id.valueOne);
        indicatorPrimary = view.findViewById(R.id.primaryIndicationLabel);
        indicatorSecondary = view.findViewById(R.id.secondaryIndicationLabel);
        graphName = view.findViewById(R.id.graphName);

        // This must run before fillGraph, which reads graphData right away. The axis formatters
        // read the field later, when the chart draws.
        graphData = getArguments().getParcelable(LINEAR_GRAPH_DATA);

        initGraph();

        fillGraph();
    }



    private void fillGraph(){

        List<ILineDataSet> lineDataSetList = new ArrayList<>();

        labelOne.setText(graphData.getLabelOne());
        labelTwo.setText(graphData.getLabelTwo());

        valueOne.setText(graphData.getLabelValueOne());
        valueTwo.setText(graphData.getLabelValueTwo());

        graphName.setText(graphData.getGraphName());

        // An indicator caption is shown only when its text is non-null and non-empty. Otherwise
        // its visibility stays as the layout sets it.
        if (graphData.getPrimaryIndicator() != null && !graphData.getPrimaryIndicator().isEmpty()){
            indicatorPrimary.setVisibility(View.VISIBLE);
            indicatorPrimary.setText(graphData.getPrimaryIndicator());
        }

        if (graphData.getSecondaryIndicator() != null && !graphData.getSecondaryIndicator().isEmpty()){
            indicatorSecondary.setVisibility(View.VISIBLE);
            indicatorSecondary.setText(graphData.getSecondaryIndicator());
        }

        // A series is added only when its list is non-empty. This also keeps average from dividing
        // by a zero count.
        if (graphData.getPrimaryData() != null && !graphData.getPrimaryData().isEmpty()) {
            lineDataSetList.add(getPrimaryDataSet(graphData.getPrimaryData()));
            // The limit line sits at the series mean on the right axis, the same axis the series
            // plots against. For example, Y values 2, 4 and 9 give 15/3 = 5.
            LimitLine ll = new LimitLine(average(graphData.getPrimaryData()));
            linechart.getAxisRight().addLimitLine(ll);
        }

        if (graphData.getSecondaryData() != null && !graphData.getSecondaryData().isEmpty()) {

            lineDataSetList.add(getSecondaryDataSet(graphData.getSecondaryData()));

            LimitLine ll = new LimitLine(average(graphData.getSecondaryData()));
            linechart.getAxisRight().addLimitLine(ll);
        }

        // If both lists are null or empty, the chart receives LineData holding no data sets.
        LineData data = new LineData(lineDataSetList);

        data.setValueTextSize(9);

        linechart.setData(data);

        // The data recomputes its own bounds first, then the chart recomputes its axes from them,
        // and invalidate redraws with the new values.
        linechart.getData().notifyDataChanged();
        linechart.notifyDataSetChanged();

        linechart.invalidate();

        // The series grow vertically into place over 1400 ms with a quadratic ease in and out.
        linechart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Colours the line, point circles and fill of the primary series with service_current. The
     * secondary series uses service_previous the same way.
     */
    private LineDataSet getPrimaryDataSet(List<Entry> primaryData){

        int color = getResources().getColor(R.color.service_current);

        LineDataSet lineDataSet = getLineDataSet(primaryData);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setFillColor(color);

        return lineDataSet;
    }

    private LineDataSet getSecondaryDataSet(List<Entry> secondaryData){

        int color = getResources().getColor(R.color.service_previous);

        LineDataSet lineDataSet = getLineDataSet(secondaryData);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setFillColor(color);

        return lineDataSet;
    }

    /**
     * Shared styling for both series. The label is empty because the legend is disabled in
     * initGraph.
     */
    private LineDataSet getLineDataSet(List<Entry> data){
        // create a dataset
        LineDataSet set1 = new LineDataSet(data, "");

        // This ties the series to the right axis, which carries the visible labels and the limit
        // lines.
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setLineWidth(1f);
        set1.setCircleRadius(1f);
        // The fill alpha is 65 of 255, so the area under each line is translucent and overlapping
        // series stay readable.
        set1.setFillAlpha(65);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);

        set1.setDrawFilled(true);
        // Values are not drawn at each point. Only the axes label the chart.
        set1.setDrawValues(false);

        return set1;
    }

    private void initGraph(){
        // no description text
        linechart.getDescription().setEnabled(false);

        // enable touch gestures
        linechart.setTouchEnabled(true);

        // enable scaling and dragging
        linechart.setDragDecelerationFrictionCoef(0.9f);
        linechart.setDragEnabled(true);
        linechart.setScaleEnabled(true);
        linechart.setDrawGridBackground(false);
        linechart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        linechart.setPinchZoom(true);

        // set an alternative background color
        linechart.setBackgroundColor(Color.WHITE);

        // hide the legend
        Legend l = linechart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = linechart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(getResources().getColor(R.color.service_previous));
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.7f);
        xAxis.setGridColor(getResources().getColor(R.color.service_grid));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x-axis text is whatever the graph object returns for each axis value, read at draw
        // time.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return graphData.getXAxisUnit(value);
            }
        });

        // The left axis draws no grid or labels, and no series depends on it.
        YAxis leftAxis = linechart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = linechart.getAxisRight();
        rightAxis.setTextColor(getResources().getColor(R.color.service_previous));
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridLineWidth(0.7f);
        rightAxis.setGridColor(getResources().getColor(R.color.service_grid));
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        // The right-axis labels are formatted by the graph object's Y unit method for each value.
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return graphData.getYAxisUnit(value);
            }
        });
    }

    /**
     * Returns the sum of the Y values divided by their count as a float. On an empty list, 0f/0
     * yields NaN, and fillGraph only calls this on non-empty lists.
     */
    private float average(List<Entry> data){

        float sum = 0;

        for (Entry e : data){
            sum += e.getY();
        }

        return sum/data.size();
    }

}

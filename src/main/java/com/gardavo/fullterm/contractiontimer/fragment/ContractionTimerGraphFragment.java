package com.gardavo.fullterm.contractiontimer.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.graphing.IntensityFormatter;
import com.gardavo.fullterm.graphing.TimePeriodFormatter;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.FormatHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows one of three contraction graphs, chosen by the graph type argument. It redraws the graph
 * from the shared timer whenever the timer reports a change while this fragment is resumed.
 */
public class ContractionTimerGraphFragment extends Fragment {

    /*
    ------------------------------
     Member Variables
     ------------------------------
    */
    private int _page;
    private String _title;

    /**
     * Shared singleton. The observer below is added to and removed from this same instance.
     */
    ContractionTimer _timer = ContractionTimer.getInstance();

    /**
     * Values for the "graphType" argument. Any other value inflates no layout and draws nothing.
     */
    public static final int DURATION_GRAPH = 0;
    public static final int FREQUENCY_GRAPH = 1;
    public static final int INTENSITY_GRAPH = 2;

    private int _graphType;


    /*
    ------------------------------
     Lifecycle
     ------------------------------
    */
    public static ContractionTimerGraphFragment newInstance(int page, String title, int graphType) {
        // Arguments go through a Bundle so they come back when the system recreates the fragment.
        // The keys must match the ones read in onCreate.
        ContractionTimerGraphFragment fragment = new ContractionTimerGraphFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", page);
        args.putString("pageTitle", title);
        args.putInt("graphType", graphType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment is built through newInstance.
        _page = getArguments().getInt("pageNumber", 0);
        _title = getArguments().getString("pageTitle");
        _graphType = getArguments().getInt("graphType", DURATION_GRAPH);        // default to duration graph if not specified
    }


    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stays null for an unknown graph type, so the fragment then has no view.
        View view = null;

        if (_graphType == DURATION_GRAPH)
            view = inflater.inflate(R.layout.contraction_timer_fragment_graph_duration_view, container, false);
        else if (_graphType == FREQUENCY_GRAPH)
            view = inflater.inflate(R.layout.contraction_timer_fragment_graph_frequency_view, container, false);
        else if (_graphType == INTENSITY_GRAPH)
            view = inflater.inflate(R.layout.contraction_timer_fragment_graph_intensity_view, container, false);

        return view;
    }


    /**
     * The chart is set up and filled before the observer is added, so the first draw does not wait
     * for a notification.
     */
    @Override
    public void onResume() {
        super.onResume();
        renderGraph();
        populateData();

        // The observer is subscribed only between onResume and onPause. populateData reads
        // getView(), so updates arrive only while the view exists.
        _timer.addObserver(ContractionTimer.ON_ANY_NOTIFICATION, _contractionTimerModificationObserver);
    }


    @Override
    public void onPause() {
        super.onPause();

        // The key and observer instance must match the ones added in onResume.
        _timer.removeObserver(ContractionTimer.ON_ANY_NOTIFICATION, _contractionTimerModificationObserver);
    }


    /*
    ----------------------------------
     Rendering Methods
     ----------------------------------
    */
    private void renderGraph() {
        // Each branch only sets the no-data text, which the chart shows when populateData clears
        // its data.
        if (_graphType == DURATION_GRAPH) {
            renderDurationGraph();
        } else if (_graphType == FREQUENCY_GRAPH) {
            renderFrequencyGraph();
        } else if (_graphType == INTENSITY_GRAPH) {
            renderIntensityGraph();
        }
    }


    private void renderDurationGraph() {
        // Get the reference to the chart
        LineChart durationChart = (LineChart) getView().findViewById(R.id.contractionTimerDurationChart);

        // Set up the chart
        durationChart.setNoDataText("No duration information available");
        durationChart.setNoDataTextDescription("No contractions found");
    }


    private void renderFrequencyGraph() {
        // Get the reference to the chart
        LineChart frequencyChart = (LineChart) getView().findViewById(R.id.contractionTimerFrequencyChart);

        // Set up the chart
        frequencyChart.setNoDataText("No frequency information available");
        frequencyChart.setNoDataTextDescription("No contractions found");
    }


    private void renderIntensityGraph() {
        // Get the reference to the chart
        BarChart intensityChart = (BarChart) getView().findViewById(R.id.contractionTimerIntensityChart);

        // Set up the chart
        intensityChart.setNoDataText("No intensity information available");
        intensityChart.setNoDataTextDescription("No contractions found");
    }


    /*
    ----------------------------------
     Data Methods
     ----------------------------------
    */
    private void populateData() {
        if (_graphType == DURATION_GRAPH) {
            populateDurationData();
        } else if (_graphType == FREQUENCY_GRAPH) {
            populateFrequencyData();
        } else if (_graphType == INTENSITY_GRAPH) {
            populateIntensityData();
        }
    }


    /**
     * Plots the duration in seconds of the most recent contractions, oldest on the left, with each
     * point's start time as its x label.
     */
    private void populateDurationData() {
        // Get the reference to the chart
        LineChart durationChart = (LineChart) getView().findViewById(R.id.contractionTimerDurationChart);

        // Create the data that the chart will need
        ArrayList<Entry> dataEntries = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        // Get the index of the last contraction
        int lastContractionIndex = _timer.getLastContractionIndex();

        // If there are no contractions in the list -- Render an empty graph
        if (lastContractionIndex == -1) {
            // -1 means the timer holds no contractions. Clearing the data makes the chart show the
            // no-data text set in renderDurationGraph.
            durationChart.setData(null);
            durationChart.clear();
            durationChart.invalidate();
        } else {
            // Determine how many points will be on the graph. Currently 40 points max.
            int graphPoints = lastContractionIndex + 1;
            // At most 40 points, always the latest ones. With lastContractionIndex 99, graphPoints
            // becomes 40 and timer indices 60 through 99 are drawn.
            if (graphPoints > 39) {
                graphPoints = 40;
            }

            // Load up the entries structure with data from the timer
            for (int i = graphPoints - 1; i >= 0; i--) {
                // i counts down, so timer indices rise from oldest to newest while entryIndex runs
                // from 0 up to graphPoints - 1. This keeps each entry at the same position as its
                // label in xValues.
                int currentContractionIndex = lastContractionIndex - i;
                int entryIndex = graphPoints - i - 1;
                Contraction currentContraction = _timer.getContractionAtPosition(currentContractionIndex);
                // The timer index is stored as the entry's data object.
                Entry anEntry = new Entry(currentContraction.getDurationSeconds(), entryIndex, currentContractionIndex);
                dataEntries.add(anEntry);

                // The x-axis values are a list of parallel strings representing the start time of the contraction
                String startTime = FormatHelper.getTimeString(currentContraction.getStartTime());
                xValues.add(startTime);
            }

            // Formatting
            durationChart.setTouchEnabled(false);
            durationChart.setDescription("");

            // Load the data into a LineDataSet which will render lines on the line graph
            LineDataSet durationDataSet = new LineDataSet(dataEntries, "Duration");

            // Get the primary text color used for the axis labels
            TypedValue typedVal = new TypedValue();
            // resolveRefs is true so typedVal.data holds the final color used for the axis text
            // below.
            getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedVal, true);

            // Put the graph values in the right color -- not the TextPrimary color which is the color for labels, etc.
            durationDataSet.setColor(getResources().getColor(R.color.lightTheme_durationTextColor));

            // Don't draw the actual values along the graph (duration numbers)
            durationDataSet.setDrawValues(false);
            durationDataSet.setDrawFilled(false);

            // Make the circles render in the desired color
            durationDataSet.setCircleColor(getResources().getColor(R.color.lightTheme_durationTextColor));

            // Shrink the circles as the number of points grows
            float circleRadius = 5;
            float circleHoleRadius = 4;
            // Ten or fewer points keep radius 5 and hole 4. Each further 10 points take 1 off
            // both, so 20 points give 4 and 3 and 40 points give 2 and 1. The hole always stays 1
            // smaller than the circle.
            if (graphPoints > 10) {
                float scaleFactor = (float)(graphPoints - 10)/10;
                circleRadius -= scaleFactor;
                circleHoleRadius -= scaleFactor;
            }
            durationDataSet.setCircleRadius(circleRadius);
            durationDataSet.setCircleHoleRadius(circleHoleRadius);

            // For line graphs the LineDataSet is wrapped in a LineData object.
            LineData durationData = new LineData(xValues, durationDataSet);

            // Render the graph with the data
            durationChart.setData(durationData);

            // Configure the Y (vertical) axes
            YAxis yAxis = durationChart.getAxisLeft();
            yAxis.setValueFormatter(new TimePeriodFormatter());
            yAxis.setTextColor(typedVal.data);
            yAxis.setDrawGridLines(false);

            YAxis yAxisRight = durationChart.getAxisRight();
            yAxisRight.setValueFormatter(new TimePeriodFormatter());
            yAxisRight.setTextColor(typedVal.data);
            yAxisRight.setDrawGridLines(false);

            // Configure the X (horizontal) axis
            XAxis xAxis = durationChart.getXAxis(); // There is one X axis but two Y axes.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(typedVal.data);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setSpaceBetweenLabels(2);
            xAxis.setTextSize(8f);
            xAxis.setLabelRotationAngle(-70);   // Rotate the values so that longer timestamps don't overlap
            xAxis.setDrawGridLines(false);

            // Turn off the legend display for this chart
            Legend legend = durationChart.getLegend();
            legend.setEnabled(false);

            // Tell the graph to refresh!
            durationChart.invalidate();
        }
    }


    /**
     * Same window of up to 40 latest contractions and the same labels as the duration graph. Each
     * point's value is the spacing the timer returns for that contraction's position.
     */
    private void populateFrequencyData() {
        // Get the reference to the chart
        LineChart frequencyChart = (LineChart) getView().findViewById(R.id.contractionTimerFrequencyChart);

        // Create the data that the chart will need
        ArrayList<Entry> dataEntries = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        // Get the index of the last contraction
        int lastContractionIndex = _timer.getLastContractionIndex();

        // If there are no contractions in the list -- Render an empty graph
        if (lastContractionIndex == -1) {
            frequencyChart.setData(null);
            frequencyChart.clear();
            frequencyChart.invalidate();
        } else {
            // Determine how many points will be on the graph. Currently 40 points max.
            int graphPoints = lastContractionIndex + 1;
            if (graphPoints > 39) {
                graphPoints = 40;
            }

            // Load up the entries structure with data from the timer
            for (int i = graphPoints - 1; i >= 0; i--) {
                int currentContractionIndex = lastContractionIndex - i;
                int entryIndex = graphPoints - i - 1;
                Contraction currentContraction = _timer.getContractionAtPosition(currentContractionIndex);
                // The spacing comes from the timer by position, not from the Contraction object.
                // The contraction is still fetched for its start time label.
                Entry anEntry = new Entry(_timer.getSpacingAtPosition(currentContractionIndex), entryIndex, currentContractionIndex);
                dataEntries.add(anEntry);

                // The x-axis values are a list of parallel strings representing the start time of the contraction
                String startTime = FormatHelper.getTimeString(currentContraction.getStartTime());
                xValues.add(startTime);
            }

            // Formatting
            frequencyChart.setTouchEnabled(false);
            frequencyChart.setDescription("");

            // Get the primary text color used for the axis labels
            TypedValue typedVal = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedVal, true);

            // Load the entries into the Dataset that will render a line graph
            LineDataSet frequencyDataSet = new LineDataSet(dataEntries, "Frequency");

            // Put the graph values in the right color -- not the TextPrimary color which is the color for labels, etc.
            frequencyDataSet.setColor(getResources().getColor(R.color.lightTheme_frequencyTextColor));

            // Don't draw the actual values along the graph (frequency numbers)
            frequencyDataSet.setDrawValues(false);
            frequencyDataSet.setDrawFilled(false);

            // Make the circles render in the desired color
            frequencyDataSet.setCircleColor(getResources().getColor(R.color.lightTheme_frequencyTextColor));

            // Shrink the circles as the number of points grows
            float circleRadius = 5;
            float circleHoleRadius = 4;
            if (graphPoints > 10) {
                float scaleFactor = (float)(graphPoints - 10)/10;
                circleRadius -= scaleFactor;
                circleHoleRadius -= scaleFactor;
            }
            frequencyDataSet.setCircleRadius(circleRadius);
            frequencyDataSet.setCircleHoleRadius(circleHoleRadius);

            // For line graphs the LineDataSet is wrapped in a LineData object.
            LineData frequencyData = new LineData(xValues, frequencyDataSet);

            // Render the graph with the data
            frequencyChart.setData(frequencyData);

            // Configure the Y (vertical) axes
            YAxis yAxis = frequencyChart.getAxisLeft();
            yAxis.setValueFormatter(new TimePeriodFormatter());
            yAxis.setTextColor(typedVal.data);
            yAxis.setDrawGridLines(false);

            YAxis yAxisRight = frequencyChart.getAxisRight();
            yAxisRight.setValueFormatter(new TimePeriodFormatter());
            yAxisRight.setTextColor(typedVal.data);
            yAxisRight.setDrawGridLines(false);

            // Configure the X (horizontal) axis
            XAxis xAxis = frequencyChart.getXAxis();    // There is one X axis but two Y axes.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setSpaceBetweenLabels(2);
            xAxis.setLabelRotationAngle(-70);
            xAxis.setTextSize(8f);
            xAxis.setTextColor(typedVal.data);
            xAxis.setDrawGridLines(false);

            // Turn off the legend display for this chart
            Legend legend = frequencyChart.getLegend();
            legend.setEnabled(false);

            // Tell the graph to refresh!
            frequencyChart.invalidate();
        }
    }


    /**
     * Bar chart of each contraction's intensity over the same window of up to 40 latest
     * contractions. The bar height is the intensity's integer value, and its text form is the
     * entry's data.
     */
    private void populateIntensityData() {
        // Get the reference to the chart
        BarChart intensityChart = (BarChart) getView().findViewById(R.id.contractionTimerIntensityChart);

        // Create the data that the chart will need
        ArrayList<BarEntry> dataEntries = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        // Get the index of the last contraction
        int lastContractionIndex = _timer.getLastContractionIndex();

        // If there are no contractions in the list -- Render an empty graph
        if (lastContractionIndex == -1) {
            intensityChart.setData(null);
            intensityChart.clear();
            intensityChart.invalidate();
        } else {
            // Determine how many points will be on the graph. Currently 40 points max.
            int graphPoints = lastContractionIndex + 1;
            if (graphPoints > 39) {
                graphPoints = 40;
            }

            // Load up the entries structure with data from the timer
            for (int i = graphPoints - 1; i >= 0; i--) {
                int currentContractionIndex = lastContractionIndex - i;
                int entryIndex = graphPoints - i - 1;
                Contraction currentContraction = _timer.getContractionAtPosition(currentContractionIndex);

                // Convert the enum value to an integer value for the bar heights. The tag will be the text
                // version of the intensity
                BarEntry anEntry = new BarEntry(currentContraction.getIntensity().getValue(), entryIndex,
                        currentContraction.getIntensity().toString());
                dataEntries.add(anEntry);

                // The x-axis values are a list of parallel strings representing the start time of the contraction
                String startTime = FormatHelper.getTimeString(currentContraction.getStartTime());
                xValues.add(startTime);
            }

            // Formatting
            intensityChart.setTouchEnabled(false);
            intensityChart.setDescription("");
            intensityChart.setDrawBarShadow(false);

            // Get the colors to use for the labels and the bars
            TypedValue textColorPrimaryTypedVal = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColorPrimaryTypedVal, true);

            TypedValue intensityColorTypedVal = new TypedValue();
            // android.R.attr.colorAccent only exists from API 21 (Lollipop), so the version check
            // below falls back to a fixed color resource.
            getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, intensityColorTypedVal, true);

            // Load the entries into the Dataset that will render a bar graph
            BarDataSet intensityDataSet = new BarDataSet(dataEntries, "Intensity");

            // Don't draw the actual values along the graph (intensity is represented by bar length)
            intensityDataSet.setDrawValues(false);

            // Put the graph values in the desired accent color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intensityDataSet.setColor(intensityColorTypedVal.data);
            } else {
                intensityDataSet.setColor(getResources().getColor(R.color.contractionTimerToggleButton_StopColor));
            }

            // Wrap the BarDataSet in a BarData object, as LineDataSet is wrapped for line graphs
            BarData intensityData = new BarData(xValues, intensityDataSet);

            // Render the graph with the data
            intensityChart.setData(intensityData);

            // Configure the left Y axis
            YAxis yAxis = intensityChart.getAxisLeft();
            yAxis.setValueFormatter(new IntensityFormatter());
            // Six forced labels from 0 up to the max of 5 give one label per whole step, 0 through
            // 5, which IntensityFormatter turns into text.
            yAxis.setLabelCount(6, true);
            yAxis.setAxisMaxValue(5);
            yAxis.setTextColor(textColorPrimaryTypedVal.data);
            yAxis.setStartAtZero(true);

            YAxis yAxisRight = intensityChart.getAxisRight();
            // Only the left axis shows the intensity labels.
            yAxisRight.setEnabled(false);
            yAxisRight.setTextColor(textColorPrimaryTypedVal.data);

            // Configure the X (horizontal) axis
            XAxis xAxis = intensityChart.getXAxis();    // There is one X axis but two Y axes.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Unlike the two line graphs, this one keeps the first and last labels inside the
            // chart.
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setSpaceBetweenLabels(2);
            xAxis.setTextSize(8f);
            xAxis.setLabelRotationAngle(-70);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(textColorPrimaryTypedVal.data);

            // Turn off the legend display for this chart
            Legend legend = intensityChart.getLegend();
            legend.setEnabled(false);

            // Tell the graph to refresh!
            intensityChart.invalidate();
        }
    }


    /*
    ------------------------------
     Observers
     ------------------------------
    */
    Observer _contractionTimerModificationObserver = new Observer() {
        // data is expected to be the notification name as a String.
        @Override
        public void update(Observable observable, Object data) {
            final String notificationInfo = (String) data;

            // Skip this processing if it's just a notification from the timer that a contraction was started.
            // Only process actual modifications before re-rendering the graphs
            if (!notificationInfo.equals(ContractionTimer.ON_CONTRACTION_STARTED_NOTIFICATION)) {
                // Every other notification rebuilds the whole data set from the timer rather than
                // appending one point.
                populateData();
            }
        }
    };

}

/*
 * Shows a summary from the ContractionTimer singleton: the last contraction's duration, frequency,
 * start time and intensity, averages and counts for the last hour and for a number of hours taken
 * from AppSettings, and a live counter of the time since the last contraction started. Every
 * section is redrawn in onResume and on each timer notification. The observer that receives those
 * notifications is registered in onResume and removed in onPause. The elapsed counter is a
 * Runnable that reposts itself on a Handler every 500 ms. A contraction-started notification
 * cancels the counter and renderLastContractionInfo restarts it. The edit button opens
 * ContractionEditActivity for the last contraction.
 */
package com.gardavo.fullterm.contractiontimer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.activity.ContractionEditActivity;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.AppSettings;
import com.gardavo.fulltermlib.util.FormatHelper;

import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class ContractionTimerSummaryFragment extends Fragment {
    /**
     * Page number and title are copied from the arguments bundle in onCreate.
     */
    private int _page;
    private String _title;
    /**
     * Handles every timer notification and treats data as the notification name String. A started
     * contraction stops the counter of time between contractions and blanks it. Any other
     * notification redraws all three sections.
     */
    Observer _contractionTimerModificationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (((String)data).equals(ContractionTimer.ON_CONTRACTION_STARTED_NOTIFICATION)) {
                _timerHandler.removeCallbacks(_timerRunnable);
                View rootView = getView();
                if (rootView != null) {
                    TextView contractionTimeElapsedTextView = (TextView) rootView.findViewById(R.id.lastContractionTimeElapsedText);
                    contractionTimeElapsedTextView.setText("");
                }
            } else {
                renderLastContractionInfo();
                renderLastHourContractionInfo();
                renderCustomDurationContractionInfo();
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The runnable below touches views, so that thread has to be the main
     * thread.
     */
    private Handler _timerHandler = new Handler();
    /**
     * Shows the time since the last contraction started and reposts itself every 500 ms while that
     * time is under an hour. Polling at half a second keeps the shown seconds at most about half a
     * second late.
     */
    private Runnable _timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (ContractionTimer.getInstance().isCurrentlyContracting()) {
                // the elapsed-time counter only runs between contractions
                return;
            }

            Contraction lastContraction = ContractionTimer.getInstance().getLastContraction();
            View rootView = getView();
            if (rootView != null) {
                TextView contractionDurationTextView = (TextView) rootView.findViewById(R.id.lastContractionTimeElapsedText);
                // With no contraction recorded, the counter is cleared and the runnable is not
                // rescheduled.
                if (lastContraction == null) {
                    contractionDurationTextView.setText("");
                } else {
                    final long contractionStartMillis = lastContraction.getStartTimeMillis();
                    final long currentMillis = System.currentTimeMillis();
                    final long millisElapsed = currentMillis - contractionStartMillis;
                    // 60 * 60 * 1000 = 3,600,000 ms. From one hour on, a fixed text replaces the
                    // counter and the runnable stops reposting until something posts it again.
                    if (millisElapsed >= (60 * 60 * 1000)) {
                        contractionDurationTextView.setText(R.string.greaterThanHour);
                    } else {
                        // Integer division drops the partial second, so 90,750 ms elapsed gives 90
                        // seconds.
                        int secondsElapsed = (int) (millisElapsed / 1000);
                        contractionDurationTextView.setText(FormatHelper.GetCounterString(secondsElapsed));

                        _timerHandler.postDelayed(this, 500);
                    }
                }
            }
        }
    };

    /**
     * Keeps page and title in the arguments bundle, which the framework restores when it recreates
     * the fragment. onCreate reads them back under the same keys.
     */
    public static ContractionTimerSummaryFragment newInstance(int page, String title) {
        ContractionTimerSummaryFragment fragmentFirst = new ContractionTimerSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", page);
        args.putString("pageTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing page number falls back to 0.
        _page = getArguments().getInt("pageNumber", 0);
        _title = getArguments().getString("pageTitle");

        // Queues the counter with no delay. When it runs, the runnable checks the contracting
        // state itself.
        if (ContractionTimer.getInstance().isCurrentlyContracting()) {
            _timerHandler.postDelayed(_timerRunnable, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.contraction_timer_fragment_summary_view, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because getView only returns the layout once onCreateView has run.
        // Before that, the listener would not be attached.
        addLastContractionEditButtonListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws before subscribing so the screen is current. The removal in onPause pairs with
        // this, so notifications are handled only while the fragment is resumed.
        renderLastContractionInfo();
        renderLastHourContractionInfo();
        renderCustomDurationContractionInfo();

        ContractionTimer contractionTimer = ContractionTimer.getInstance();
        contractionTimer.addObserver(ContractionTimer.ON_ANY_NOTIFICATION, _contractionTimerModificationObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the counter from reposting while paused. renderLastContractionInfo starts it again
        // on resume.
        _timerHandler.removeCallbacks(_timerRunnable);

        ContractionTimer contractionTimer = ContractionTimer.getInstance();
        contractionTimer.removeObserver(ContractionTimer.ON_ANY_NOTIFICATION, _contractionTimerModificationObserver);
    }

    private void addLastContractionEditButtonListener() {
        View rootView = getView();
        if (rootView != null) {
            ImageButton lastContractionEditButton = (ImageButton) rootView.findViewById(R.id.lastContractionEditButton);
            lastContractionEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the last contraction's index as an extra. The button is shown only
                    // when at least one contraction exists.
                    Intent intent = new Intent(ContractionTimerSummaryFragment.this.getActivity(), ContractionEditActivity.class);
                    intent.putExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, ContractionTimer.getInstance().getLastContractionIndex());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills the last-contraction section. getView is used without a null check, so this has to run
     * while the view exists: from onResume, or from the observer registered between onResume and
     * onPause.
     */
    private void renderLastContractionInfo() {
        ContractionTimer contractionTimer = ContractionTimer.getInstance();
        ImageButton lastContractionEditButton = (ImageButton) getView().findViewById(R.id.lastContractionEditButton);

        if (contractionTimer.contractionCount() > 0) {
            // Any recorded contraction starts the elapsed counter again after 500 ms.
            _timerHandler.postDelayed(_timerRunnable, 500);

            // Duration and frequency are seconds values, shown in counter format.
            int lastContractionDuration = contractionTimer.getLastContractionDuration();
            fillTextViewWithValue(R.id.lastContractionDurationValueText, lastContractionDuration);

            int lastContractionFrequency = contractionTimer.getLastContractionFrequency();
            fillTextViewWithValue(R.id.lastContractionFrequencyValueText, lastContractionFrequency);

            TextView lastContractionInfo = (TextView) getView().findViewById(R.id.lastContractionDetailsView);
            DateTime lastContractionTime = contractionTimer.getLastContraction().getStartTime();
            lastContractionInfo.setText(FormatHelper.getDateTimeString(lastContractionTime));

            ImageView intensityImage = (ImageView) getView().findViewById(R.id.lastContraction_intensity_meter);

            ContractionIntensity intensity = contractionTimer.getLastContraction().getIntensity();
            // Each intensity selects its meter image. Unknown and any value not listed use the
            // unknown image.
            switch (intensity) {
                case VeryMild:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_verymild);
                    break;
                case Mild:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_mild);
                    break;
                case Moderate:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_moderate);
                    break;
                case Strong:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_strong);
                    break;
                case VeryStrong:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_verystrong);
                    break;
                case Unknown:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_unknown);
                    break;
                default:
                    intensityImage.setImageResource(R.drawable.contraction_intensity_meter_unknown);
                    break;
            }

            lastContractionEditButton.setVisibility(View.VISIBLE);
            lastContractionEditButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // With no contractions, both counters show zero and the start time is blank. GONE
            // takes the edit button out of the layout, so it cannot open an editor with no
            // contraction.
            fillTextViewWithValue(R.id.lastContractionDurationValueText, 0);
            fillTextViewWithValue(R.id.lastContractionFrequencyValueText, 0);
            TextView lastContractionInfo = (TextView) getView().findViewById(R.id.lastContractionDetailsView);
            lastContractionInfo.setText("");
            lastContractionEditButton.setVisibility(View.GONE);
        }
    }

    private void renderLastHourContractionInfo() {
        ContractionTimer contractionTimer = ContractionTimer.getInstance();

        // A one-hour window, used for both the averages and the count.
        Period lastHour = new Period().plusHours(1);
        int avgContractionDuration = contractionTimer.getAverageContractionDuration(lastHour);
        fillTextViewWithValue(R.id.lastHourAvgDurationValueText, avgContractionDuration);

        int avgFrequency = contractionTimer.getAverageContractionFrequency(lastHour);
        fillTextViewWithValue(R.id.lastHourAvgFrequencyValueText, avgFrequency);

        setContractionCount(R.id.lastHourContractionDetailsView, lastHour);
    }

    private void renderCustomDurationContractionInfo() {
        ContractionTimer contractionTimer = ContractionTimer.getInstance();

        // The setting is in minutes, but the window uses whole hours. For example, 150 minutes
        // gives 2 hours, the label "Last 2 Hours" and a two-hour Period, while 45 minutes gives 0
        // hours.
        int lastNMinutes = AppSettings.getInstance().getCustomSummaryDurationInMinutesForContractions();
        int hours = lastNMinutes / 60;

        TextView lastNHoursTextView = (TextView) getView().findViewById(R.id.lastNHoursContractionsTextView);
        lastNHoursTextView.setText(String.format("Last %d Hours", hours));

        Period lastNHoursDuration = new Period().plusHours(hours);
        int avgContractionDuration = contractionTimer.getAverageContractionDuration(lastNHoursDuration);
        fillTextViewWithValue(R.id.lastNHoursAvgDurationValueText, avgContractionDuration);

        int avgFrequency = contractionTimer.getAverageContractionFrequency(lastNHoursDuration);
        fillTextViewWithValue(R.id.lastNHoursAvgFrequencyValueText, avgFrequency);

        setContractionCount(R.id.lastNHoursContractionDetailsView, lastNHoursDuration);
    }

    /**
     * Looks up the view by id and shows a seconds value in FormatHelper's counter format.
     */
    private void fillTextViewWithValue(final int textViewResourceId, final int timeInSeconds) {
        TextView textView = (TextView) getView().findViewById(textViewResourceId);
        String displayText = FormatHelper.GetCounterString(timeInSeconds);
        textView.setText(displayText);
    }

    private void setContractionCount(final int textViewResourceId, Period period) {
        TextView textView = (TextView) getView().findViewById(textViewResourceId);
        ContractionTimer contractionTimer = ContractionTimer.getInstance();
        int count = contractionTimer.getContractionCount(period);
        // A count of exactly one uses the singular string resource. Every other count, including
        // 0, uses the plural format.
        if (count == 1) {
            textView.setText(R.string.oneContractionText);
        } else {
            textView.setText(String.format("%d Contractions", count));
        }
    }
}

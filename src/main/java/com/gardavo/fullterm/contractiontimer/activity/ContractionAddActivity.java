/*
 * Screen for entering a finished contraction by hand: the user picks a start date and time through
 * platform picker dialogs, steps a duration up or down, then saves it into the shared
 * ContractionTimer. The start time and duration live in two fields that the listeners change and
 * the render methods redraw, so every change is followed by the matching render call. Saving is
 * refused while a live contraction is running or when the timer rejects the entry. The screen
 * closes only on a successful save or a cancel.
 */
package com.gardavo.fullterm.contractiontimer.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.FormatHelper;

import org.joda.time.DateTime;

/**
 * Activity that processes creation of manual contraction entries in
 * the contraction timer
 */

public class ContractionAddActivity
        extends FullTermBaseAppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Start of the new contraction, seeded with the current moment and then edited piece by piece
     * by the date and time pickers.
     */
    private DateTime _startTime;
    /**
     * Duration handed to addNewContraction and shown through GetCounterString; it starts at 30 and
     * moves in steps of 5.
     */
    private int _duration;
    private ImageButton _decrDurationTimeButton;
    private ImageButton _incrDurationTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contraction_add);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FirebaseAnalytics.getInstance(this).logEvent("ContractionManualAddViewed", null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept in fields because renderStepperButtons, called below and after every step, toggles
        // these two buttons.
        _decrDurationTimeButton = (ImageButton)findViewById(R.id.decrement_new_duration_button);
        _incrDurationTimeButton = (ImageButton)findViewById(R.id.increment_new_duration_button);

        // The values must be set before the render calls, which read _startTime and _duration
        // directly.
        setStartingValues();
        registerListeners();
        renderStartValues();
        renderDurationValues();
        renderStepperButtons();
    }

    private void registerListeners() {
        Button editDateButton = (Button)findViewById(R.id.editStartDateButton);
        Button editTimeButton = (Button)findViewById(R.id.editStartTimeButton);

        final ContractionAddActivity activity = this;
        editDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joda months run 1 to 12 while the platform picker expects 0 to 11, so March (3)
                // opens the picker on index 2; onDateSet adds the 1 back.
                DatePickerDialog datePickerDialog
                        = new DatePickerDialog(activity, activity,
                        _startTime.getYear(), _startTime.getMonthOfYear() - 1, _startTime.getDayOfMonth());
                datePickerDialog.show();
            }
        });

        editTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final false asks for a 12-hour clock rather than a 24-hour one.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, activity,
                        _startTime.getHourOfDay(), _startTime.getMinuteOfHour(), false);
                timePickerDialog.show();
            }
        });

        _decrDurationTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decrementDuration();
                renderDurationValues();
                renderStepperButtons();
            }
        });

        _incrDurationTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incrementDuration();
                renderDurationValues();
                renderStepperButtons();
            }
        });

        Button saveButton = (Button)(findViewById(R.id.saveNewContractionButton));
        Button cancelButton = (Button)(findViewById(R.id.cancelNewContractionButton));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first so a manual entry cannot be inserted while the timer is still
                // recording a contraction.
                if(ContractionTimer.getInstance().isCurrentlyContracting()) {
                    AlertDialog failureDialog = new AlertDialog.Builder(activity).create();
                    failureDialog.setTitle("Contraction in progress");
                    failureDialog.setMessage("You cannot manually add new contractions while a contraction is in progress. Please complete the currently active contraction before manually adding new entries.");
                    // The empty listener only supplies the OK button; pressing it dismisses the
                    // dialog.
                    failureDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    failureDialog.show();
                    return;
                }

                // A false result means the timer rejected the entry, for example for overlapping
                // an existing contraction; the screen stays open so the user can adjust the values
                // and retry.
                boolean result = ContractionTimer.getInstance().addNewContraction(_startTime, _duration);
                if(!result) {
                    AlertDialog failureDialog = new AlertDialog.Builder(activity).create();
                    failureDialog.setTitle("Invalid contraction entry");
                    failureDialog.setMessage("The contraction time specified overlaps with an already entered contraction or is some other impossible value.");
                    failureDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    failureDialog.show();
                } else {
                    FirebaseAnalytics.getInstance(ContractionAddActivity.this).logEvent("ContractionManualAddSave", null);
                    finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalytics.getInstance(ContractionAddActivity.this).logEvent("ContractionManualAddCancel", null);
                finish();
            }
        });
    }

    private void setStartingValues() {
        _startTime = DateTime.now();
        _duration = 30;
    }

    /**
     * No bound is checked here; the limits come from renderStepperButtons making the button
     * unclickable.
     */
    private void decrementDuration() {
        _duration -= 5;
    }

    private void incrementDuration() {
        _duration += 5;
    }

    private void renderStepperButtons() {
        // At 5 the minus button stops responding, so stepping down from 30 ends after five taps;
        // at 180 the plus button stops, after thirty taps up from 30.
        if(_duration <= 5) {
            _decrDurationTimeButton.setClickable(false);
            _decrDurationTimeButton.setImageResource(R.drawable.inactive_minus);
        } else {
            _decrDurationTimeButton.setClickable(true);
            _decrDurationTimeButton.setImageResource(R.drawable.active_minus);
        }

        if(_duration >= 180) {
            _incrDurationTimeButton.setClickable(false);
            _incrDurationTimeButton.setImageResource(R.drawable.inactive_plus);
        } else {
            _incrDurationTimeButton.setClickable(true);
            _incrDurationTimeButton.setImageResource(R.drawable.active_plus);
        }
    }

    private void renderStartValues() {
        TextView startingDate = (TextView)findViewById(R.id.newContractionStartDateValue);
        TextView startingTime = (TextView)findViewById(R.id.newContractionStartTimeValue);

        startingDate.setText(FormatHelper.getDateString(_startTime));
        startingTime.setText(FormatHelper.getTimeString(_startTime));
    }

    /**
     * Looks the view up on each call; it runs once at start and after every duration step.
     */
    private void renderDurationValues() {
        TextView durationValue = (TextView)findViewById(R.id.newContractionDurationValue);

        durationValue.setText(FormatHelper.GetCounterString(_duration));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Seconds and milliseconds are zeroed so the entry starts exactly on the chosen minute,
        // and the date part is kept.
        _startTime = _startTime.withTime(hour, minute, 0, 0);
        renderStartValues();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's 0-based month is shifted back to Joda's 1-based month, and the time of day
        // is kept.
        _startTime = _startTime.withDate(year, month + 1, day);
        renderStartValues();
    }
}

/*
 * Screen for adjusting one stored contraction, chosen by its list index passed in the intent: the
 * user can nudge the start and end times in 10-second steps, drag an intensity slider and type a
 * note. Every change is written straight back through ContractionTimer.updateContraction, with no
 * separate save step. The time steppers are held between the previous contraction's end and the
 * next contraction's start, or the current time for the newest entry; renderStepperButtons
 * refreshes those limits and must run after each change so the step methods read current values. A
 * menu action deletes the contraction after confirmation.
 */
package com.gardavo.fullterm.contractiontimer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.FormatHelper;

/**
 * Activity that allows editing of a contraction - editing
 * includes changing start/end/intensity/notes fields.
 */
public class ContractionEditActivity
        extends FullTermBaseAppCompatActivity {

    /**
     * Intent extra carrying the position of the contraction to edit in ContractionTimer's list; a
     * missing extra reads as -1.
     */
    public static final String KEY_CONTRACTION_INDEX = "contraction_index";

    private int _contractionIndex;
    private Contraction _currentContraction;

    /**
     * Edit bounds and cached contraction times in epoch milliseconds; -1 marks a value not yet
     * computed.
     */
    private long _previousContractionEndTime;
    private long _currentContractionStartTime;
    private long _currentContractionEndTime;
    private long _nextContractionStartTime;

    private ImageButton _incrStartTimeButton;
    private ImageButton _decrStartTimeButton;
    private ImageButton _incrEndTimeButton;
    private ImageButton _decrEndTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 sentinels make updateContractionTimeEditBoundaries look up the previous
        // contraction's end on its first run.
        _previousContractionEndTime = -1;
        _currentContractionEndTime = -1;
        _currentContractionStartTime = -1;
        _nextContractionStartTime = -1;

        setContentView(R.layout.activity_contraction_edit);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FirebaseAnalytics.getInstance(this).logEvent("ContractionEditViewed", null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        _contractionIndex = i.getIntExtra(KEY_CONTRACTION_INDEX, -1);

        assert _contractionIndex != -1;
        // The contraction object is fetched once and then mutated in place by every control before
        // each updateContraction call.
        _currentContraction = ContractionTimer.getInstance().getContractionAtPosition(_contractionIndex);

        final TextView intensityTextView = findTextViewById(R.id.contractionIntensityValue);
        final SeekBar intensitySlider = (SeekBar)findViewById(R.id.intensitySlider);
        // Dragging only refreshes the label; the new intensity is stored once, when the finger
        // lifts, rather than on every progress tick.
        intensitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                ContractionIntensity currentIntensity = ContractionIntensity.fromInt(progress);
                intensityTextView.setText(currentIntensity.toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ContractionIntensity currentIntensity = ContractionIntensity.fromInt(seekBar.getProgress());
                _currentContraction.setIntensity(currentIntensity);

                ContractionTimer.getInstance().updateContraction(_currentContraction);
            }
        });

        final EditText noteText = (EditText)findViewById(R.id.contractionNoteText);

        // Turning off horizontal scrolling with unlimited lines lets a long note wrap onto as many
        // lines as it needs.
        noteText.setHorizontallyScrolling(false);
        noteText.setMaxLines(Integer.MAX_VALUE);
        noteText.setText(_currentContraction.getNote());
        noteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The note is saved only when the keyboard's done action fires; other edits stay
                // in the field until then.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    _currentContraction.setNote(textView.getText().toString());
                    ContractionTimer.getInstance().updateContraction(_currentContraction);

                    noteText.setCursorVisible(false);
                    noteText.clearFocus();

                    // Toggling the soft input here closes the keyboard that was open for typing.
                    InputMethodManager in = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.toggleSoftInput(0, 0);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the note is saved.
                return false;
            }
        });

        // A tap brings back the cursor that was hidden when the note was saved.
        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteText.setCursorVisible(true);
            }
        });

        _incrStartTimeButton = (ImageButton)findViewById(R.id.increment_StartTime_button);
        _decrStartTimeButton = (ImageButton)findViewById(R.id.decrement_StartTime_button);
        _incrEndTimeButton = (ImageButton)findViewById(R.id.increment_EndTime_button);
        _decrEndTimeButton = (ImageButton)findViewById(R.id.decrement_EndTime_button);

        _incrStartTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incrementStartTimeOfContraction();
            }
        });

        _decrStartTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decrementStartTimeOfContraction();
                }
            });


        _incrEndTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incrementEndTimeOfContraction();
            }
        });

        _decrEndTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decrementEndTimeOfContraction();
                }
            });

        // Details are drawn before the steppers, whose render call also loads the boundary times
        // the step methods rely on.
        renderContractionDetails();
        renderStepperButtons();
    }

    //Hook up the appropriate boundary times (earlier/later contractions to stop this contraction from being edited past theirs)

    private void updateContractionTimeEditBoundaries() {
        // The previous end is looked up only once and then kept, while the next start is
        // recomputed on every call. For the first contraction the lower bound is 0, the epoch.
        if(_previousContractionEndTime == -1) {
            if(_contractionIndex == 0) {
                _previousContractionEndTime = 0;
            } else {
                Contraction previousContraction = ContractionTimer.getInstance().getContractionAtPosition(_contractionIndex - 1);
                _previousContractionEndTime = previousContraction.getEndTimeMillis();
            }
        }
        // For the newest contraction the upper bound is the current time, refreshed each time the
        // buttons are redrawn, so its end can be stepped forward only up to now.
        if(_contractionIndex == ContractionTimer.getInstance().contractionCount() - 1) {
            _nextContractionStartTime = System.currentTimeMillis();
        } else {
            Contraction nextContraction = ContractionTimer.getInstance().getContractionAtPosition(_contractionIndex + 1);
            _nextContractionStartTime = nextContraction.getStartTimeMillis();
        }

        // Reloaded from the contraction so the cached start and end track the last step.
        _currentContractionStartTime = _currentContraction.getStartTimeMillis();
        _currentContractionEndTime = _currentContraction.getEndTimeMillis();
    }

    private void renderStepperButtons() {
        //Get time deltas

        updateContractionTimeEditBoundaries();

        // Each window is the room a button has to move: the start can go back to the previous end
        // and forward to the current end, and the end can go back to the start and forward to the
        // next start. For example, start 12:00:00 and end 12:00:45 give 45000 ms in both inner
        // windows, so those buttons stay active.
        long startTimeDecrementWindow = _currentContractionStartTime - _previousContractionEndTime;
        long startTimeIncrementWindow = _currentContractionEndTime - _currentContractionStartTime;

        long endTimeDecrementWindow = _currentContractionEndTime - _currentContractionStartTime;
        long endTimeIncrementWindow = _nextContractionStartTime - _currentContractionEndTime;

        // A button is disabled once its window is under one 10-second step, that is 10000 ms.
        if(startTimeDecrementWindow < 1000 * 10) {
            _decrStartTimeButton.setClickable(false);
            _decrStartTimeButton.setImageResource(R.drawable.inactive_minus);
        } else {
            _decrStartTimeButton.setClickable(true);
            _decrStartTimeButton.setImageResource(R.drawable.active_minus);
        }

        if(startTimeIncrementWindow < 1000 * 10) {
            _incrStartTimeButton.setClickable(false);
            _incrStartTimeButton.setImageResource(R.drawable.inactive_plus);
        } else {
            _incrStartTimeButton.setClickable(true);
            _incrStartTimeButton.setImageResource(R.drawable.active_plus);
        }

        //Filter the end time buttons


        if(endTimeDecrementWindow < 1000 * 10) {
            _decrEndTimeButton.setClickable(false);
            _decrEndTimeButton.setImageResource(R.drawable.inactive_minus);
        } else {
            _decrEndTimeButton.setClickable(true);
            _decrEndTimeButton.setImageResource(R.drawable.active_minus);
        }

        if(endTimeIncrementWindow < 1000 * 10) {
            _incrEndTimeButton.setClickable(false);
            _incrEndTimeButton.setImageResource(R.drawable.inactive_plus);
        } else {
            _incrEndTimeButton.setClickable(true);
            _incrEndTimeButton.setImageResource(R.drawable.active_plus);
        }
    }


    private void decrementStartTimeOfContraction() {
        long currentContractionStartTime = _currentContraction.getStartTimeMillis();
        long startTimeDecrementWindow = currentContractionStartTime - _previousContractionEndTime;
        long newContractionStartTime;
        // A gap under 10 s, or a negative one, snaps the start onto the previous end instead of
        // crossing it; a previous end of 11:59:52 and a start of 12:00:00 leave 8000 ms, so the
        // start becomes 11:59:52.
        if(startTimeDecrementWindow < 0) {
            newContractionStartTime = _previousContractionEndTime;
        } else if(startTimeDecrementWindow < 1000 * 10) {
            newContractionStartTime = _previousContractionEndTime;
        } else {
            // Subtracts from the cached start, which renderStepperButtons refreshed after the last
            // change.
            newContractionStartTime = _currentContractionStartTime - (1000 * 10);
        }

        // Persist first, then redraw; renderStepperButtons re-reads the boundaries before the
        // labels are refreshed.
        _currentContraction.setStartTimeMillis(newContractionStartTime);
        ContractionTimer.getInstance().updateContraction(_currentContraction);

        renderStepperButtons();
        renderContractionDetails();
    }

    private void incrementStartTimeOfContraction() {
        long currentContractionStartTime = _currentContraction.getStartTimeMillis();
        long startTimeIncrementWindow = _currentContractionEndTime - currentContractionStartTime;
        long newContractionStartTime;
        // If less than 10 s remain before the end, the start is set equal to the end, giving a
        // zero-length contraction rather than a start after its end.
        if(startTimeIncrementWindow < 0) {
            newContractionStartTime = _currentContractionEndTime;
        } else if(startTimeIncrementWindow < 1000 * 10) {
            newContractionStartTime = _currentContractionEndTime;
        } else {
            newContractionStartTime = currentContractionStartTime + (1000 * 10);
        }

        _currentContraction.setStartTimeMillis(newContractionStartTime);
        ContractionTimer.getInstance().updateContraction(_currentContraction);

        renderStepperButtons();
        renderContractionDetails();
    }

    private void decrementEndTimeOfContraction() {
        long currentContractionEndTime = _currentContraction.getEndTimeMillis();
        long endTimeDecrementWindow =  currentContractionEndTime - _currentContractionStartTime;
        long newContractionEndTime;
        // Mirrors the start case: a short span collapses the end onto the start, and otherwise the
        // end moves 10 s earlier.
        if(endTimeDecrementWindow < 0) {
            newContractionEndTime = _currentContractionStartTime;
        } else if(endTimeDecrementWindow < 1000 * 10) {
            newContractionEndTime = _currentContractionStartTime;
        } else {
            newContractionEndTime = currentContractionEndTime - (1000 * 10);
        }

        _currentContraction.setEndTimeMillis(newContractionEndTime);
        ContractionTimer.getInstance().updateContraction(_currentContraction);

        renderStepperButtons();
        renderContractionDetails();
    }

    private void incrementEndTimeOfContraction() {
        long currentContractionEndTime = _currentContraction.getEndTimeMillis();
        long endTimeIncrementWindow = _nextContractionStartTime - currentContractionEndTime;
        long newContractionEndTime;
        // The end moves forward 10 s unless that would pass the next contraction's start or, for
        // the newest entry, the current time, in which case it lands on that bound.
        if(endTimeIncrementWindow < 0) {
            newContractionEndTime = _nextContractionStartTime;
        } else if(endTimeIncrementWindow < 1000 * 10) {
            newContractionEndTime = _nextContractionStartTime;
        } else {
            newContractionEndTime = currentContractionEndTime + (1000 * 10);
        }

        _currentContraction.setEndTimeMillis(newContractionEndTime);
        ContractionTimer.getInstance().updateContraction(_currentContraction);

        renderStepperButtons();
        renderContractionDetails();
    }

    //Override onCreateOptionsMenu and onOptionsItemSelected with custom menus and core menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contraction_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the delete item is handled here; every other item goes to the base class.
        if(item.getItemId() == R.id.menu_action_operation_deleteCurrent) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("Are you sure you want to delete this contraction?");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // Deletes by the index received at launch, then closes the screen because the
                     // contraction no longer exists.
                     ContractionTimer.getInstance().deleteContraction(_contractionIndex);
                     finish();
                 }
             });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {

                 }
             });
            alertDialog.setTitle("Delete");
            alertDialog.show();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private TextView findTextViewById(int id) {
        return (TextView)findViewById(id);
    }

    private void renderContractionDetails() {
        TextView startTime = findTextViewById(R.id.contractionStartTimeValue);
        TextView startDate = findTextViewById(R.id.contractionStartDateValue);
        TextView endTime = findTextViewById(R.id.contractionEndTimeValue);
        TextView endDate = findTextViewById(R.id.contractionEndDateValue);
        TextView duration = findTextViewById(R.id.contractionDurationValue);
        TextView intensity = findTextViewById(R.id.contractionIntensityValue);
        SeekBar intensitySlider = (SeekBar)findViewById(R.id.intensitySlider);

        // Start and end each show a long time string and a date, and the duration is formatted
        // from getDurationSeconds.
        startTime.setText(FormatHelper.getLongTimeString(_currentContraction.getStartTime()));
        startDate.setText(FormatHelper.getDateString(_currentContraction.getStartTime()));
        endTime.setText(FormatHelper.getLongTimeString(_currentContraction.getEndTime()));
        endDate.setText(FormatHelper.getDateString((_currentContraction.getEndTime())));
        duration.setText(FormatHelper.GetCounterString(_currentContraction.getDurationSeconds()));
        // Setting the slider's progress may trigger its change listener, which also writes the
        // intensity label; the explicit setText below sets the label either way.
        intensitySlider.setProgress(_currentContraction.getIntensity().getValue());
        intensity.setText(_currentContraction.getIntensity().toString());
    }
}

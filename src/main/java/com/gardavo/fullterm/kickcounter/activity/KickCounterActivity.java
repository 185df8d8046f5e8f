/*
 * Drives the live kick-counting screen on top of the KickCounter singleton. One button starts a
 * session and then counts kicks; reaching the kick goal ends the session and shows a summary.
 * While a session runs, timerRunnable reposts itself every 500 ms to refresh the elapsed time and
 * to raise a time-limit dialog unless the session was extended. Listeners and a first render are
 * set up in onStart, while the timer and the KickCounter observer are attached in onResume and
 * detached in onPause. Every state change ends in renderState, which redraws the summary panel and
 * the button.
 */
package com.gardavo.fullterm.kickcounter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardavo.fullterm.R;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.AppSettings;
import com.gardavo.fulltermlib.util.FormatHelper;

import java.util.Observable;
import java.util.Observer;

public class KickCounterActivity extends FullTermBaseAppCompatActivity {
    /**
     * Non-null exactly while the time-limit dialog is open.
     */
    private AlertDialog _timeExpiredDialog;
    /**
     * Both limits start at 10 and are replaced from AppSettings in onResume; they only shape the
     * wording of the session-complete message, because the thresholds themselves are checked
     * inside KickCounter.
     */
    private int _maxKickCountSetting = 10;
    private int _maxSessionLengthMinutes = 10;

    private Handler timerHandler = new Handler();
    /**
     * Each tick redraws only the elapsed-time label, not the whole screen, and the 500 ms period
     * keeps the shown seconds at most half a second behind. When the session is no longer active,
     * the runnable does not repost, which ends the loop.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Only requeue while a session is active.
            if (KickCounter.getInstance().isSessionActive()) {
                int elapsedSeconds = KickCounter.getInstance().currentSessionElapsedSeconds();
                TextView elapsedSecondsView = (TextView)findViewById(R.id.currentKCSessionElapsedTimeValue);
                elapsedSecondsView.setText(FormatHelper.GetCounterString(elapsedSeconds));

                // Once the user picks Continue the session is marked extended, so later ticks skip
                // the dialog even though the time limit stays exceeded.
                if (!KickCounter.getInstance().isCurrentSessionExtended() && KickCounter.getInstance().hasReachedMaxSessionTimeThreshold()) {
                    showSessionTimeExpiredDialog();
                }
                timerHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Reacts to string notifications from KickCounter: the modified and the ended message both
     * lead to the same full redraw, and any other string is ignored. The payload is cast to
     * String, so it must be one.
     */
    Observer _kickSessionModificationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object obj) {
            String notificationInfo = (String)obj;

            if (notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION)) {
                renderState();
            } else if(notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_ENDED_NOTIFICATION)) {
                renderState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_counter);
        setupNavigationDrawer(R.id.nav_kick_counter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kick_counter_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only the session-list item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_action_kick_session_list) {
            Intent listIntent = new Intent(this, KickCountSessionListActivity.class);
            startActivity(listIntent);
            handled = true;
        }

        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onStart() {
        // Listeners are attached and the views drawn before super.onStart, so they show the
        // current session state before the activity becomes visible.
        registerEndKCSessionButtonListener();
        registerKickCounterButtonListener();
        renderState();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Settings are reread on every resume, so changes to them apply to the next completion
        // message.
        _maxKickCountSetting = AppSettings.getInstance().KCMaxKickCountPerSession();
        _maxSessionLengthMinutes = AppSettings.getInstance().KCMaxSessionLengthMinutes();

        // The timer loop restarts only for an active session; onPause cancels it, so no tick runs
        // while the screen is in the background.
        if(KickCounter.getInstance().isSessionActive()) {
            timerHandler.postDelayed(timerRunnable, 500);
        }

        // The observer is added here and removed in onPause under the same key, so it only redraws
        // while the activity is in the foreground.
        KickCounter.getInstance().addObserver(KickCounter.ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION, _kickSessionModificationObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        timerHandler.removeCallbacks(timerRunnable);

        KickCounter.getInstance().removeObserver(KickCounter.ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION, _kickSessionModificationObserver);
    }

    private void registerEndKCSessionButtonListener() {
        AppCompatImageButton endKCSessionButton = (AppCompatImageButton)findViewById(R.id.stopCurrentKCSessionButton);

        endKCSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndKCSessionConfirmationDialog();
            }
        });
    }

    private void showSessionTimeExpiredDialog() {
        // Guards against stacking dialogs. The dialog cannot be cancelled, so it closes only through
        // a button, and both buttons clear the field so that a later limit hit can build a new
        // dialog.
        if (_timeExpiredDialog == null) {
            _timeExpiredDialog = new AlertDialog.Builder(this).create();
            _timeExpiredDialog.setCancelable(false);
            _timeExpiredDialog.setTitle("Max Session Time Reached");
            _timeExpiredDialog.setMessage("Your kick counting session time is now complete. Would you like to continue the session anyway?");
            _timeExpiredDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    "Continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            KickCounter.getInstance().setCurrentSessionExtended(true);
                            renderState();
                            _timeExpiredDialog = null;
                        }
                    });

            _timeExpiredDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "End Session",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            KickCounter.getInstance().endSession();
                            renderState();
                            _timeExpiredDialog = null;
                        }
                    });

            _timeExpiredDialog.show();
        }
    }

    /**
     * SAVE ends the session with endSession and DISCARD ends it with cancelSession, while CANCEL
     * leaves the session running. Each choice redraws so the panel and the button match
     * KickCounter afterwards.
     */
    private void showEndKCSessionConfirmationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("End Session?");
        alertDialog.setMessage("Do you wish to end your current Kick Counting Session?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                "SAVE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KickCounter kc = KickCounter.getInstance();
                        kc.endSession();
                        renderState();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "DISCARD",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KickCounter kc = KickCounter.getInstance();
                        kc.cancelSession();
                        renderState();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        renderState();
                    }
                });
        alertDialog.show();
    }

    private void registerKickCounterButtonListener() {
        Button kickCounterButton = (Button) findViewById(R.id.kickCounterButton);

        kickCounterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KickCounter kickCounter = KickCounter.getInstance();
                // The first press starts a session and begins the timer loop; each later press
                // counts one kick.
                if (!kickCounter.isSessionActive()) {
                    kickCounter.startSession();
                    timerHandler.postDelayed(timerRunnable, 500);
                } else {
                    kickCounter.countKick();
                    // When the kick goal is reached the session ends right away, so the next timer
                    // tick finds no active session and stops, and the redraw below puts the start
                    // label back on the button.
                    if(KickCounter.getInstance().hasReachedMaxKickCountThreshold()) {
                        kickCounter.endSession();
                        AlertDialog alertDialog = new AlertDialog.Builder(KickCounterActivity.this).create();
                        alertDialog.setTitle("Session Complete");
                        String maxKicksStr = _maxKickCountSetting + " kicks";
                        // Whole hours are worded in hours (120 gives "2 hours", 60 gives "1 hour"),
                        // anything else in minutes (45 gives "45 minutes", 90 "90 minutes").
                        String maxSessionLengthStr = _maxSessionLengthMinutes / 60  + " hours";
                        if(_maxSessionLengthMinutes < 60 || _maxSessionLengthMinutes % 60 != 0) { maxSessionLengthStr = _maxSessionLengthMinutes + " minutes"; }
                        if(_maxSessionLengthMinutes == 60) { maxSessionLengthStr = "1 hour"; }
                        alertDialog.setMessage(String.format("You have reached the goal of tracking %s in under %s", maxKicksStr, maxSessionLengthStr));
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        });
                        alertDialog.show();
                    }
                }
                // The redraw runs after every press, including the press that ended the session.
                renderState();
            }
        });
    }

    private void renderState() {
        renderCurrentSessionSummaryPanel();
        renderKickCounterButton();
    }

    /**
     * With no active session the fields show placeholders and the stop button is hidden, so the
     * end-session dialog can only be opened while a session runs.
     */
    private void renderCurrentSessionSummaryPanel() {
        AppCompatImageButton stopSessionButton = (AppCompatImageButton)findViewById(R.id.stopCurrentKCSessionButton);
        TextView startTimeValue = (TextView)findViewById(R.id.currentKCSessionStartTimeValue);
        TextView elapsedTimeValue = (TextView)findViewById(R.id.currentKCSessionElapsedTimeValue);
        TextView startDateValue = (TextView)findViewById(R.id.currentKCSessionDateView);
        KickCounter kickCounter = KickCounter.getInstance();

        if (kickCounter.isSessionActive()) {
            String startTime = FormatHelper.getTimeString(kickCounter.currentSessionStartTime());
            String startDate = FormatHelper.getDateString(kickCounter.currentSessionStartTime());
            String elapsedTime = FormatHelper.GetCounterString(kickCounter.currentSessionElapsedSeconds());
            startTimeValue.setText(startTime);
            startDateValue.setText(startDate);
            elapsedTimeValue.setText(elapsedTime);
            stopSessionButton.setVisibility(View.VISIBLE);
        } else {
            startTimeValue.setText("--:--");
            startDateValue.setText("");
            elapsedTimeValue.setText("--:--");
            stopSessionButton.setVisibility(View.GONE);
        }
    }

    private void renderKickCounterButton() {
        KickCounter kickCounter = KickCounter.getInstance();
        AppCompatButton kickCounterButton = (AppCompatButton) findViewById(R.id.kickCounterButton);
        // resolveAttribute with resolveRefs true fills typedValue.data with the theme colour for
        // whichever attribute the branch below picks.
        TypedValue typedValue = new TypedValue();

        if (kickCounter.isSessionActive()) {
            int kicksCounted = kickCounter.currentSessionKickCount();
            getTheme().resolveAttribute(R.attr.kickCounterSessionActiveButtonColor, typedValue, true);
            kickCounterButton.setText("KICK : " + kicksCounted);
        } else {
            kickCounterButton.setText("START NEW SESSION");
            getTheme().resolveAttribute(R.attr.kickCounterSessionStartButtonColor, typedValue, true);
        }
        // Invalidating the options menu makes the framework call onCreateOptionsMenu again before
        // the menu is next shown.
        supportInvalidateOptionsMenu();

        // A state list with one empty state set matches every view state, so the same tint applies
        // whether the button is pressed, focused or idle.
        ColorStateList csl = new ColorStateList(new int[][]{new int[]{} }, new int[]{ typedValue.data });
        kickCounterButton.setSupportBackgroundTintList(csl);
    }
}

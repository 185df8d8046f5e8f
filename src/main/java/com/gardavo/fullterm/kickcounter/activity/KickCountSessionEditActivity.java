/*
 * Shows one saved kick-count session, chosen by the integer id in the launching intent, and lets
 * the user edit its note, email the session or delete it from the menu. onCreate looks the session
 * up in the KickCounter singleton and fills the start time, date, elapsed time and note fields. It
 * then hands the same session object to the embedded KickCountListFragment. The note is written
 * back and saved only when the keyboard's Done action fires, and the email and delete menu items
 * both act on the session held in _session.
 */
package com.gardavo.fullterm.kickcounter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.fragment.KickCountListFragment;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.EmailHelper;
import com.gardavo.fulltermlib.util.FormatHelper;

public class KickCountSessionEditActivity extends FullTermBaseAppCompatActivity {
    /**
     * Intent extra key carrying the session id; a missing extra reads as -1.
     */
    public static final String KEY_KICK_SESSION_ID = "kick_session_id";

    private KickCountSession _session;
    private int _sessionId;

    @Override
    protected void onResume(){
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("KickSessionEditViewed", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_count_session_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _sessionId = getIntent().getIntExtra(KEY_KICK_SESSION_ID, -1);
        // Java asserts run only when assertions are enabled, so in a normal run a missing id is
        // passed on to getSessionById as -1.
        assert(_sessionId != -1);

        _session = KickCounter.getInstance().getSessionById(_sessionId);
        // When no session matches, the layout stays unfilled and the fragment is given no session.
        if(_session != null) {
            TextView startTime = findTextViewById(R.id.sessionStartTimeValue);
            TextView startDate = findTextViewById(R.id.sessionDateView);
            TextView elapsedTime = findTextViewById(R.id.sessionElapsedTimeValue);
            final EditText note = (EditText) findViewById(R.id.sessionNoteText);
            note.setHorizontallyScrolling(true);
            note.setMaxLines(Integer.MAX_VALUE);

            note.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing Done is the only way the note text reaches the session and gets
                    // saved; typing alone leaves the session unchanged.
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        _session.setNote(v.getText().toString());
                        KickCounter.getInstance().saveUpdatesForSession(_session);
                        // Hiding the cursor and clearing focus end the edit on screen;
                        // toggleSoftInput then flips the soft keyboard's visibility, which closes
                        // the keyboard that was opened for typing.
                        note.setCursorVisible(false);
                        note.clearFocus();

                        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0,0);
                    }
                    // Returning false leaves the event unconsumed, so the framework's default Done
                    // handling still runs after the save.
                    return false;
                }
            });

            startTime.setText(FormatHelper.getTimeString(_session.getStartTime()));
            startDate.setText(FormatHelper.getDateString(_session.getStartTime()));
            elapsedTime.setText(FormatHelper.GetCounterString(_session.getElapsedTimeSeconds()));
            note.setText(_session.getNote());

            // The fragment is declared in the layout, so it exists after setContentView; it
            // receives a reference to the same session object shown here.
            KickCountListFragment frag = (KickCountListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_kick_count_list);
            frag.setSession(_session);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kick_count_sesison_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.menu_action_operation_email) {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the session
            // is rendered to HTML, and Html.fromHtml turns it into styled body text.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kick Count Session");
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(EmailHelper.RenderKickCountSessionEmailHtml(_session)));
            startActivity(Intent.createChooser(emailIntent, "Send Email..."));
        } else if(id == R.id.menu_action_operation_deleteCurrent) {
            // Deletion waits for YES, which removes the session through KickCounter and closes
            // this screen; NO only dismisses the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("Delete this kick counting session?");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KickCounter.getInstance().deleteSession(_session);
                            KickCountSessionEditActivity.this.finish();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }

        // Every selection, whether handled above or not, also goes to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    private TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }
}

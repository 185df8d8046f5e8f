/*
 * Drives the contraction timer screen. One button starts and stops recording on the shared
 * ContractionTimer singleton, and a handler-posted runnable refreshes the elapsed-seconds counter
 * every half second while a contraction is open; tabs below show contraction data through a view
 * pager. Every state change goes through toggleTimerButton and is followed by renderState, which
 * repaints the button from the timer itself rather than from any field of the activity, so a
 * recreated screen picks up a contraction that is still running. Stopping may open a dialog that
 * sets the intensity of the contraction just recorded, and the menu opens the contraction list or
 * deletes the last contraction.
 */
package com.gardavo.fullterm.contractiontimer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.ContractionTimerViewPagerAdapter;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.AppSettings;
import com.gardavo.fulltermlib.util.FormatHelper;

public class ContractionTimerActivity extends FullTermBaseAppCompatActivity {
    // handler for timer runnable
    private Handler timerHandler = new Handler();

    // runnable that updates the contraction timer text on screen, every 500ms
    private Runnable timerRunnable = new Runnable() {

        // Each run reschedules itself only while a contraction is open, so the loop ends on its
        // own once the timer stops.
        @Override
        public void run() {
            // Although ensured that this runnable would be invoked only if contraction timer
            // is started, when timer actually ends & post-contraction dialog is being shown, the
            // timerRunnable would still have few pending invocations, hence we must check the
            // timer state here before accessing it
            if (ContractionTimer.getInstance().isCurrentlyContracting()) {
                // get current contraction duration, in seconds
                int currentContractionDuration =
                        (int) (ContractionTimer.getInstance().getCurrentContraction()
                                .getDurationMillis() / 1000);
                // update the textview with duration string
                TextView timerTextView =
                        (TextView) findViewById(R.id.currentContractionCounterValueText);
                // Integer division truncates to whole seconds, e.g. 1999 ms shows as 1, and
                // polling every 500 ms keeps the shown value within half a second of the true one.
                timerTextView.setText(FormatHelper.GetCounterString(currentContractionDuration));
                // re-run this runnable in 500ms
                timerHandler.postDelayed(this, 500);
            } else {
                // Not reposting here is what ends the loop.
                Log.d("FullTerm", "timerRunnable invoked while not currently contracting");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the listener, tab and render helpers below, since each of
        // them looks views up by id.
        setContentView(R.layout.activity_contraction_timer);
        setupNavigationDrawer(R.id.nav_contraction_timer);

        registerTimerToggleButtonListener();
        setupContractionInfoTabs();

        // Paint the button from the timer's current state before any click, so a contraction still
        // open from an earlier screen shows STOP.
        renderState();

        // if we are resuming into a page that is already contracting, initiate timerRunnable
        if(ContractionTimer.getInstance().isCurrentlyContracting()) {
            // re-run this runnable in 500ms
            timerHandler.postDelayed(timerRunnable, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // A rotated or finished screen stops its timer; the new screen's onCreate starts its own.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and only leaves the screen once the drawer
        // is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contraction_timer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the base class, whose answer is
        // returned.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.menu_action_contractionList) {
            Intent intent = new Intent(this, ContractionListActivity.class);
            startActivity(intent);
        } else if(id == R.id.menu_action_delete_contraction) {
            operationDeleteContraction();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * On YES, a running contraction is stopped without the intensity prompt, then the most recent
     * contraction is deleted and the button repainted; NO changes nothing.
     */
    private void operationDeleteContraction() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Delete Last Contraction");
        alertDialog.setMessage("Are you sure you want to delete the last contraction?");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(ContractionTimer.getInstance().isCurrentlyContracting()) {
                            // if delete is clicked, while current contraction screen has also
                            // already started timer, we would stop it first, before deleting
                            // the contraction
                            toggleTimerButton(true);
                        }
                        ContractionTimer.getInstance().deleteLastContraction();

                        renderState();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        // Logged on every resume, not only on first creation, so coming back from the list screen
        // logs another view.
        FirebaseAnalytics.getInstance(this).logEvent("ContractionTimerViewed", null);
        super.onResume();
    }

    private void registerTimerToggleButtonListener() {
        // The click handler toggles first and renders second, so the button label reflects the
        // state the toggle just produced.
        Button contractionTimerToggleButton = (Button) findViewById(R.id.contractionTimerToggleBtn);
        contractionTimerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle state of contraction timer
                toggleTimerButton(false);
                // re-render the app UI to reflect new state of contraction timer
                renderState();
            }
        });
    }

    private void setupContractionInfoTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.timerDataViewPager);
        ContractionTimerViewPagerAdapter viewPagerAdapter =
                new ContractionTimerViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Passing true for autoRefresh makes the tabs follow changes in the adapter's content.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    /**
     * Single entry point for repainting after a state change; only the toggle button currently
     * depends on timer state.
     */
    private void renderState() {
        renderTimerToggleButton();
    }

    private void renderTimerToggleButton() {
        // lookup views
        AppCompatButton contractionTimerToggleButton =
                (AppCompatButton) findViewById(R.id.contractionTimerToggleBtn);
        TextView timerView =
                (TextView) findViewById(R.id.currentContractionCounterValueText);

        // A one-entry ColorStateList with an empty state set matches every state, so the tint is
        // one flat color whatever the press or focus; this stop color is replaced in the
        // not-contracting branch.
        ColorStateList csl = new ColorStateList(
                new int[][] {

                    new int[] {}     // empty state (default)

                },
                new int[] {
                    getResources().getColor(R.color.contractionTimerToggleButton_StopColor)
                });

        if(ContractionTimer.getInstance().isCurrentlyContracting()) {
            contractionTimerToggleButton.setTextColor(getResources().getColor(R.color.contractionTimerToggleButton_StopTextColor));
            contractionTimerToggleButton.setText("STOP");
            // Reset to 00:00 at start; the runnable posted by the caller overwrites it 500 ms
            // later.
            timerView.setText("00:00");
        }
        else {
            contractionTimerToggleButton.setTextColor(getResources().getColor(R.color.contractionTimerToggleButton_StartTextColor));
            csl = new ColorStateList(
                    new int[][] {

                            new int[] {}     // empty state (default)

                    },
                    new int[] {
                            getResources().getColor(R.color.contractionTimerToggleButton_StartColor)
                    });

            contractionTimerToggleButton.setText("START");
            // Clearing the counter hides the last duration once recording stops.
            timerView.setText("");
        }

        contractionTimerToggleButton.setSupportBackgroundTintList(csl);
    }

    /**
     * isTerminatingPrematurely is true only from the delete dialog, so no intensity dialog is
     * shown for a contraction about to be removed. When starting, the first runnable is posted 500
     * ms ahead; since both run on the main thread, the contraction is already recorded by the time
     * it fires.
     */
    private void toggleTimerButton(boolean isTerminatingPrematurely) {
        if(ContractionTimer.getInstance().isCurrentlyContracting()) {
            // record stopping of contraction
            ContractionTimer.getInstance().stopRecordingContraction();
            // prompt user to enter intensity of contraction
            if(!isTerminatingPrematurely && AppSettings.getInstance().shouldPromptForContractionIntensity()){
                showIntensityPromptDialog();
            }
            // stop the timerRunnable
            timerHandler.removeCallbacks(timerRunnable);
        } else {
            // run timerRunnable every 500ms
            timerHandler.postDelayed(timerRunnable, 500);
            // record start of new contraction
            ContractionTimer.getInstance().startRecordingContraction();
        }
    }

    /**
     * The custom title uses the theme accent color, resolved with resolveRefs true so data holds
     * the final color value; the same color draws the 1 px list dividers.
     */
    private void showIntensityPromptDialog() {
        TypedValue accentColorTypedVal = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.colorAccent, accentColorTypedVal, true);

        TextView titleView = new TextView(this);
        titleView.setText("Pick Intensity");
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(accentColorTypedVal.data);


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.UserDialogTheme);
        builder.setCustomTitle(titleView);
        builder.setItems(R.array.ContractionIntensityTextOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog opens right after stopRecordingContraction, and the choice is written
                // to whatever getLastContraction returns at tap time; a null result drops the
                // choice.
                Contraction aContraction = ContractionTimer.getInstance().getLastContraction();
                if (aContraction != null) {
                    // List position maps to intensity by order, 0 VeryMild through 4 VeryStrong,
                    // so the string array must list its options in that order; any other index
                    // stores Unknown.
                    ContractionIntensity intensity = ContractionIntensity.Unknown;
                    switch (which) {
                        case 0:
                            intensity = ContractionIntensity.VeryMild;
                            break;
                        case 1:
                            intensity = ContractionIntensity.Mild;
                            break;
                        case 2:
                            intensity = ContractionIntensity.Moderate;
                            break;
                        case 3:
                            intensity = ContractionIntensity.Strong;
                            break;
                        case 4:
                            intensity = ContractionIntensity.VeryStrong;
                            break;
                        default:
                            break;
                    }

                    aContraction.setIntensity(intensity);
                    // The changed object is passed back through updateContraction rather than only
                    // being mutated in place.
                    ContractionTimer.getInstance().updateContraction(aContraction);
                }
            }
        });
        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        // Dividers are styled on the created dialog's list before it is shown.
        listView.setDivider(new ColorDrawable(accentColorTypedVal.data));
        listView.setDividerHeight(1);

        dialog.show();
    }
}

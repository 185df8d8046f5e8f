/*
 * Drives the navigation drawer, the settings screen, the theme switch and the quick reference
 * screen through real views under Robolectric. Drawer checks open the drawer, select an item
 * through the NavigationView's menu, run frames until the drawer has closed, and then read the
 * next activity that the screen started. Settings checks read AppSettings' defaults before the
 * settings screen opens, compare them with the preference widgets, and then tap rows and dialog
 * choices to change values. DRAWER_SCREENS and DRAWER_ITEMS are parallel arrays and must stay in
 * the same order.
 */
package com.gardavo.fullterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavo.fullterm.contractiontimer.activity.ContractionAddActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionEditActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionListActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionTimerActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCountSessionEditActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCountSessionListActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCounterActivity;
import com.gardavo.fullterm.reference.ReferenceLaborStagesQuickRefActivity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.AppSettings;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndSettingsTest {

    /**
     * Entry i is the screen that DRAWER_ITEMS[i] opens and the item it shows as checked.
     */
    private static final Class<?>[] DRAWER_SCREENS = {ContractionTimerActivity.class,
            KickCounterActivity.class, ReferenceLaborStagesQuickRefActivity.class, AppPreferenceActivity.class};
    private static final int[] DRAWER_ITEMS = {R.id.nav_contraction_timer, R.id.nav_kick_counter,
            R.id.nav_labor_quick_ref, R.id.nav_settings};

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned screen is fully
     * laid out.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the drawer, selects the item through the NavigationView and checks the drawer closes. */
    private static Intent selectInDrawer(Activity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the opening animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Going through the menu reaches the listener that setupNavigationDrawer installed; true
        // means the item was found and performed.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        // The drawer slides shut: run the frames that move it (each draw calls computeScroll).
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Returns null if the item started nothing. Each call removes the intent it returns, so
        // later calls see only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent wrapped inside it that the
     * user would pick an app for.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void drawerItemsFromTimerScreenOpenTheirScreensAndIntents() {
        ContractionTimerActivity timer = open(ContractionTimerActivity.class);

        assertEquals(KickCounterActivity.class.getName(),
                selectInDrawer(timer, R.id.nav_kick_counter).getComponent().getClassName());
        assertEquals(ReferenceLaborStagesQuickRefActivity.class.getName(),
                selectInDrawer(timer, R.id.nav_labor_quick_ref).getComponent().getClassName());
        assertEquals(AppPreferenceActivity.class.getName(),
                selectInDrawer(timer, R.id.nav_settings).getComponent().getClassName());

        // Activity resolution checks are off by default, so the market: intent itself is started.
        Intent rate = selectInDrawer(timer, R.id.nav_rateThisApp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.gardavo.fullterm", rate.getDataString());

        Intent feedback = chosen(selectInDrawer(timer, R.id.nav_giveFeedback));
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // Exactly one recipient address is required; its value is not pinned here.
        assertEquals(1, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        String info = feedback.getStringExtra(Intent.EXTRA_TEXT);
        // The expected app version and API level must match the build and the SDK that Robolectric
        // runs at; changing either breaks this assertion.
        assertTrue(info, info.contains("App Version: 2.4(12)") && info.contains("OS API Level: 35"));

        Intent share = chosen(selectInDrawer(timer, R.id.nav_shareWithFriends));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
        // Every started intent has already been removed by the six selections, so none of them
        // started a second activity.
        assertNull(shadowOf(timer).getNextStartedActivity());
    }

    @Test
    public void rateThisAppFallsBackToTheWebPageWithoutAStore() {
        // Real resolution: no store handles market:, a browser handles the http page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A made-up browser whose filter accepts VIEW on http URIs, so with checks on only the web
        // page can resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        // With market: unresolvable, the intent that gets started is the http store page.
        Intent page = selectInDrawer(open(KickCounterActivity.class), R.id.nav_rateThisApp);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.gardavo.fullterm", page.getDataString());
    }

    @Test
    public void drawerIsWiredOnEachScreenAndSkipsTheCurrentOne() {
        // Each screen's own item must be checked, reselecting it must start nothing, and the next
        // item, wrapping from the last to the first, must open its screen; for example i = 3,
        // settings, goes to index 0, the timer.
        for (int i = 0; i < DRAWER_SCREENS.length; i++) {
            Activity screen = open(DRAWER_SCREENS[i].asSubclass(Activity.class));
            NavigationView nav = screen.findViewById(R.id.nav_view);
            assertEquals(DRAWER_ITEMS[i], nav.getCheckedItem().getItemId());
            // Reselecting the current screen only closes the drawer.
            assertNull(selectInDrawer(screen, DRAWER_ITEMS[i]));
            int next = (i + 1) % DRAWER_SCREENS.length;
            assertEquals(DRAWER_SCREENS[next].getName(),
                    selectInDrawer(screen, DRAWER_ITEMS[next]).getComponent().getClassName());
        }
    }

    @Test
    public void settingsHoldEveryAppSettingsKeyWithItsDefaultAndChangesReachTheScreens() {
        AppSettings settings = AppSettings.getInstance();
        // AppSettings' defaults, read while nothing is stored.
        String[] listKeys = {"customHoursSummaryList", "KCMaxKickCount", "KCMaxSessionTime", "dailyKCReminderTime"};
        // The summary list stores hours while AppSettings returns minutes, hence the division by
        // 60; the list values are compared below as strings.
        int[] listDefaults = {settings.getCustomSummaryDurationInMinutesForContractions() / 60,
                settings.KCMaxKickCountPerSession(), settings.KCMaxSessionLengthMinutes(), settings.KCReminderHour()};
        String[] switchKeys = {"promptForIntensitySwitch", "reverseContractionOrderCheckBox", "useDarkTheme",
                "enableKCReminderNotifications", "enableKCReminderSoundNotification"};
        boolean[] switchDefaults = {settings.shouldPromptForContractionIntensity(),
                settings.showContractionsInReverseOrder(), settings.useDarkTheme(),
                settings.IsKCRemindersEnabled(), settings.IsKCReminderSoundEnabled()};

        AppPreferenceActivity activity = open(AppPreferenceActivity.class);
        // The fragment is found through the container id where AppPreferenceActivity placed it.
        PreferenceFragment fragment = (PreferenceFragment)
                activity.getFragmentManager().findFragmentById(R.id.preferenceContainer);
        for (int i = 0; i < listKeys.length; i++) {
            Preference pref = fragment.findPreference(listKeys[i]);
            // Each key must exist with the expected widget type and show AppSettings' default, so
            // the XML defaults and the code defaults can't drift apart.
            assertTrue(listKeys[i], pref instanceof ListPreference);
            assertEquals(listKeys[i], String.valueOf(listDefaults[i]), ((ListPreference) pref).getValue());
        }
        for (int i = 0; i < switchKeys.length; i++) {
            Preference pref = fragment.findPreference(switchKeys[i]);
            assertTrue(switchKeys[i], pref instanceof TwoStatePreference);
            assertEquals(switchKeys[i], switchDefaults[i], ((TwoStatePreference) pref).isChecked());
        }

        // Tap the row, then "3" (the second choice) in its dialog.
        clickPreference(fragment, "customHoursSummaryList");
        // The ListPreference shows its choices in a platform AlertDialog, which is the latest
        // dialog shown.
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 with id 1 picks the second entry; the dialog then closes and stores the
        // value.
        choices.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((ListPreference) fragment.findPreference("customHoursSummaryList")).getValue());
        // The stored "3" reads back as 3 × 60 = 180 minutes, so AppSettings reads the same
        // preference that the screen writes.
        assertEquals(180, settings.getCustomSummaryDurationInMinutesForContractions());

        // A screen created after the change shows the new window in its label.
        ContractionTimerActivity timer = open(ContractionTimerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TextView lastN = timer.findViewById(R.id.lastNHoursContractionsTextView);
        assertEquals("Last 3 Hours", lastN.getText().toString());
    }

    /** Taps the preference's row in the settings list. */
    private static void clickPreference(PreferenceFragment fragment, String key) {
        // The root adapter lists rows in display order, so the preference's index there is its row
        // position.
        ListAdapter rows = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == fragment.findPreference(key)) {
                ListView list = fragment.getView().findViewById(android.R.id.list);
                // Header views come before the adapter's rows in the ListView, so their count is
                // added to reach the right row.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row holds the key, so the helper fails and names the key.
        throw new AssertionError(key);
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        // The attribute must resolve, and a resolved boolean's data is nonzero when it is true.
        assertTrue(activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true));
        return value.data != 0;
    }

    @Test
    public void darkThemeSwitchAppliesToEveryScreenOpenedAfter() {
        // Data for the edit screens opened below: contraction index 0 and a finished kick session.
        ContractionTimer.getInstance().addNewContraction(DateTime.now().minusMinutes(30), 60);
        KickCounter kicks = KickCounter.getInstance();
        kicks.startSession();
        kicks.countKick();
        kicks.endSession();
        // The session id is read back rather than assumed, because the store assigns it.
        int sessionId = kicks.getSessionList().get(0).getId();

        // Each theme itself sets the colours the code resolves (a screen's theme is layered on the
        // manifest's light theme, so it alone would not show a colour missing from the dark one).
        for (int style : new int[]{R.style.AppTheme, R.style.AppTheme_Dark}) {
            Resources.Theme theme = RuntimeEnvironment.getApplication().getResources().newTheme();
            theme.applyStyle(style, true);
            for (int attr : new int[]{R.attr.contractionTimerToggleButtonStopColor,
                    R.attr.kickCounterSessionActiveButtonColor, R.attr.kickCounterSessionStartButtonColor}) {
                TypedValue color = new TypedValue();
                assertTrue(theme.resolveAttribute(attr, color, true));
                // The value must resolve to a literal colour integer, not to a string or any other
                // non-colour type.
                assertTrue(color.type >= TypedValue.TYPE_FIRST_COLOR_INT && color.type <= TypedValue.TYPE_LAST_COLOR_INT);
            }
        }

        AppPreferenceActivity settingsScreen = open(AppPreferenceActivity.class);
        // The screen starts light, so the dark assertions that follow show that the switch took
        // effect.
        assertTrue(isLight(settingsScreen));
        PreferenceFragment fragment = (PreferenceFragment)
                settingsScreen.getFragmentManager().findFragmentById(R.id.preferenceContainer);
        // Tapping a switch row flips it, which turns useDarkTheme on.
        clickPreference(fragment, "useDarkTheme");
        assertTrue(AppSettings.getInstance().useDarkTheme());

        // Each screen is created fresh after the switch and must come up dark, including the
        // settings screen itself.
        assertOpensDark(ContractionTimerActivity.class, new Intent());
        assertOpensDark(ContractionListActivity.class, new Intent());
        assertOpensDark(ContractionAddActivity.class, new Intent());
        assertOpensDark(ContractionEditActivity.class,
                new Intent().putExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, 0));
        assertOpensDark(KickCounterActivity.class, new Intent());
        assertOpensDark(KickCountSessionListActivity.class, new Intent());
        assertOpensDark(KickCountSessionEditActivity.class,
                new Intent().putExtra(KickCountSessionEditActivity.KEY_KICK_SESSION_ID, sessionId));
        assertOpensDark(ReferenceLaborStagesQuickRefActivity.class, new Intent());
        assertOpensDark(AppPreferenceActivity.class, new Intent());
    }

    private static void assertOpensDark(Class<? extends Activity> screen, Intent intent) {
        // setClass makes the intent, with any extras already on it, explicit for this screen.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.getSimpleName(), isLight(activity));
    }

    @Test
    public void quickReferenceShowsToolbarDrawerAndLabourStages() {
        ReferenceLaborStagesQuickRefActivity activity = open(ReferenceLaborStagesQuickRefActivity.class);
        assertEquals("Labor Quick Reference", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(R.id.drawer_layout));

        // Gathers all the text in the window, one view per line, so a stage name is found wherever
        // in the layout it sits.
        String shown = collectText(activity.getWindow().getDecorView());
        for (String stage : new String[]{"Early (latent) labor", "Active labor", "Transition",
                "Pushing and birth", "Delivery of the placenta"}) {
            assertTrue(stage, shown.contains(stage));
        }
    }

    /**
     * Walks depth-first: a TextView's own text first, then each child in order; buttons and other
     * TextView subclasses count as well.
     */
    private static String collectText(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(collectText(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}

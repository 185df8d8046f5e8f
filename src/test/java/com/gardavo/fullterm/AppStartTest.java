/*
 * Checks the app's entry path under Robolectric. The package's launch intent must resolve to
 * ContractionTimerActivity, and two presses of its toggle must switch the label from START to STOP
 * and back. The stop must leave one finished contraction in the contractionTimer.db SQLite file,
 * which the last-hour summary then counts.
 */
package com.gardavo.fullterm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.gardavo.fullterm.contractiontimer.activity.ContractionTimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTimerAndStartStopStoresOneContraction() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage reads the manifest's launcher entry, so this pins which
        // activity starts the app.
        assertEquals(ContractionTimerActivity.class.getName(), launch.getComponent().getClassName());

        ContractionTimerActivity activity =
                Robolectric.buildActivity(ContractionTimerActivity.class, launch).setup().get();
        Button toggle = activity.findViewById(R.id.contractionTimerToggleBtn);
        assertEquals("START", toggle.getText().toString());
        toggle.performClick();
        assertEquals("STOP", toggle.getText().toString());
        toggle.performClick();
        assertEquals("START", toggle.getText().toString());

        // The database file is opened directly and read-only, so the count doesn't depend on
        // ContractionTimer's own in-memory figures.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("contractionTimer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only rows with a nonzero EndTime are counted, so the assertion holds only if the second
        // click filled one in.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Contraction WHERE EndTime <> 0", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        db.close();

        // Drains queued main-thread work first, so that any summary refresh posted by the clicks
        // has run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView lastHourCount = activity.findViewById(R.id.lastHourContractionDetailsView);
        assertEquals("1 Contraction", lastHourCount.getText().toString());
    }
}

package com.gardavo.fullterm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.gardavo.fullterm.AppPreferenceActivity;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.activity.ContractionTimerActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCounterActivity;
import com.gardavo.fullterm.reference.ReferenceLaborStagesQuickRefActivity;

/**
 * Handles selections in the navigation drawer for whichever activity it was constructed with. Four
 * menu items start an app screen, but only when the current activity is not already of that type.
 * The other items open the store listing, compose a feedback email prefilled with app and device
 * details, or offer a share chooser. After any selection it closes the drawer found in the current
 * activity and reports the item as handled.
 */
public class NavigationDrawerSelectedItemHandler implements  NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the context for every launched intent and as the place to look up the drawer.
     */
    private Activity mCurrentActivity;

    public NavigationDrawerSelectedItemHandler(Activity currentActivity) {
        mCurrentActivity = currentActivity;

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // An id not listed here starts nothing, but the drawer is still closed below.
        switch ( id ) {
            case R.id.nav_contraction_timer:
                // The instanceof check keeps the current screen from launching a second copy of
                // itself.
                if ( !(mCurrentActivity instanceof ContractionTimerActivity)) {
                    Intent timerActivity = new Intent(mCurrentActivity, ContractionTimerActivity.class);
                    mCurrentActivity.startActivity(timerActivity);
                }
                break;
            case R.id.nav_kick_counter:
                if ( !(mCurrentActivity instanceof KickCounterActivity)) {
                    Intent kickCounterIntent = new Intent(mCurrentActivity, KickCounterActivity.class);
                    mCurrentActivity.startActivity(kickCounterIntent);
                }
                break;
            case R.id.nav_labor_quick_ref:
                if ( !(mCurrentActivity instanceof ReferenceLaborStagesQuickRefActivity)) {
                    Intent quickRefIntent = new Intent(mCurrentActivity, ReferenceLaborStagesQuickRefActivity.class);
                    mCurrentActivity.startActivity(quickRefIntent);
                }
                break;
            case R.id.nav_settings:
                if ( !(mCurrentActivity instanceof AppPreferenceActivity)) {
                    Intent settingsIntent = new Intent(mCurrentActivity, AppPreferenceActivity.class);
                    mCurrentActivity.startActivity(settingsIntent);
                }
                break;
            case R.id.nav_rateThisApp:
                // The market: scheme asks an installed store app to open this package's listing.
                Uri uri = Uri.parse("market://details?id=" + mCurrentActivity.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    mCurrentActivity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    mCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + mCurrentActivity.getApplicationContext().getPackageName())));
                }
                break;
            case R.id.nav_giveFeedback:
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");

                // Platform Name, App Version, Model, OS Version and API Level
                int versionCode = 12;
                // These fallback values apply only if the package lookup below throws.
                String versionName = "2.4";
                // The installed package's version replaces the values above.
                try {
                    // A flags value of 0 requests just the basic package data, which includes
                    // versionCode and versionName.
                    PackageInfo packageInfo = mCurrentActivity.getPackageManager().getPackageInfo(mCurrentActivity.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // The app's own package is always installed.
                }
                // With the fallback values this gives "2.4(12)".
                String appVersion = versionName + "(" + versionCode + ")";

                String systemInfo = "Platform : Android";
                systemInfo += "\nApp Version: " + appVersion;
                systemInfo += "\nModel: " + Build.MODEL;
                // On Android this property reports the kernel version string, while the next line
                // gives the numeric API level.
                systemInfo += "\nOS Version: " + System.getProperty("os.version");
                systemInfo += "\nOS API Level: " + Build.VERSION.SDK_INT;
                // The separator and blank lines leave room for the user to type below the
                // prefilled details.
                systemInfo += "\n----------------------------\n\n";
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, systemInfo);

                // The chooser lists the apps that can send the email, and it is shown even if the
                // user has set a default app.
                mCurrentActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                break;
            case R.id.nav_shareWithFriends:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download 'Full Term' Contraction Timer");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.appsite.example/#download");
                mCurrentActivity.startActivity(Intent.createChooser(shareIntent, "Choose share method"));
                break;
        }

        // Every activity using this handler must contain a DrawerLayout with id drawer_layout, or
        // this lookup returns null and closeDrawer throws.
        DrawerLayout drawer = (DrawerLayout) mCurrentActivity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView the selection was handled for every item, including
        // ids not matched above.
        return true;
    }
}

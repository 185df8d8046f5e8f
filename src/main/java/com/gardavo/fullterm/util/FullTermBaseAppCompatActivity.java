package com.gardavo.fullterm.util;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gardavo.fullterm.R;
import com.gardavo.fulltermlib.util.AppSettings;

/**
 * Base of every screen. It applies the dark or light theme chosen in the settings when the screen
 * is created, so a change of theme shows on the screens opened after it.
 */
public class FullTermBaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window from it.
        setTheme(AppSettings.getInstance().useDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the toolbar the action bar and hooks up the navigation drawer, for a layout that holds
     * toolbar, drawer_layout and nav_view. checkedItemId marks this screen in the drawer.
     */
    protected void setupNavigationDrawer(int checkedItemId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationDrawerSelectedItemHandler(this));
        navigationView.setCheckedItem(checkedItemId);
    }
}

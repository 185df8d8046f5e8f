package com.gardavo.fullterm.reference;

import android.os.Bundle;

import com.gardavo.fullterm.R;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;

/**
 * Quick reference screen: short text on the stages of labor, with the navigation drawer.
 */
public class ReferenceLaborStagesQuickRefActivity extends FullTermBaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference_labor_stages_quick_ref);
        setupNavigationDrawer(R.id.nav_labor_quick_ref);
    }
}

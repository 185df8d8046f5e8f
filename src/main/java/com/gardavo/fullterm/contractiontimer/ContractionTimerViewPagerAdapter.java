/*
 * Supplies the four tabs of the contraction timer pager: a summary page at position 0 and three
 * graph pages for duration, frequency and intensity, each built with its position, title and
 * graph-type constant. getCount, getItem and getPageTitle must agree on the same four positions.
 */
package com.gardavo.fullterm.contractiontimer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardavo.fullterm.contractiontimer.fragment.ContractionTimerGraphFragment;
import com.gardavo.fullterm.contractiontimer.fragment.ContractionTimerSummaryFragment;

public class ContractionTimerViewPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 4;
    Context context;
    /**
     * Tab titles indexed by pager position; the order must match the cases in getItem, and
     * getPageTitle reads this array with no bounds check.
     */
    private String _tabTitles[] = new String[]{"Summary", "Duration", "Frequency", "Intensity"};

    public ContractionTimerViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 fall through the switch and return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ContractionTimerSummaryFragment.newInstance(0, "Summary");
                break;
            case 1:
                fragment = ContractionTimerGraphFragment.newInstance(1, "Duration", ContractionTimerGraphFragment.DURATION_GRAPH);
                break;
            case 2:
                fragment = ContractionTimerGraphFragment.newInstance(2, "Frequency", ContractionTimerGraphFragment.FREQUENCY_GRAPH);
                break;
            case 3:
                fragment = ContractionTimerGraphFragment.newInstance(3, "Intensity", ContractionTimerGraphFragment.INTENSITY_GRAPH);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _tabTitles[position];
    }
}

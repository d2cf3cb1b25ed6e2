/*
 * Supplies the three trip tabs to a view pager. getItem builds a new upcoming, past or cancelled
 * fragment for positions 0, 1 and 2, getCount fixes the count at three, and getPageTitle gives the
 * matching label for the same positions.
 */
package com.ralmetra.bookbus.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralmetra.bookbus.fragments.Fragment_canceled;
import com.ralmetra.bookbus.fragments.Fragment_past;
import com.ralmetra.bookbus.fragments.Fragment_upcoming;

public class Adapter_tab_mytrip extends FragmentStatePagerAdapter
{

    public Adapter_tab_mytrip(FragmentManager fm)
    {
        super(fm);

    }

    @Override
    public Fragment getItem(int position)
    {
        // A position outside 0 to 2 matches no case and returns null; getCount keeps the pager
        // inside that range.
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = new Fragment_upcoming();
                break;
            case 1:
                fragment = new Fragment_past();
                break;
            case 2:
                fragment = new Fragment_canceled();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Any other position keeps this single-space title.
        String tabtitle = " ";
        switch (position)
        {
            case 0:
                tabtitle = "Upcoming";
                break;
            case 1:
                tabtitle = "Past";
                break;
            case 2:
                tabtitle = "Cancelled";
                break;

        }
        return tabtitle;
    }
}

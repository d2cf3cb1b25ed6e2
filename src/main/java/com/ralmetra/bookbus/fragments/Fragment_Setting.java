/*
 * Builds a settings screen with three tappable rows that each open another activity, and takes
 * over the back key while the fragment is resumed. onCreateView inflates the layout and wires the
 * rows to their target screens. onResume then gives the root view key focus so a back press
 * reaches its key listener instead of the default handling. Every exit path starts a new activity
 * and finishes the hosting one, so the host is not left underneath.
 */
package com.ralmetra.bookbus.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.AboutUs;
import com.ralmetra.bookbus.activities.ContactUs;
import com.ralmetra.bookbus.activities.MyTrip;
import com.ralmetra.bookbus.activities.TabActivity;

public class Fragment_Setting extends Fragment {
    /**
     * Row views looked up in onCreateView, where each gets the click listener that opens its
     * screen.
     */
    RelativeLayout mybooking_lay, contact_lay, about_us_lay;
    public static Fragment_Setting newInstance() {
        return new Fragment_Setting();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_setting, container, false);
        mybooking_lay = (RelativeLayout) view.findViewById(R.id.mybooking_lay);
        contact_lay = (RelativeLayout) view.findViewById(R.id.contact_lay);
        about_us_lay = (RelativeLayout) view.findViewById(R.id.about_us_lay);

        mybooking_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), MyTrip.class);
                startActivity(intent);
                // The hosting activity is finished right after the new one starts, so it is not
                // left beneath it; the contact and about rows below do the same.
                getActivity().finish();
            }
        });
        contact_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), ContactUs.class);

                startActivity(intent);
                getActivity().finish();
            }
        });
        about_us_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), AboutUs.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view driven by touch gets no key events unless it is focusable in touch mode and holds
        // focus, so without these two calls the back listener below would never run; this is done
        // here because getView() is null before onCreateView returns.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

                // Only the key release is handled, so one press opens TabActivity once; the
                // matching ACTION_DOWN and every other key return false and go on to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Intent if back key is pressed
                    final Intent in = new Intent(getActivity(), TabActivity.class);
                    // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, so going back looks
                    // like an instant switch rather than a new screen opening.
                    in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(in);
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}

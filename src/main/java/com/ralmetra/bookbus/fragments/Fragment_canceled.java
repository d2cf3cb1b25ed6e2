package com.ralmetra.bookbus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmetra.bookbus.Model.MyTripModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.MyTrip;
import com.ralmetra.bookbus.views.adapters.Adapter_mytrip;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_canceled extends Fragment {
    /**
     * Shows the trips in MyTrip.mytripmodel_array whose filter text is "Cancelled", ignoring case.
     */
    ListView ticket_list;
    final String[] ticket_no = {"1", "2", "3", "4", "5", "6"};
    ArrayList<MyTripModel> myList = new ArrayList<>();
    boolean _areTripsLoaded = false;


    public Fragment_canceled() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_fragment_canceled, container, false);
        ticket_list = (ListView) root.findViewById(R.id.list_ticket);
        // Filled on creation as well as when the page becomes visible, since the shared list may
        // already be loaded.
        getCancelledTrips();
        return root;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing in this class sets _areTripsLoaded to true, so the list is rebuilt every time
        // the page becomes visible.
        if (isVisibleToUser && !_areTripsLoaded) {

            getCancelledTrips();
        }
    }

    public void getCancelledTrips() {
        // An empty shared list leaves the current adapter untouched.
        if (MyTrip.mytripmodel_array.size() > 0) {
            // Rebuild the list so repeated calls don't add the same trips twice
            myList.clear();
            for (int i = 0; i < MyTrip.mytripmodel_array.size(); i++) {
                String getFilterText = MyTrip.mytripmodel_array.get(i).getFilterText();
                // Trips with null filter text are skipped.
                if (getFilterText != null && getFilterText.equalsIgnoreCase("Cancelled")) {
                    myList.add(MyTrip.mytripmodel_array.get(i));
                }
            }
            // With no cancelled trips, no adapter is set and the view keeps whatever it showed
            // before.
            if (myList != null && myList.size() > 0) {
                Adapter_mytrip adapter = new Adapter_mytrip(getActivity(), myList, false, false,true);
                ticket_list.setAdapter(adapter);
            }
        }
    }
}

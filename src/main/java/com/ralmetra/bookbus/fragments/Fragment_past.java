/*
 * Shows the trips from the shared MyTrip.mytripmodel_array whose filter text is "Past", filling
 * the list each time the tab becomes visible. onCreateView only finds the ListView; the filtering
 * runs from setUserVisibleHint, so the list stays empty until the tab is shown and the shared list
 * has been filled.
 */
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
public class Fragment_past extends Fragment {
    ListView ticket_list;
    ArrayList<MyTripModel> myList;
    boolean _areTripsLoaded = false;

    public Fragment_past() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_fragment_past, container, false);
        ticket_list = (ListView) root.findViewById(R.id.list_ticket);
        return root;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // _areTripsLoaded is never set to true in this class, so the list is rebuilt on every
        // showing.
        if (isVisibleToUser && !_areTripsLoaded) {
            getPastTrips();
        }
    }

    public void getPastTrips() {
        if (MyTrip.mytripmodel_array.size() > 0) {
            myList = new ArrayList<>();
            for (int i = 0; i < MyTrip.mytripmodel_array.size(); i++) {
                String getFilterText = MyTrip.mytripmodel_array.get(i).getFilterText();
                if (getFilterText != null && getFilterText.equalsIgnoreCase("Past")) {
                    myList.add(MyTrip.mytripmodel_array.get(i));
                }

            }
            // With no past trips no adapter is set, so the list keeps whatever it showed before.
            if (myList != null && myList.size() > 0) {
                // Of the three flags only the second is true here, while the upcoming tab sets the
                // first and the cancelled tab the third.
                Adapter_mytrip adapter = new Adapter_mytrip(getActivity(), myList, false, true, false);
                ticket_list.setAdapter(adapter);
            }
        }
    }
}

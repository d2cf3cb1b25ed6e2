/*
 * Fetches the user's trip history from the tripHistory endpoint into the shared static
 * MyTrip.mytripmodel_array, then lists the trips filtered as "Upcoming". onCreateView starts the
 * MyTrips task only when that shared list is empty; otherwise it filters what is already there,
 * and the past and cancelled tabs, which read the same list, depend on this fetch having run. The
 * task shows a blocking progress dialog, posts the request and parses each trip in the background,
 * then dismisses the dialog and calls getUpcomingTrips on the UI thread. Each trip's filter text
 * comes from AppConstants.TRIP_TYPE_ARRAY, which loadArrayList fills.
 */
package com.ralmetra.bookbus.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmetra.bookbus.Model.MyTripModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.MyTrip;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.views.adapters.Adapter_mytrip;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_upcoming extends Fragment {
    /**
     * Loads the trip history once into the shared MyTrip.mytripmodel_array, which this tab and the
     * past and cancelled tabs filter by each trip's filter text.
     */
    ListView ticket_list;
    final String[] ticket_no = {"1", "2", "3", "4", "5", "6"};
    ArrayList<MyTripModel> myList = new ArrayList<>();
    ConnectDetector cd;
    String auth_token;
    /**
     * Holds the most recently parsed trip; each one is also appended to the shared list, so this
     * field ends up pointing only at the last.
     */
    MyTripModel mytripmodel;
    boolean _areTripsLoaded = false;

    public Fragment_upcoming() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_fragment_upcoming, container, false);
        ticket_list = (ListView) root.findViewById(R.id.list_ticket);
        cd = new ConnectDetector(getActivity());
        auth_token = "YOUR_AUTH_TOKEN";
        // The shared list outlives this fragment, so a fetch happens only when it is empty; if the
        // server returned no trips, the next onCreateView fetches again.
        if (MyTrip.mytripmodel_array.size() == 0) {
            MyTrips mytrips = new MyTrips(auth_token);
            mytrips.execute();
        } else {
            getUpcomingTrips();
        }
        return root;
    }

    private class MyTrips extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        DbHelper db;
        String tripHistoryAPI = ApiConfigs.API_BASE_URL + "tripHistory";
        JSONObject jsonObject, response_object;
        String auth_token;
        String status_code, status, message, filter_text;

        public MyTrips(String auth_token) {
            this.auth_token = auth_token;
            // The request body is built once here, before execute(), holding only the auth_token
            // field; doInBackground posts this same object.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("auth_token", this.auth_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Not cancelable, so back or an outside touch can't dismiss it; it stays until
            // onPostExecute runs.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The result argument isn't read; the list is rebuilt from whatever the background
            // step managed to add, including a partial set if parsing stopped early.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            getUpcomingTrips();
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                String tripDetails = jsonParser.postData(tripHistoryAPI, jsonObject);
                response_object = new JSONObject(tripDetails);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    // results is read as an object keyed by trip type, each key mapping to an
                    // array of trip objects.
                    JSONObject resultObject = response_object.getJSONObject("results");


                    // Keys are taken by index from TRIP_TYPE_ARRAY rather than read from
                    // resultObject, so that array's order decides each trip's filter text: with
                    // loadArrayList run once, index 0 is "Past", 1 "Upcoming", 2 "Cancelled". More
                    // keys than the array holds, or a missing key, throws and ends parsing,
                    // leaving the trips already added in the shared list.
                    for (int i = 0; i < resultObject.length(); i++) {
                        filter_text = AppConstants.TRIP_TYPE_ARRAY.get(i);
                        JSONArray filterArray = resultObject.getJSONArray(AppConstants.TRIP_TYPE_ARRAY.get(i));
                        for (int j = 0; j < filterArray.length(); j++) {
                            JSONObject finalObject = filterArray.getJSONObject(j);


                            // Numeric fields go through getInt and are stored as strings; a
                            // missing field or non-numeric value throws JSONException, which stops
                            // the whole parse at this trip.
                            String ticket_id = String.valueOf(finalObject.getInt("ticket_id"));
                            String ticket_status = String.valueOf(finalObject.getInt("ticket_status"));
                            String payment_status = String.valueOf(finalObject.getInt("payment_status"));
                            String ticket_price = String.valueOf(finalObject.getInt("ticket_price"));
                            String net_price = String.valueOf(finalObject.getInt("net_price"));
                            String service_charge_percent = String.valueOf(finalObject.getInt("service_charge_percent"));
                            String sales_tax_percent = String.valueOf(finalObject.getInt("sales_tax_percent"));
                            String journey_date = String.valueOf(finalObject.getString("journey_date"));
                            String booked_date = String.valueOf(finalObject.getString("booked_date"));
                            String is_rated = String.valueOf(finalObject.getInt("is_rated"));
                            String busid = String.valueOf(finalObject.getInt("busid"));
                            String pnr_number = String.valueOf(finalObject.getInt("pnr_number"));
                            String busname = String.valueOf(finalObject.getString("busname"));
                            String departure_time = String.valueOf(finalObject.getString("departure_time"));
                            String arrival_time = String.valueOf(finalObject.getString("arrival_time"));
                            String stop_points = String.valueOf(finalObject.getString("stop_points"));
                            String time = String.valueOf(finalObject.getString("time"));
                            String travel_from = String.valueOf(finalObject.getString("travel_from"));
                            String travel_to = String.valueOf(finalObject.getString("travel_to"));
                            String seats = String.valueOf(finalObject.getString("seats"));
                            mytripmodel = new MyTripModel(ticket_id, ticket_status, payment_status, ticket_price, net_price, service_charge_percent, sales_tax_percent, journey_date, booked_date, is_rated, busid, pnr_number, busname, departure_time, arrival_time, stop_points, time, travel_from, travel_to, seats, filter_text);
                            // Appended from the background thread to the static list that the
                            // filters on the UI side read.
                            MyTrip.mytripmodel_array.add(mytripmodel);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null is returned on every path, so onPostExecute cannot tell success from failure.
            return null;
        }
    }

    /**
     * Lists the trips whose filter text is "Upcoming".
     */
    public void getUpcomingTrips() {
        // A fresh list on each call, so rebuilding never duplicates entries; the adapter is set
        // even when nothing matches, which clears any earlier rows.
        myList = new ArrayList<>();
        for (int i = 0; i < MyTrip.mytripmodel_array.size(); i++) {
            String getFilterText = MyTrip.mytripmodel_array.get(i).getFilterText();
            if (getFilterText != null && getFilterText.equalsIgnoreCase("Upcoming")) {
                myList.add(MyTrip.mytripmodel_array.get(i));
            }
        }
        // Only the first of the adapter's three flags is true here; the past and cancelled tabs
        // each set a different one.
        ticket_list.setAdapter(new Adapter_mytrip(getActivity(), myList, true, false, false));
    }

    /**
     * Shows a long, multi-line snackbar with an OK action whose click handler is empty, so tapping
     * it does nothing beyond the snackbar's own handling.
     */
    public void setSnackBarMessage(String snackBarMessage) {
        SnackbarManager.show(
                Snackbar.with(getActivity()) // context
                        .text(snackBarMessage) // text to display
                        .actionLabel("OK") // action button label
                        .color(Color.parseColor("#19212C"))
                        .actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .type(SnackbarType.MULTI_LINE)
                        .swipeToDismiss(true)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                            }
                        }), // action button's ActionClickListener
                getActivity()); // context
    }

    /**
     * Appends the three trip types in the order the parser indexes them; every call appends again,
     * though the parser only reaches as many entries as results has keys.
     */
    public void loadArrayList() {
        AppConstants.TRIP_TYPE_ARRAY.add("Past");
        AppConstants.TRIP_TYPE_ARRAY.add("Upcoming");
        AppConstants.TRIP_TYPE_ARRAY.add("Cancelled");
    }
}

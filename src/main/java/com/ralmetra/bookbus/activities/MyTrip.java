/*
 * Shows the signed-in user's bus tickets in three tabs: upcoming, past and cancelled. On creation
 * it reads the auth token from default shared preferences and, if the network is up, runs the
 * MyTrips task. That task posts the token to the tripHistory endpoint and fills the static
 * mytripmodel_array with one MyTripModel per ticket, each tagged with its group name. When the
 * task ends, the static push-notification marker in AppConstants picks the opening tab. Each tab
 * click clears the list, filters mytripmodel_array by that tag, and then binds Adapter_mytrip or
 * shows the empty-state layout.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.MyTripModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.adapters.Adapter_mytrip;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyTrip extends AppCompatActivity {

    SharedPreferences prefs;
    Button btnUpcoming, btnPast, btnCancelled;
    ListView ticket_list;
    String auth_token;
    View seats_tb_hg, review_tb_hg, amenities_tb_hg;
    /**
     * Filled by the background task and read on the UI thread after it ends. initViews recreates
     * it empty on every onCreate, so a new screen has no tickets until the fetch succeeds.
     */
    public static ArrayList<MyTripModel> mytripmodel_array;
    RelativeLayout blank_trip_lay;
    ImageView trip_img;
    TextView trip_title, trip_msg;
    MyTripModel mytripmodel;
    /**
     * Holds the tickets of the tab being shown. Tab clicks clear it before refiltering;
     * getPastTrips replaces it with a new list, while the upcoming and cancelled filters append to
     * it.
     */
    ArrayList<MyTripModel> myList = new ArrayList<MyTripModel>();
    ImageView img_back;
    ConnectDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mytrip_new_ui);
        // Set Font
        AboutUs.setFontForPage();

        //Initialize Views
        initViews();

        //Initialize SharedPrefernaces values
        initializeSharedPreferance();

        // TRIP_TYPE_ARRAY is static and shared, so it is filled only once per process. Its order
        // (Past, Upcoming, Cancelled) is the order the background task uses to look up response
        // keys and tag each ticket.
        if (AppConstants.TRIP_TYPE_ARRAY.size() == 0)
            loadArrayList();

        StatusBarUtils.changeStatusBarColor(this);

        // Connect Detector
        cd = new ConnectDetector(this);

        // Each tab listener shows only its own underline view, hides the empty-state layout,
        // clears the current list and adapter, and highlights its button. It then refilters the
        // tickets already fetched; no new request is made.
        btnUpcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seats_tb_hg.setVisibility(View.VISIBLE);
                review_tb_hg.setVisibility(View.GONE);
                amenities_tb_hg.setVisibility(View.GONE);
                hideVIews();
                ticket_list.setVisibility(View.VISIBLE);
                clearArray();
                setButtonsUI(btnUpcoming, btnPast, btnCancelled);
                loadUpcomingtripData();

            }
        });
        btnPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seats_tb_hg.setVisibility(View.GONE);
                review_tb_hg.setVisibility(View.VISIBLE);
                amenities_tb_hg.setVisibility(View.GONE);
                hideVIews();
                ticket_list.setVisibility(View.VISIBLE);
                setButtonsUI(btnPast, btnUpcoming, btnCancelled);
                clearArray();
                getPastTrips();
            }
        });
        btnCancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seats_tb_hg.setVisibility(View.GONE);
                review_tb_hg.setVisibility(View.GONE);
                amenities_tb_hg.setVisibility(View.VISIBLE);
                hideVIews();
                ticket_list.setVisibility(View.VISIBLE);
                setButtonsUI(btnCancelled, btnPast, btnUpcoming);
                clearArray();
                getCancelledTrips();
            }
        });

        // Clearing the marker to "" keeps a stale notification type from steering the next MyTrip
        // screen; the screen then closes and returns to TabActivity.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "";
                finish();
                Intent intent = new Intent(MyTrip.this, TabActivity.class);
                startActivity(intent);

            }
        });

        // The empty-state message doubles as a link back to TabActivity, where a ticket can be
        // booked.
        trip_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(MyTrip.this, TabActivity.class);
                startActivity(intent);

            }
        });
        // Without network no task runs, so mytripmodel_array stays empty and every tab click shows
        // that tab's empty state.
        if (cd.isNetworkAvailable()) {
            new MyTrips(auth_token).execute();
        } else {
            setSnackBarMessage("Please Connect to a Working internet connection!!");
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initViews() {
        img_back = (ImageView) findViewById(R.id.back);
        btnUpcoming = (Button) findViewById(R.id.btn_upcoming);
        btnPast = (Button) findViewById(R.id.btn_past);
        btnCancelled = (Button) findViewById(R.id.btn_cancelled);
        ticket_list = (ListView) findViewById(R.id.busTicketList);

        blank_trip_lay = (RelativeLayout) findViewById(R.id.trip_lay);
        blank_trip_lay.setVisibility(View.GONE);
        trip_img = (ImageView) findViewById(R.id.ticket_image);
        trip_title = (TextView) findViewById(R.id.ticket_booking_title);
        trip_msg = (TextView) findViewById(R.id.ticket_booking_msg);

        seats_tb_hg = findViewById(R.id.seats_tb_hg);
        review_tb_hg = findViewById(R.id.review_tb_hg);
        amenities_tb_hg = findViewById(R.id.amenities_tb_hg);
        mytripmodel_array = new ArrayList<MyTripModel>();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Index 0 is Past, 1 is Upcoming and 2 is Cancelled; the k loop in MyTrips.doInBackground
     * reads response keys in this same order.
     */
    public void loadArrayList() {
        AppConstants.TRIP_TYPE_ARRAY.add("Past");
        AppConstants.TRIP_TYPE_ARRAY.add("Upcoming");
        AppConstants.TRIP_TYPE_ARRAY.add("Cancelled");


    }

    // Method for Set SnackBar Method
    public void setSnackBarMessage(String message) {

        // Shows a long, multi-line, swipe-dismissable snackbar with an OK action whose listener
        // does nothing of its own.
        SnackbarManager.show(
                Snackbar.with(this)
                        .text(message) // text to be displayed
                        .actionLabel("OK")
                        .color(Color.parseColor("#19212C"))
                        .actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .type(SnackbarType.MULTI_LINE)
                        .swipeToDismiss(true)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                            }
                        }) // action button's ActionClickListener
        , this);
    }

    public void initializeSharedPreferance() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no token has been stored; the value is passed unchanged into the request body.
        auth_token = prefs.getString("auth_token", null);

    }


    /**
     * Appends every ticket tagged "Upcoming" (case ignored, null tags skipped) to myList and binds
     * it with the upcoming flag set. For example, two Past tickets and one Upcoming ticket give a
     * one-row list. With no fetched tickets or no match, it shows the upcoming empty state. myList
     * is appended to, not replaced, so callers must empty it first, as the tab listener does
     * through clearArray.
     */
    public void loadUpcomingtripData() {

        if (mytripmodel_array.size() > 0) {
            for (int i = 0; i < mytripmodel_array.size(); i++) {

                String filteer_text = mytripmodel_array.get(i).getFilterText();
                if (filteer_text != null && filteer_text.equalsIgnoreCase("Upcoming")) {
                    myList.add(mytripmodel_array.get(i));
                }
            }
            if (myList != null && myList.size() > 0) {
                Adapter_mytrip adapter_mytrip = new Adapter_mytrip(this, myList, true, false, false);
                ticket_list.setAdapter(adapter_mytrip);
            } else
                updateUI(true, false, false);


        } else {
            updateUI(true, false, false);
        }
        // Runs whether or not anything matched, so the notification marker is consumed as soon as
        // this tab is filled.
        clearStoredValue();
    }

    /**
     * Gives button0 a white background and pink text and strips the background from the other two.
     * setButtonsUI, by contrast, changes only text colours.
     */
    public void updateUI(Button button0, Button button1, Button button2) {
        button0.setBackgroundColor(getResources().getColor(R.color.white));
        button0.setTextColor(getResources().getColor(R.color.themePink));

        button1.setBackgroundDrawable(null);
        button1.setTextColor(getResources().getColor(R.color.white));

        button2.setBackgroundDrawable(null);
        button2.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Filters "Past" tickets the same way as the upcoming case, but starts from a fresh myList. It
     * binds with the past flag set or shows the past empty state.
     */
    public void getPastTrips() {
        if (mytripmodel_array.size() > 0) {

            myList = new ArrayList<MyTripModel>();

            for (int i = 0; i < mytripmodel_array.size(); i++) {
                String filteer_text = mytripmodel_array.get(i).getFilterText();
                if (filteer_text != null && filteer_text.equalsIgnoreCase("Past")) {
                    myList.add(mytripmodel_array.get(i));
                }
            }

            if (myList != null && myList.size() > 0) {
                Adapter_mytrip adapter_mytrip = new Adapter_mytrip(this, myList, false, true, false);
                ticket_list.setAdapter(adapter_mytrip);
            } else
                updateUI(false, true, false);


        } else {
            updateUI(false, true, false);

        }
        clearStoredValue();
    }


    /**
     * Filters "Cancelled" tickets into myList. Unlike the other two filters, it calls
     * clearStoredValue only when tickets were fetched, so with an empty mytripmodel_array the
     * marker keeps its value.
     */
    public void getCancelledTrips() {
        if (mytripmodel_array.size() > 0) {

            for (int i = 0; i < mytripmodel_array.size(); i++) {
                String filteer_text = mytripmodel_array.get(i).getFilterText();
                if (filteer_text != null && filteer_text.equalsIgnoreCase("Cancelled")) {
                    myList.add(mytripmodel_array.get(i));
                }
            }
            if (myList != null && myList.size() > 0) {
                Adapter_mytrip adapter_mytrip = new Adapter_mytrip(this, myList, false, false, true);
                ticket_list.setAdapter(adapter_mytrip);
            } else
                updateUI(false, false, true);


            clearStoredValue();
        } else {
            updateUI(false, false, true);
        }
    }

    /**
     * Detaching the adapter empties the ListView at once, before the next filter chooses between a
     * new adapter and the empty state.
     */
    public void clearArray() {
        myList.clear();
        ticket_list.setAdapter(null);
    }


    /**
     * Fetches the whole trip history once per screen; the three tabs afterwards only filter its
     * result.
     */
    private class MyTrips extends AsyncTask<String, Void, Boolean> {
        String filter_text;

        String status_code;
        String status;
        String message;

        DbHelper db;
        JSONObject response_object;
        /**
         * Built from ApiConfigs.API_BASE_URL when the task object is created.
         */
        String tripHistoryAPI = ApiConfigs.API_BASE_URL + "tripHistory";
        JSONObject jsonObject;
        String auth_token;
        ProgressDialog dialog;

        // Constructor Method for Passing the auth token
        public MyTrips(String auth_tokens) {
            // The request body is {"auth_token": token}. It is built here so that doInBackground
            // only has to post it.
            this.auth_token = auth_tokens;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("auth_token", auth_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks interaction until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(MyTrip.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The marker chooses the opening tab. "PayMent", "Upcoming_Trip" and any other value
            // open Upcoming; "Cancel_TIcket" and "Bus_Cancellation" open Cancelled. Comparisons
            // ignore case, and a null marker falls to the last branch. The result argument is not
            // read.
            if (AppConstants.GET_PUSH_NOTIFICATION_RECIEVER != null && AppConstants.GET_PUSH_NOTIFICATION_RECIEVER.equalsIgnoreCase("PayMent")) {

                loadUpcomingtripData();
                setButtonsUI(btnUpcoming, btnPast, btnCancelled);
            } else if (AppConstants.GET_PUSH_NOTIFICATION_RECIEVER != null && AppConstants.GET_PUSH_NOTIFICATION_RECIEVER.equalsIgnoreCase("Upcoming_Trip")) {
                loadUpcomingtripData();
                setButtonsUI(btnUpcoming, btnPast, btnCancelled);

            } else if (AppConstants.GET_PUSH_NOTIFICATION_RECIEVER != null && AppConstants.GET_PUSH_NOTIFICATION_RECIEVER.equalsIgnoreCase("Cancel_TIcket")) {
                setButtonsUI(btnCancelled, btnPast, btnUpcoming);
                getCancelledTrips();

            } else if (AppConstants.GET_PUSH_NOTIFICATION_RECIEVER != null && AppConstants.GET_PUSH_NOTIFICATION_RECIEVER.equalsIgnoreCase("Bus_Cancellation")) {
                setButtonsUI(btnCancelled, btnPast, btnUpcoming);
                getCancelledTrips();

            } else {
                loadUpcomingtripData();
                setButtonsUI(btnUpcoming, btnPast, btnCancelled);
            }
        }


        @Override
        public Boolean doInBackground(String... params) {

            try {
                Jsonparsewithobject jsonparse = new Jsonparsewithobject();
                String stringResponse = jsonparse.postData(tripHistoryAPI, jsonObject);
                //Checking response
                response_object = new JSONObject(stringResponse);

                if (response_object != null) {
                    // status_code, status and status_message must all be present, or parsing stops
                    // before any ticket is read; their values are not checked.
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    JSONObject ticket_obj = response_object.getJSONObject("results");
                    for (int k = 0; k < ticket_obj.length(); k++) {
                        filter_text = AppConstants.TRIP_TYPE_ARRAY.get(k);
                        JSONArray trips_mytrip_array = ticket_obj.getJSONArray(AppConstants.TRIP_TYPE_ARRAY.get(k));
                        for (int i = 0; i < trips_mytrip_array.length(); i++) {

                            JSONObject index = trips_mytrip_array.getJSONObject(i);

                            // Numeric fields are read with getInt and stored as strings, so the
                            // model holds text for every field.
                            String ticket_id = String.valueOf(index.getInt("ticket_id"));
                            String ticket_status = String.valueOf(index.getInt("ticket_status"));
                            String payment_status = String.valueOf(index.getInt("payment_status"));
                            String ticket_price = String.valueOf(index.getInt("ticket_price"));
                            String net_price = String.valueOf(index.getInt("net_price"));

                            String service_charge_percent = String.valueOf(index.getInt("service_charge_percent"));
                            String sales_tax_percent = String.valueOf(index.getInt("sales_tax_percent"));
                            String journey_date = String.valueOf(index.getString("journey_date"));
                            String booked_date = String.valueOf(index.getString("booked_date"));
                            String is_rated = String.valueOf(index.getInt("is_rated"));
                            String busid = String.valueOf(index.getInt("busid"));

                            String pnr_number = String.valueOf(index.getInt("pnr_number"));
                            String busname = String.valueOf(index.getString("busname"));
                            String departure_time = String.valueOf(index.getString("departure_time"));
                            String arrival_time = String.valueOf(index.getString("arrival_time"));
                            String stop_points = String.valueOf(index.getString("stop_points"));
                            String time = String.valueOf(index.getString("time"));

                            String travel_from = String.valueOf(index.getString("travel_from"));
                            String travel_to = String.valueOf(index.getString("travel_to"));
                            String seats = String.valueOf(index.getString("seats"));

                            // Parse obj and store into one model
                            mytripmodel = new MyTripModel(ticket_id, ticket_status, payment_status, ticket_price,
                                    net_price, service_charge_percent, sales_tax_percent, journey_date, booked_date,
                                    is_rated, busid, pnr_number, busname, departure_time, arrival_time, stop_points,
                                    time, travel_from, travel_to, seats, filter_text);

                            // Appended from the background thread to the static list that
                            // onPostExecute later reads on the UI thread.
                            mytripmodel_array.add(mytripmodel);

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * button0 is the selected tab and gets the theme colour; the other two turn gray, so callers
     * pass the selected button first.
     */
    public void setButtonsUI(Button button0, Button button1, Button button2) {
        button0.setTextColor(getResources().getColor(R.color.app_thme));
        button1.setTextColor(getResources().getColor(R.color.gray));
        button2.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * If the marker holds anything other than "PUSH_NOTIFICATION_NOT_RECIEVED", it is swapped for
     * that value and HOME_NEED_TO_REFRESH is set; if it already holds that value, nothing changes.
     * equalsIgnoreCase is called on the field itself, so the field must be non-null here.
     */
    public void clearStoredValue() {
        if (!AppConstants.GET_PUSH_NOTIFICATION_RECIEVER.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED")) {
            AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "PUSH_NOTIFICATION_NOT_RECIEVED";
            AppConstants.HOME_NEED_TO_REFRESH = true;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the marker is then cleared and TabActivity
        // started, the same as the back icon does.
        super.onBackPressed();
        AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "";
        finish();

        Intent intent = new Intent(MyTrip.this, TabActivity.class);
        startActivity(intent);

    }

    /**
     * Only the first true flag is acted on, in the order upcoming, past, cancelled. All three
     * states share the same booking prompt; only the title and the placeholder image differ.
     */
    public void updateUI(boolean isUpcoming, boolean isPast, boolean isCancelled) {
        if (isUpcoming) {
            ticket_list.setVisibility(View.GONE);
            blank_trip_lay.setVisibility(View.VISIBLE);
            trip_title.setText("No Upcoming Trips Found");
            trip_msg.setText("Book a ticket for your Upcoming Journey");
            trip_img.setBackgroundResource(R.drawable.bookicket_placeholder);

        }
        // PAST
        else if (isPast) {
            ticket_list.setVisibility(View.GONE);
            blank_trip_lay.setVisibility(View.VISIBLE);
            trip_title.setText("No Completed Trips Found");
            trip_msg.setText("Book a ticket for your Upcoming Journey");
            trip_img.setBackgroundResource(R.drawable.bookicket_placeholder);

        }
        // CANCELED
        else if (isCancelled) {
            ticket_list.setVisibility(View.GONE);
            blank_trip_lay.setVisibility(View.VISIBLE);
            trip_title.setText("No Cancelled Trips Found");
            trip_msg.setText("Book a ticket for your Upcoming Journey");
            trip_img.setBackgroundResource(R.drawable.cancel_placeholder);

        }
    }

    /**
     * Undoes the empty state before a tab refilters, clearing the title text and the image
     * resource.
     */
    public void hideVIews() {
        blank_trip_lay.setVisibility(View.GONE);
        trip_title.setText("");
        trip_img.setImageResource(0);
    }
}

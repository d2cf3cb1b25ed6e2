/*
 * Shows the buses found for the chosen route and date, and lets the user step the date forward or
 * back to fetch a new list. On start it picks the list to show: when the intent carries
 * FROM_FILTER_PAGE it sorts Filter.busListingModelArrayList in place by the key named in
 * SORT_BY_NAME, otherwise it shows HomeFragment.busListingModelArrayList. The date arrows move the
 * shown day by one, check the return date against the journey date through timestamps held in
 * Consatant, write the new request date into Consatant, and post it through GetBusListAPI.
 * GetBusListAPI parses the reply on a background thread into the static busListingModelArrayList
 * and binds it to the list on the UI thread. Most state is shared through static fields of
 * Consatant, AppConstants, Filter and HomeFragment rather than passed in intents.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.StatusBar;
import com.ralmetra.bookbus.views.adapters.Adapter_buslist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This BusListing Activity gives the information about the buses present in the route and its amenities,Route time,cost
 */
public class BusListing extends Activity {

    TextView text_date, departure_to_arrival_text;
    ImageView img_inc_date, img_dec_date, back_icon;
    /**
     * final_date holds the last request date in dd-MM-yyyy form; submitDate holds today's date in
     * dd-MMM-yyyy form, the same pattern as the shown date text.
     */
    String final_date = "", submitDate, day, month, year;
    ConnectDetector cd;
    FloatingActionButton btn_float_filter;
    StatusBar statusBar;
    /**
     * Static, so it outlives this activity instance; each OK reply in GetBusListAPI replaces it
     * with a new list, which onPostExecute then shows.
     */
    public static ArrayList<BusListingModel> busListingModelArrayList;
    Adapter_buslist adapter_buslist;
    ListView buslist_view;
    DbHelper db;
    /**
     * The model being filled inside the doInBackground loop; a new instance is assigned on each
     * pass before it is added to the list.
     */
    BusListingModel busListingModel;
    /**
     * FROM_FILTER_PAGE and SORT_BY_NAME come from intent extras; displayDate is today's date as
     * d/M/yyyy text.
     */
    String FROM_FILTER_PAGE, SORT_BY_NAME, date, displayDate;
    /**
     * Static flag set to true as soon as onCreate runs.
     */
    public static boolean isBusListingDisplayed = false;

    /**
     * Builds the screen in this order: views, route header, the list (sorted or not), the back and
     * filter handlers, today's date, then the two date-arrow handlers that share the Calendar
     * created here.
     */
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_list_floating_button);
        AboutUs.setFontForPage();
        isBusListingDisplayed = true;
        buslist_view = (ListView) findViewById(R.id.buslist_view);
        departure_to_arrival_text = (TextView) findViewById(R.id.departure_to_arrival_text);
        text_date = (TextView) findViewById(R.id.date_format);
        back_icon = (ImageView) findViewById(R.id.back_icon);
        btn_float_filter = (FloatingActionButton) findViewById(R.id.filter);
        img_inc_date = (ImageView) findViewById(R.id.date_next);
        img_dec_date = (ImageView) findViewById(R.id.date_prev);
        db=new DbHelper(this);
        cd = new ConnectDetector(this);
        StatusBarUtils.changeStatusBarColor(this);
        // On the return leg the header is reversed, so the destination city is shown first and the
        // origin city second.
        if (AppConstants.RETURN_BORADING_POINT_CLICKED)
            departure_to_arrival_text.setText(Consatant.selected_to_city_name + " to " + Consatant.selected_from_city_name);
        else
            departure_to_arrival_text.setText(Consatant.selected_from_city_name + " to " + Consatant.selected_to_city_name);

        // SORT_BY_NAME is read only when FROM_FILTER_PAGE is non-empty; in that case it must be
        // present, because equalsIgnoreCase is called on it.
        FROM_FILTER_PAGE = getIntent().getStringExtra("FROM_FILTER_PAGE");
        SORT_BY_NAME = getIntent().getStringExtra("SORT_BY_NAME");
        // Both date handlers parse this text with the dd-MMM-yyyy pattern, so SLECTED_DATE must be
        // kept in that pattern.
        text_date.setText(Consatant.SLECTED_DATE);


        //COMMON LOGIC RELATED TO SORT AND FILTER
        if (!TextUtils.isEmpty(FROM_FILTER_PAGE)){
            // Sorts shortest trip first by converting each duration text to minutes; for example
            // "04h 45m" gives 285 and "05h 30m" gives 330, so 285 - 330 is negative and the
            // shorter bus comes first.
            if (SORT_BY_NAME.equalsIgnoreCase("Duration")) {
                Collections.sort(Filter.busListingModelArrayList, new Comparator<BusListingModel>() {
                    public int compare(BusListingModel bus1, BusListingModel bus2) {
                        return minutes(bus1.getDuration()) - minutes(bus2.getDuration());
                    }
                });

                // The sort rearranges Filter's shared list itself, so any other reader of that
                // list sees the new order too.
                adapter_buslist = new Adapter_buslist(BusListing.this, Filter.busListingModelArrayList);
                buslist_view.setAdapter(adapter_buslist);
                adapter_buslist.notifyDataSetChanged();
            }
            else if (SORT_BY_NAME.equalsIgnoreCase("Departure")) {

                // Sorts by departure clock time, earliest first; "06:30" gives 390 minutes and
                // "22:15" gives 1335, so the morning bus is listed first.
                Collections.sort(Filter.busListingModelArrayList, new Comparator<BusListingModel>() {
                    public int compare(BusListingModel bus1, BusListingModel bus2) {
                        return minutes(bus1.getDeparture_time()) - minutes(bus2.getDeparture_time());
                    }
                });

                adapter_buslist = new Adapter_buslist(BusListing.this, Filter.busListingModelArrayList);
                buslist_view.setAdapter(adapter_buslist);
                adapter_buslist.notifyDataSetChanged();
            }
            else if (SORT_BY_NAME.equalsIgnoreCase("Fare")) {

                // Sorts cheapest first; every general_ticket_rate must parse as a number, or
                // parseDouble throws NumberFormatException and the sort stops.
                Collections.sort(Filter.busListingModelArrayList, new Comparator<BusListingModel>() {
                    public int compare(BusListingModel bus1, BusListingModel bus2) {
                        return Double.compare(Double.parseDouble(bus1.getGeneral_ticket_rate()), Double.parseDouble(bus2.getGeneral_ticket_rate()));
                    }
                });

                adapter_buslist = new Adapter_buslist(BusListing.this, Filter.busListingModelArrayList);
                buslist_view.setAdapter(adapter_buslist);
                adapter_buslist.notifyDataSetChanged();
            }
            else if (SORT_BY_NAME.equalsIgnoreCase("Operator")) {

                // String.compareTo is case-sensitive and compares character codes, so a name
                // starting with a capital letter sorts before one starting with a lower-case
                // letter.
                Collections.sort(Filter.busListingModelArrayList, new Comparator<BusListingModel>() {
                    public int compare(BusListingModel bus1, BusListingModel bus2) {
                        return bus1.getBus_name().compareTo(bus2.getBus_name());
                    }
                });

                adapter_buslist = new Adapter_buslist(BusListing.this, Filter.busListingModelArrayList);
                buslist_view.setAdapter(adapter_buslist);
                adapter_buslist.notifyDataSetChanged();
            }
            else {
                // Any other sort name falls back to the unsorted home list and ignores the filter
                // page's list.
                adapter_buslist = new Adapter_buslist(BusListing.this, HomeFragment.busListingModelArrayList);
                buslist_view.setAdapter(adapter_buslist);
                adapter_buslist.notifyDataSetChanged();
            }
        } else {
            // Without the filter page extra, the list comes straight from the home screen's search
            // results.
            adapter_buslist = new Adapter_buslist(BusListing.this, HomeFragment.busListingModelArrayList);
            buslist_view.setAdapter(adapter_buslist);
            adapter_buslist.notifyDataSetChanged();
        }

        // onTouch receives each touch event, not only a finished tap; returning false leaves the
        // event unconsumed.
        back_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Filter.resetAllData();
                Consatant.ClearConstantVariables();
                finish();
                Intent intent = new Intent(BusListing.this, TabActivity.class);
                startActivity(intent);
                return false;
            }
        });

        //Open the filter page
        btn_float_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared flag is set before Filter starts, so it is already true when the
                // filter screen reads it.
                Consatant.FILTER_CLICKED = true;
                Intent i = new Intent(getApplicationContext(), Filter.class);
                startActivity(i);

            }
        });

        // This Calendar is captured by both arrow handlers; they overwrite its time with setTime
        // before each use, so the value taken here matters only for today's date below.
        Calendar cal = Calendar.getInstance();
        Integer myYear = cal.get(Calendar.YEAR);
        Integer myMonth = cal.get(Calendar.MONTH);
        Integer myDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so 1 is added; month index 0 becomes "1" in the text.
        displayDate = myDay + "/" + (myMonth + 1) + "/" + myYear;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date today;


        try {

            // SimpleDateFormat accepts one-digit day and month values when parsing, so "5/3/..."
            // still matches dd/MM/yyyy; the round trip through text drops the time of day and
            // yields local midnight.
            today = formatter.parse(displayDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            // The decrease handler compares submitDate with the shown date in this same pattern.
            submitDate = sdf.format(today);
            System.out.println("" + submitDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //-----Increase the date------
        img_inc_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Network is checked first; when it is down nothing changes and only a toast is
                // shown.
                if(cd.isNetworkAvailable()) {
                    String shownText = text_date.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    SimpleDateFormat requestFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date shownDate = null;

                    try {
                        // The shown text must parse in dd-MMM-yyyy for cal.setTime below to
                        // receive a date.
                        shownDate = sdf.parse(shownText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sp = new SimpleDateFormat("dd-MMM-yyyy");
                    cal.setTime(shownDate);
                    // Calendar carries the day over month and year ends, so the last day of a
                    // month moves to the first day of the next one.
                    cal.add(Calendar.DATE, 1);
                    // The date is formatted and parsed again so newDate is local midnight of the
                    // next day, matching how the other leg's timestamp is built from parsed text.
                    String newText = sp.format(cal.getTime());
                    Date newDate = null;

                    try {
                        newDate = sdf.parse(newText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The new timestamp goes into the slot for the leg now being browsed: the
                    // return slot on the return leg, the one-way slot otherwise.
                    if (AppConstants.RETURN_BORADING_POINT_CLICKED)
                        Consatant.TIME_IN_MILISECOND_RETURN_WAY = newDate.getTime();
                    else
                        Consatant.TIME_IN_MILISECOND_ONE_WAY = newDate.getTime();

                    // A non-zero return timestamp means a return date is set; if it is on or
                    // before the one-way date the move is refused. For example, with the journey
                    // on day D and the return on D+1, moving the journey forward makes both D+1,
                    // so the toast is shown. The timestamp above is stored before this check and
                    // stays in Consatant even when the shown date is not changed.
                    if (Consatant.TIME_IN_MILISECOND_RETURN_WAY != 0 && Consatant.TIME_IN_MILISECOND_RETURN_WAY <= Consatant.TIME_IN_MILISECOND_ONE_WAY) {

                        Toast.makeText(BusListing.this, "Return date cann't be less or equal than journey date", Toast.LENGTH_LONG).show();
                    } else {
                        // The shown text and the shared SLECTED_DATE are updated together, so the
                        // next arrow press starts from the new day.
                        text_date.setText(newText);
                        Consatant.SLECTED_DATE = newText;
                        // The request uses two-digit months (dd-MM-yyyy) while the screen shows
                        // short month names (dd-MMM-yyyy).
                        final_date = requestFormat.format(newDate);
                        // EEE gives the short weekday name in the default locale;
                        // HomeFragment.dayIndex turns it into the travelDayId value sent with the
                        // request.
                        SimpleDateFormat form_day = new SimpleDateFormat("EEE");
                        String format_day_index = form_day.format(newDate);
                        int dayIndex = HomeFragment.dayIndex(format_day_index);
                        JSONObject object = null;
                        try {
                            // The request body carries the two location values from Consatant, the
                            // new date and its day id.
                            object = new JSONObject();
                            object.put("From_location", Consatant.FROM_LOCATION);
                            object.put("to_location", Consatant.TO_LOCATION);
                            object.put("date",final_date);
                            object.put("travelDayId",dayIndex);
                            // Keeps the leg's date and day id in step with the request that is
                            // about to be sent.
                            if (AppConstants.RETURN_BORADING_POINT_CLICKED)
                                Consatant.RETURN_JOURNEY_DATE = final_date;
                            else
                                Consatant.DATE = final_date;
                            // TRAVEL_DAY_ID is updated even when the request later fails, so it
                            // always follows the date last requested.
                            Consatant.TRAVEL_DAY_ID=dayIndex;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The connection is checked again just before the request is sent.
                        if ((cd.isNetworkAvailable()))
                            new GetBusListAPI(object).execute();
                        else {
                            Toast.makeText(BusListing.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    Toast.makeText(BusListing.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
                }


            }
        });

        //-----Decrease the date------
       img_dec_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same network gate as the forward arrow.
                if(cd.isNetworkAvailable()) {
                String shownText = text_date.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

                SimpleDateFormat requestFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date shownDate = null;

                try {
                    // As with the forward arrow, the shown text must be in dd-MMM-yyyy for the
                    // steps below.
                    shownDate = sdf.parse(shownText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sp = new SimpleDateFormat("dd-MMM-yyyy");
                cal.setTime(shownDate);
                // Steps back one day; shownDate came from parsed text, so newDate is already local
                // midnight and needs no second parse here.
                cal.add(Calendar.DATE, -1);
                Date newDate = cal.getTime();

                String newText = sp.format(cal.getTime());
                if (AppConstants.RETURN_BORADING_POINT_CLICKED)
                    Consatant.TIME_IN_MILISECOND_RETURN_WAY = newDate.getTime();
                else
                    Consatant.TIME_IN_MILISECOND_ONE_WAY = newDate.getTime();

                // Same return-versus-journey check as the forward arrow; for example, moving the
                // return date back onto the journey date is refused.
                if (Consatant.TIME_IN_MILISECOND_RETURN_WAY != 0 && Consatant.TIME_IN_MILISECOND_RETURN_WAY <= Consatant.TIME_IN_MILISECOND_ONE_WAY){
                    Toast.makeText(BusListing.this, "Return date cann't be less or equal than journey date", Toast.LENGTH_LONG).show();
                }
                else {
                    // Do not go back past today's date
                    if(submitDate.compareTo(sp.format(shownDate))==0){
                        // When the shown day is already today, the text is reset to today and no
                        // request is sent, so the list never moves before today. Both sides use
                        // the dd-MMM-yyyy pattern, so plain string equality is enough.
                        text_date.setText(submitDate);
                        Consatant.SLECTED_DATE=submitDate;

                    }
                    else {
                        // Otherwise the previous day becomes the shown and shared date before the
                        // request is built.
                        Consatant.SLECTED_DATE=newText;
                        text_date.setText(newText);

                        Date requestDate = null;

                        try {
                            // Parsing the text just set gives the same day as newDate, in local
                            // midnight time.
                            requestDate = sdf.parse(text_date.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The request date goes out as dd-MM-yyyy, matching the forward arrow.
                        final_date = requestFormat.format(requestDate);
                        SimpleDateFormat form_day = new SimpleDateFormat("EEE");
                        String format_day_index = form_day.format(requestDate);
                        // The weekday id is taken from the same parsed date, so date and
                        // travelDayId always describe the same day.
                        int dayIndex = HomeFragment.dayIndex(format_day_index);
                        JSONObject object = null;
                        try {
                            object = new JSONObject();
                            object.put("From_location", Consatant.FROM_LOCATION);
                            object.put("to_location", Consatant.TO_LOCATION);
                            object.put("date", final_date);
                            object.put("travelDayId", dayIndex);
                            // Only the date of the leg being browsed is overwritten; the other
                            // leg's date stays as it was.
                            if (AppConstants.RETURN_BORADING_POINT_CLICKED)
                                Consatant.RETURN_JOURNEY_DATE = final_date;
                            else
                                Consatant.DATE = final_date;
                            Consatant.TRAVEL_DAY_ID=dayIndex;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The request is sent only if the connection is still up.
                        if ((cd.isNetworkAvailable()))
                            new GetBusListAPI(object).execute();
                        else {
                            Toast.makeText(BusListing.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }


            }
            else {
                Toast.makeText(BusListing.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
            }
            }
        });

        }

    /** Minutes in a time or duration text such as "06:30" or "05h 30m". */
    static int minutes(String time) {
        // Each run of non-digits becomes a space, so "05h 30m" becomes "05 30" and splits into
        // ["05","30"] (330 minutes), and "06:30" gives 390. A single number such as "45" is read
        // as hours, giving 2700.
        String[] parts = time.replaceAll("[^0-9]+", " ").trim().split(" ");
        // Text with no digits leaves one empty part, so parseInt throws NumberFormatException;
        // null text throws before that. Any third number is ignored.
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper applies its custom fonts to views inflated through this context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        // Shared search state is cleared before TabActivity starts, so the tabs open without the
        // old route and dates.
        Consatant.ClearConstantVariables();
        finish();
        Filter.resetAllData();
        Intent intent = new Intent(BusListing.this, TabActivity.class);
        startActivity(intent);
        // super.onBackPressed also finishes the activity, which finish() above has already asked
        // for.
        super.onBackPressed();
    }
    /**
     * Resets the AppConstants journey flags to one-way mode and sets the Consatant city labels
     * back to "Enter City" with the date fields emptied.
     */
    public void ClearConstantVariables(){
        AppConstants.RETURN_JOURNEY_CLEICKED=false;
        AppConstants.RETURN_BORADING_POINT_CLICKED=false;
        AppConstants.isOneWayJourneyClicked =true;
        AppConstants.isReturnJourneyClicked=false;
        AppConstants.OnlyOneWayJourneyClicked=false;
        AppConstants.RETURN_JOURNEY_CLEICKED=false;
        AppConstants.TO_LOCATION_NAME="";
        AppConstants.FROM_LOCATION_NAME="";
        Consatant.selected_from_city_name="Enter City";
        Consatant.selected_to_city_name="Enter City";
        Consatant.TEXT_DATE="";
        Consatant.TEXT_WEEK="";
        Consatant.TEXT_MONTH="";
        Consatant.DAY_INDEX=0;


    }

    /**
     * The request body is passed into the constructor and execute() is called with no arguments.
     * onPreExecute shows a modal dialog, doInBackground posts to the getBuses endpoint and parses
     * the reply, and onPostExecute dismisses the dialog and shows the result.
     */
    private class GetBusListAPI extends AsyncTask<String, Void, Boolean> {
        /**
         * json is the parsed reply; str_json is the raw reply text, set to null by any exception
         * in doInBackground to mark failure for onPostExecute.
         */
        JSONObject json = null;
        ProgressDialog dialog;
        String busListURL = ApiConfigs.API_BASE_URL + "getBuses";
        String code, message, status, opt, str_json;
        JSONObject jsonObject;

        public GetBusListAPI(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(BusListing.this, "", "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                if (dialog != null)
                    dialog.dismiss();

                // A null str_json means the request gave no body or one that could not be read,
                // which is reported as a network error.
                if (str_json != null) {
                    // Because any exception in doInBackground nulls str_json, a non-null str_json
                    // means json was parsed, so json is non-null here. status is set only when the
                    // reply has a status key.
                    if (json.has("status") && status.equalsIgnoreCase("OK")) {
                        // Both branches bind the new list; the empty branch also sets an empty
                        // view and shows a "No Results Found" toast.
                        if (busListingModelArrayList.size() > 0) {
                            adapter_buslist = new Adapter_buslist(BusListing.this, busListingModelArrayList);
                            buslist_view.setAdapter(adapter_buslist);
                            adapter_buslist.notifyDataSetChanged();
                        } else {
                            adapter_buslist = new Adapter_buslist(BusListing.this, busListingModelArrayList);
                            buslist_view.setAdapter(adapter_buslist);
                            adapter_buslist.notifyDataSetChanged();
                            buslist_view.setEmptyView(findViewById(R.layout.empty_view));
                            Toast.makeText(BusListing.this, "No Results Found", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Any status other than OK, or a reply with no status key, shows the
                        // server's status_message.
                        Toast.makeText(BusListing.this, message, Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(BusListing.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public Boolean doInBackground(String... params) {

            try {
                // The reply text is kept in str_json, which onPostExecute checks before reading
                // json.
                str_json = new Jsonparsewithobject().postData(busListURL,jsonObject);
                json = new JSONObject(str_json);
                if (json != null && json.has("status")) {
                    status = json.getString("status");
                    // When status is present, status_message must be too; if it is missing,
                    // getString throws, str_json becomes null and the network error toast is
                    // shown.
                    message = json.getString("status_message");

                    if (status.equalsIgnoreCase("OK")) {

                        // The static list is replaced only on an OK status; on any other reply the
                        // earlier list stays in place.
                        busListingModelArrayList = new ArrayList<BusListingModel>();
                        JSONArray jArray_buses = json.getJSONArray("buses");
                        for (int j = 0; j < jArray_buses.length(); j++) {
                            busListingModel = new BusListingModel();
                            ArrayList<String> array_List_Pickup = new ArrayList<>();
                            ArrayList<String> array_List_drop = new ArrayList<>();

                            JSONObject json_bus = jArray_buses.getJSONObject(j);

                            // getString throws on any missing key, so one incomplete bus stops the
                            // whole parse. The list keeps the buses already added, but str_json is
                            // nulled and the network error toast is shown.
                            String bus_id = json_bus.getString("id");
                            String bus_name = json_bus.getString("bus_name");
                            String sleeper_available = json_bus.getString("sleeper_available");
                            String general_ticket_rate = json_bus.getString("general_ticket_rate");
                            String total_seats = json_bus.getString("total_seats");
                            String arrival_time = json_bus.getString("arrival_time");
                            String departure_time = json_bus.getString("departure_time");
                            String duration = json_bus.getString("duration");
                            String overall_rating = json_bus.getString("overall_rating");
                            String bus_type_id = json_bus.getString("bus_type_id");
                            String total_reviews = json_bus.getString("total_reviews");

                            busListingModel.setBus_id(bus_id);
                            busListingModel.setBus_name(bus_name);
                            busListingModel.setSleeper_available(sleeper_available);
                            busListingModel.setGeneral_ticket_rate(general_ticket_rate);
                            busListingModel.setTotal_seats(total_seats);
                            busListingModel.setArrival_time(arrival_time);
                            busListingModel.setDeparture_time(departure_time);
                            busListingModel.setDuration(duration);
                            busListingModel.setOverall_rating(overall_rating);
                            busListingModel.setBus_type_id(bus_type_id);
                            busListingModel.setTotal_reviews(total_reviews);
                            busListingModel.setDeoj(json_bus.getString("deoj"));
                            busListingModel.setPartial_journey(json_bus.getString("partial_journey"));

                            // Seat layout and city come from nested objects inside each bus entry.
                            JSONObject seat_archi = json_bus.getJSONObject("seat_architecture");
                            String seat_arch_id = seat_archi.getString("id");
                            String seat_arch_type = seat_archi.getString("seat_type");

                            busListingModel.setSeat_arch_id(seat_arch_id);
                            busListingModel.setSeat_arch_type(seat_arch_type);

                            JSONObject jobject_city = json_bus.getJSONObject("city");
                            String city_id = jobject_city.getString("id");
                            String city_name = jobject_city.getString("name");

                            busListingModel.setCity_id(city_id);
                            busListingModel.setCity_name(city_name);

                            JSONObject jobject_bus_stops = json_bus.getJSONObject("bus_stops");

                            {

                                JSONArray jarray_pickups = jobject_bus_stops.getJSONArray("pickups");
                                for (int q = 0; q < jarray_pickups.length(); q++) {

                                    JSONObject json_pickups = jarray_pickups.getJSONObject(q);
                                    String bus_stops_place = json_pickups.getString("place");
                                    String bus_stops_time = json_pickups.getString("time");

                                    // Pickups are stored flat as place and time pairs: two stops
                                    // give [placeA, timeA, placeB, timeB], with places at even
                                    // indexes and times at odd ones.
                                    array_List_Pickup.add(bus_stops_place);
                                    array_List_Pickup.add(bus_stops_time);

                                    // The same list object is set again on each pass; when the
                                    // pickups array is empty the setter is never called.
                                    busListingModel.setBus_stops_pickup_list(array_List_Pickup);
                                }

                                JSONArray jarray_drops = jobject_bus_stops.getJSONArray("drops");
                                for (int p = 0; p < jarray_drops.length(); p++) {
                                    JSONObject json_drop = jarray_drops.getJSONObject(p);
                                    String drops_place = json_drop.getString("place");
                                    String drops_time = json_drop.getString("time");

                                    // Drops use the same flat place-then-time layout as the
                                    // pickups.
                                    array_List_drop.add(drops_place);
                                    array_List_drop.add(drops_time);

                                    busListingModel.setDrops_list(array_List_drop);

                                }


                            }

                            // Filters come from the top-level reply, not from the bus, so the same
                            // values are read again and stored through db.insertFilterDetail once
                            // per bus. An empty buses array stores nothing.
                            JSONObject jobject_filters=json.getJSONObject("filters");
                            JSONObject jobject_operators=jobject_filters.getJSONObject("operators");
                            JSONObject jobject_bus_types=jobject_filters.getJSONObject("bus_types");
                            JSONObject jobject_amenities=jobject_filters.getJSONObject("amenities");
                            JSONObject jobject_pickups=jobject_filters.getJSONObject("pickups");
                            JSONObject jobject_drops=jobject_filters.getJSONObject("drops");
                            JSONObject jobject_ratings=jobject_filters.getJSONObject(  "ratings");

                            // Builds a map from bus type id to name out of the keys and values of
                            // filters.bus_types.
                            Iterator<String> busTypekeys=jobject_bus_types.keys();
                            HashMap<String,String> busTypeHashMap=new HashMap<String, String>();
                            while (busTypekeys.hasNext()){
                                String key=busTypekeys.next();
                                String  value=jobject_bus_types.getString(key);
                                busTypeHashMap.put(key,value);
                            }
                            // If this bus's type id is not in the map, the lookup returns null and
                            // string concatenation writes "null" into the label.
                            String bus_type=busTypeHashMap.get(bus_type_id);
                            String sleeper="Non Sleeper";
                            // Only the text "true", in any case, counts as a sleeper; any other
                            // value gives "Non Sleeper".
                            if(sleeper_available.equalsIgnoreCase("true"))
                                 sleeper="Sleeper";
                            // With type name T and seat type S, a sleeper bus gets the label "T
                            // Sleeper (S)".
                            String bus_type_label=bus_type+" "+sleeper+" ("+seat_arch_type+")";
                            busListingModel.setBus_type(bus_type_label);

                            db.insertFilterDetail(jobject_operators.toString(), jobject_bus_types.toString(), jobject_amenities.toString(),
                                    jobject_pickups.toString(), jobject_drops.toString(), jobject_ratings.toString());

                            // The bus is added only after every field above has been read without
                            // error.
                            busListingModelArrayList.add(busListingModel);


                        }

                    }
                } else {
                    // A reply with no status key still needs status_message; if it is missing, the
                    // exception nulls str_json.
                    message = json.getString("status_message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                str_json = null;
            } catch (Exception e) {
                e.printStackTrace();
                str_json = null;
            }

            // The return value is not used; onPostExecute decides the outcome from str_json, json
            // and status.
            return null;
        }

    }
}

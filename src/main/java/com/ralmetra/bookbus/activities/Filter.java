/*
 * Lets the user pick a sort order and bus filters, posts them to the filterBus endpoint, and opens
 * BusListing with the buses that come back. Option lists for the pickers come from DbHelper as
 * stored JSON objects, which the get* methods turn into string arrays passed to
 * LocationAndTravels. Operator, pickup, drop and amenity choices are read from shared AppConstants
 * lists and flags, while AC, seat type and rating choices are held in this class. The Apply
 * handler merges both into one JSON body for the FilterBusAPI task, which fills the static
 * busListingModelArrayList and stores the returned filter objects through DbHelper. Selection
 * flags are static, so they are shared by every Filter instance, and resetAllData clears them
 * together with the AppConstants state.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Filter extends AppCompatActivity {

    LinearLayout layout_amenities_lay;
    Button btn_duration,btn_departure,btn_fare;
    LinearLayout layout_travels,layout_boardingpoint,layout_droppingpoint;
    ImageView img_back;
    String[] category_one={"One","Two","Three","Four","Five","Six"};
    String[] category_two={"One","Two","Three","Four","Five","Six","Seven","Eight","One","Two","Three","Four","Five"};
    String[] category_three={"One","Two","Three","Four","Five"};
    static CheckBox checkBox_ac,checkBox_nonac,checkbox_seater,checkbox_sleeper,checkBox_bosrate;
    Button btn_ac,btn_nonac;
    Button btn_sleeper,btn_non_sleeper;
    Button btn_offer,btn_on_time,btn_high_rate;

    /**
     * Static, so these survive this activity instance. holdView turns them back into the string
     * fields and sort name, and resetAllData sets them all to false.
     */
    static boolean isDurationClicked,isDepratureClicked,isFareClicked,isOperatorClicked;
    /**
     * The AC, non-AC, seater and sleeper listeners each clear the other three flags, so at most
     * one of these four is true after any tap; isHighRatedBusClicked follows the rating key in
     * ratings_ID_array.
     */
    static boolean isNonAcClicked,isAcClicked,isSeaterClicked,isSleeperClicked,isHighRatedBusClicked;

    DbHelper db;
    /**
     * Replaced with a new list by FilterBusAPI when a response has status OK. Being public static,
     * it stays reachable after this activity finishes.
     */
    public static ArrayList<BusListingModel> busListingModelArrayList;
 BusListingModel busListingModel;
    /**
     * Scratch list shared by all six get* loaders; each call overwrites it, so it only reflects
     * the last load.
     */
    ArrayList<String> allKeys;
    /**
     * Names taken from the stored filter JSON in the order names() returns; operator_str,
     * pickups_str, drops_str and amenities_str are sent as the BUNDLE extra when the matching
     * picker opens.
     */
    String[]bus_type_str,operator_str,amenities_str,pickups_str,drops_str,amenities_id_str,ratings_str;
    String []amenitiesVal;
    String [] amenities_array;
    /**
     * Bus type keys, index-aligned with bus_type_str and rebuilt by getBusTYPE.
     */
    ArrayList<String> bustype_keys_array;
    ArrayList<String>bus_type_ID_array=new ArrayList<>();
    /**
     * ratings_array holds the rating keys loaded by getRating, index-aligned with ratings_str.
     * ratings_ID_array holds the keys chosen on this screen and is the only source of the
     * request's ratings array.
     */
    ArrayList<String>ratings_array,ratings_ID_array=new ArrayList<>();
    /**
     * Sent to BusListing as SORT_BY_NAME; starts as Duration to match the button highlighted in
     * onCreate.
     */
    String sort_type_name="Duration";
    /**
     * A value equal to "checked" ignoring case means selected and null means not. The sleeper
     * listener writes "Checked" and the others "checked", which the Apply handler treats the same
     * because it compares with equalsIgnoreCase.
     */
    String seat_type_seater=null;
    String seat_type_sleeper=null;
    String bus_type_ac=null;
    String bus_type_nonac=null;
    TextView ac_filter,non_ac_filter;
    ImageView btn_Apply,btn_Reset;
    TextView apply_txt;
    ConnectDetector cd;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        AboutUs.setFontForPage();
        getSupportActionBar().hide();
        // init must run right after setContentView, because it looks up the views that every
        // listener below captures.
        init();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        StatusBarUtils.changeStatusBarColor(this);
        // db is created after init; the picker listeners and the getBusTYPE and getRating calls at
        // the end of onCreate all read from it.
        db=new DbHelper(this);
        cd=new ConnectDetector(this);
        // duration is the default sort selection

        btn_duration.setBackgroundColor(Color.parseColor("#555555"));
        btn_duration.setTextColor(Color.parseColor("#ffffff"));

        btn_departure.setBackgroundColor(Color.parseColor("#ffffff"));
        btn_departure.setTextColor(Color.parseColor("#939393"));

        btn_fare.setBackgroundColor(Color.parseColor("#ffffff"));
        btn_fare.setTextColor(Color.parseColor("#939393"));

        // click listener for choose duration

        btn_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sort button makes Apply clickable again, records the sort name later sent
                // to BusListing, sets its own static flag and clears the other three, then
                // highlights itself and greys the other two.
                btn_Apply.setClickable(true);
                sort_type_name="Duration";
                isDurationClicked=true;
                isDepratureClicked=false;
                isFareClicked=false;
                isOperatorClicked=false;


               handleUserSelection(isDurationClicked,isDepratureClicked,isFareClicked,isOperatorClicked);
                btn_duration.setBackgroundColor(Color.parseColor("#555555"));
                btn_duration.setTextColor(Color.parseColor("#ffffff"));

                btn_departure.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_departure.setTextColor(Color.parseColor("#939393"));

                btn_fare.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_fare.setTextColor(Color.parseColor("#939393"));

            }
        });

        // onclick listener for choose departure

        btn_departure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_Apply.setClickable(true);
                sort_type_name="Departure";
                isDepratureClicked=true;
                isDurationClicked=false;
                isFareClicked=false;
                isOperatorClicked=false;
                handleUserSelection(isDepratureClicked,isFareClicked,isOperatorClicked,isDurationClicked);

                btn_departure.setBackgroundColor(Color.parseColor("#555555"));
                btn_departure.setTextColor(Color.parseColor("#ffffff"));

                btn_duration.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_duration.setTextColor(Color.parseColor("#939393"));

                btn_fare.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_fare.setTextColor(Color.parseColor("#939393"));
            }
        });

        // onclick listener for choose fare

        btn_fare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_Apply.setClickable(true);
                sort_type_name="Fare";
                isFareClicked=true;
                isDurationClicked=false;
                isDepratureClicked=false;
                isOperatorClicked=false;
                handleUserSelection(isFareClicked,isOperatorClicked,isDurationClicked,isDepratureClicked);
                btn_fare.setBackgroundColor(Color.parseColor("#555555"));
                btn_fare.setTextColor(Color.parseColor("#ffffff"));

                btn_duration.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_duration.setTextColor(Color.parseColor("#939393"));

                btn_departure.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_departure.setTextColor(Color.parseColor("#939393"));
            }
        });

   /*onclick listener for choose operator  */

       layout_travels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches load operator names with getOperator and open the picker with
                // STATUS "operator"; neither branch removes any stored preference.
                if (Consatant.FILTER_CLICKED){
                    getOperator();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",operator_str);
                    intent.putExtra("STATUS","operator");
                    startActivity(intent);
                }else {
                    getOperator();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",operator_str);
                    intent.putExtra("STATUS","operator");
                    startActivity(intent);

                }

            }
        });

        /*onclick listener for choose boarding point   */

       layout_boardingpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When FILTER_CLICKED is set, the saved filter selections are wiped before the
                // picker opens, and the travels picker is the only one that skips this.
                if (Consatant.FILTER_CLICKED) {


                    // The preference keys are removed on a fresh editor and written with apply(),
                    // which does not block. getPickups reads the database, not these keys, so it
                    // does not depend on the write finishing.
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("operator").remove("pickups").remove("drops").remove("amenities").remove("Amenities_ID");
                    editor.apply();
                    getPickups();
                    Intent intent = new Intent(Filter.this, LocationAndTravels.class);
                    intent.putExtra("BUNDLE", pickups_str);
                    intent.putExtra("STATUS", "pickups");
                    startActivity(intent);
                }else{
                    // Without FILTER_CLICKED the saved preference keys are left untouched and only
                    // the pickup names are reloaded.
                    getPickups();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",pickups_str);
                    intent.putExtra("STATUS","pickups");
                    startActivity(intent);
                }
            }
        });

       /*onclick listener for choose dropping point  */

       layout_droppingpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Consatant.FILTER_CLICKED){

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("operator").remove("pickups").remove("drops").remove("amenities").remove("Amenities_ID");
                    editor.apply();

                    // getDrop fills drops_str from the last drops row. With an empty table the
                    // array is not reassigned, so whatever it held before, null before any load,
                    // is sent.
                    getDrop();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",drops_str);
                    intent.putExtra("STATUS","drops");
                    startActivity(intent);



                }else {
                    getDrop();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",drops_str);
                    intent.putExtra("STATUS","drops");
                    startActivity(intent);

                }


            }
        });


        /*onclick listener for choose amenities  */

       layout_amenities_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Consatant.FILTER_CLICKED){


                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("operator").remove("pickups").remove("drops").remove("amenities").remove("Amenities_ID");
                    editor.apply();
                    // The amenities picker gets three arrays from getAmenities in the same index
                    // order: names in BUNDLE, keys in AMENITIES_ID and the values again in
                    // AMENITIES_VAL.
                    getAmenities();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",amenities_str);
                    intent.putExtra("AMENITIES_ID",amenities_array);
                    intent.putExtra("AMENITIES_VAL",amenitiesVal);
                    intent.putExtra("STATUS","amenities");
                    startActivity(intent);

                }else {
                    getAmenities();
                    Intent intent=new Intent(Filter.this,LocationAndTravels.class);
                    intent.putExtra("BUNDLE",amenities_str);
                    intent.putExtra("AMENITIES_ID",amenities_array);
                    intent.putExtra("AMENITIES_VAL",amenitiesVal);
                    intent.putExtra("STATUS","amenities");
                    startActivity(intent);

                }

            }
        });

        // Only the filter keys are removed from the default preferences, which also hold the login.
        // After that, resetAllData and holdView run in that order.
        btn_Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("operator").remove("pickups").remove("drops").remove("amenities").remove("Amenities_ID");
                editor.apply();
                // resetAllData clears the static flags first, so holdView then nulls the four type
                // strings and falls back to highlighting Duration with sort_type_name set to
                // Duration.
                resetAllData();
                holdView();
                // ratings_ID_array is an instance list that the static resetAllData cannot reach,
                // so it is cleared here before the seven option buttons are drawn unselected.
                ratings_ID_array.clear();
                for (Button b : new Button[]{btn_ac,btn_nonac,btn_sleeper,btn_non_sleeper,btn_offer,btn_on_time,btn_high_rate}) {
                    b.setBackgroundColor(Color.parseColor("#ffffff"));
                    b.setTextColor(Color.parseColor("#939393"));
                }

            }
        });

        // Builds the request body from the shared AppConstants selections and this screen's
        // choices, then starts FilterBusAPI. btn_Apply is made non-clickable first; only a sort
        // tap, or a response with status OK, makes it clickable again.
        apply_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_Apply.setClickable(false);
                ArrayList<String>optr;
                ArrayList<String>boarding_point;
                ArrayList<String>dropping_point;
                ArrayList<String>amenities_point;

                optr=new ArrayList<>();
                boarding_point=new ArrayList<>();
                dropping_point=new ArrayList<>();
                amenities_point=new ArrayList<>();

                // Without a connection nothing is sent and only a toast is shown.
                if(cd.isNetworkAvailable()) {
                    // Each shared list is copied only when its AppConstants flag is set, so a list
                    // left filled while its flag is false adds nothing to the request.
                    if(AppConstants.isTravelsChecked){
                        for (int i = 0; i < AppConstants.travel_point_array.size(); i++) {
                            optr.add(AppConstants.travel_point_array.get(i));
                        }
                    }

                    if(AppConstants.isPickupPointChecked) {
                        for (int i = 0; i < AppConstants.pick_up_point_array.size(); i++) {
                            boarding_point.add(AppConstants.pick_up_point_array.get(i));
                        }
                    }
                    if(AppConstants.isDroppingPointChecked) {
                        for (int i = 0; i < AppConstants.drop_point_array.size(); i++) {
                            dropping_point.add(AppConstants.drop_point_array.get(i));
                        }
                    }
                    if(AppConstants.isAmenitiesChecked) {
                        for (int i = 0; i < AppConstants.amenies_array.size(); i++) {
                            amenities_point.add(AppConstants.amenies_array.get(i));
                        }
                    }
                    // Every key is always sent, as an empty array when nothing is chosen. With
                    // only AC and high rated chosen, bus_type is ["1"], ratings holds the first
                    // rating key, and operator, amenities, boardings, droppings and sitting_type
                    // are empty.
                    JSONObject jsonObject=new JSONObject();
                    JSONArray optr_array=new JSONArray();
                    JSONArray amenities_array=new JSONArray();
                    JSONArray bus_type_array=new JSONArray();
                    JSONArray pickup_array=new JSONArray();
                    JSONArray drops_array=new JSONArray();
                    JSONArray ratings_array=new JSONArray();
                    JSONArray sitting_type_array=new JSONArray();
                    try {
                        for (int i =0;i<optr.size();i++){
                            optr_array.put(optr.get(i));
                        }
                        for (int i =0;i<amenities_point.size();i++){
                            amenities_array.put(amenities_point.get(i));
                        }
                        for (int i =0;i<boarding_point.size();i++){
                            pickup_array.put(boarding_point.get(i));
                        }
                        for (int i =0;i<dropping_point.size();i++){
                            drops_array.put(dropping_point.get(i));
                        }
                        for (int i =0;i<ratings_ID_array.size();i++){
                            ratings_array.put(ratings_ID_array.get(i));
                        }
                        // Sleeper maps to sitting_type "1" and seater to "0"; AC maps to bus_type
                        // "1" and non-AC to "2". Because the type buttons clear each other, at
                        // most one of these four checks adds a value.
                        if(!TextUtils.isEmpty(seat_type_sleeper)){
                            if (seat_type_sleeper.equalsIgnoreCase("Checked")){
                                sitting_type_array.put("1");
                            }
                        }
                        if(!TextUtils.isEmpty(seat_type_seater)){
                            if (seat_type_seater.equalsIgnoreCase("Checked")){
                                sitting_type_array.put("0");
                            }
                        }
                        if(!TextUtils.isEmpty(bus_type_ac)){
                            if(bus_type_ac.equalsIgnoreCase("Checked")){
                                bus_type_array.put("1");
                            }
                        }
                        if(!TextUtils.isEmpty(bus_type_nonac)){
                            if(bus_type_nonac.equalsIgnoreCase("Checked")){
                                bus_type_array.put("2");
                            }
                        }

                        jsonObject.put("operator",optr_array);
                        jsonObject.put("bus_type",bus_type_array);
                        jsonObject.put("amenities",amenities_array);
                        jsonObject.put("boardings",pickup_array);
                        jsonObject.put("droppings",drops_array);
                        jsonObject.put("ratings",ratings_array);
                        jsonObject.put("sitting_type",sitting_type_array);
                        // The route, date and travel day come from the global Consatant values,
                        // not from this screen; the return leg has its own date.
                        jsonObject.put("From_location",Consatant.FROM_LOCATION);
                        jsonObject.put("to_location",Consatant.TO_LOCATION);
                        jsonObject.put("date", AppConstants.RETURN_BORADING_POINT_CLICKED ? Consatant.RETURN_JOURNEY_DATE : Consatant.DATE);
                        jsonObject.put("travelDayId", Consatant.TRAVEL_DAY_ID);

                        // The constructor only stores the body; the post happens in
                        // doInBackground, off the main thread.
                        new FilterBusAPI(jsonObject).execute();



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(Filter.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Onclick listener for ac,nonac,offers etc

        btn_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AC, non-AC, sleeper and seater act as one single-choice group: each listener
                // sets its own string and flag, nulls the other three pairs and repaints all four
                // buttons.
                bus_type_ac="checked";
                isAcClicked =true;
                bus_type_nonac=null;
                isNonAcClicked =false;
                isSeaterClicked=false;
                seat_type_seater=null;
                isSleeperClicked=false;
                seat_type_sleeper=null;
                btn_ac.setBackgroundColor(Color.parseColor("#555555"));
                btn_ac.setTextColor(Color.parseColor("#ffffff"));

                btn_nonac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_nonac.setTextColor(Color.parseColor("#939393"));

                btn_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_sleeper.setTextColor(Color.parseColor("#939393"));

                btn_non_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_non_sleeper.setTextColor(Color.parseColor("#939393"));
            }
        });

        btn_nonac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bus_type_nonac="checked";
                isNonAcClicked =true;
                bus_type_ac=null;
                isAcClicked =false;
                isSeaterClicked=false;
                seat_type_seater=null;
                isSleeperClicked=false;
                seat_type_sleeper=null;
                btn_nonac.setBackgroundColor(Color.parseColor("#555555"));
                btn_nonac.setTextColor(Color.parseColor("#ffffff"));
                btn_ac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_ac.setTextColor(Color.parseColor("#939393"));

                btn_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_sleeper.setTextColor(Color.parseColor("#939393"));

                btn_non_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_non_sleeper.setTextColor(Color.parseColor("#939393"));

            }
        });
        btn_sleeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written with a capital C, as holdView also does for the sleeper string; the
                // Apply handler's equalsIgnoreCase makes it equal to "checked".
                seat_type_sleeper="Checked";
                isSleeperClicked =true;
                bus_type_ac=null;
                isAcClicked =false;
                isSeaterClicked=false;
                seat_type_seater=null;
                bus_type_nonac=null;
                isNonAcClicked =false;



                btn_sleeper.setBackgroundColor(Color.parseColor("#555555"));
                btn_sleeper.setTextColor(Color.parseColor("#ffffff"));

                btn_nonac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_nonac.setTextColor(Color.parseColor("#939393"));
                btn_ac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_ac.setTextColor(Color.parseColor("#939393"));
                btn_non_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_non_sleeper.setTextColor(Color.parseColor("#939393"));

            }
        });

        btn_non_sleeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btn_non_sleeper is the seater choice and sets seat_type_seater, which the Apply
                // handler sends as sitting_type "0".
                seat_type_seater="checked";
                isSeaterClicked=true;
                bus_type_ac=null;
                isAcClicked =false;
                bus_type_nonac=null;
                isNonAcClicked =false;
                isSleeperClicked=false;
                seat_type_sleeper=null;

                btn_non_sleeper.setBackgroundColor(Color.parseColor("#555555"));
                btn_non_sleeper.setTextColor(Color.parseColor("#ffffff"));

                btn_sleeper.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_sleeper.setTextColor(Color.parseColor("#939393"));
                btn_nonac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_nonac.setTextColor(Color.parseColor("#939393"));
                btn_ac.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_ac.setTextColor(Color.parseColor("#939393"));

            }
        });

        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offer and on-time only drop the high-rated key, index 0 of ratings_array, from
                // the request and repaint; they add no key of their own. remove(Object) removes a
                // single occurrence, which is enough because high rated adds the key at most once.
                if(ratings_ID_array!=null) {
                    isHighRatedBusClicked = false;
                    if (ratings_ID_array.size()!=0){
                    ratings_ID_array.remove(ratings_array.get(0));
                    }

                }

                btn_offer.setBackgroundColor(Color.parseColor("#555555"));
                btn_offer.setTextColor(Color.parseColor("#ffffff"));

                btn_on_time.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_on_time.setTextColor(Color.parseColor("#939393"));

                btn_high_rate.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_high_rate.setTextColor(Color.parseColor("#939393"));

            }
        });
        btn_on_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ratings_ID_array!=null) {
                    isHighRatedBusClicked = false;
                    if (ratings_ID_array.size()!=0){
                        ratings_ID_array.remove(ratings_array.get(0));
                    }

                }

                btn_offer.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_offer.setTextColor(Color.parseColor("#939393"));

                btn_on_time.setBackgroundColor(Color.parseColor("#555555"));
                btn_on_time.setTextColor(Color.parseColor("#ffffff"));

                btn_high_rate.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_high_rate.setTextColor(Color.parseColor("#939393"));

            }
        });

        btn_high_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The three rating buttons are painted as a single choice, but only high rated
                // puts anything into the request.
                btn_offer.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_offer.setTextColor(Color.parseColor("#939393"));

                btn_on_time.setBackgroundColor(Color.parseColor("#ffffff"));
                btn_on_time.setTextColor(Color.parseColor("#939393"));

                btn_high_rate.setBackgroundColor(Color.parseColor("#555555"));
                btn_high_rate.setTextColor(Color.parseColor("#ffffff"));
                if(ratings_ID_array!=null && !ratings_array.isEmpty() && !ratings_ID_array.contains(ratings_array.get(0))) {
                    // This adds the first key loaded by getRating and relies on getRating having
                    // found a row. It is added once, so one offer or on-time click removes it.
                    ratings_ID_array.add(ratings_array.get(0));
                    isHighRatedBusClicked = true;
                    }
            }
        });

        // Bus types and rating keys are loaded once when the screen is created; ratings_array must
        // be filled here before high rated can add a key.
        getBusTYPE();
        getRating();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets the Calligraphy library
        // apply its configured fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * JSONObject.names() returns null for an empty object, so a stored "{}" gives no keys.
     */
    public ArrayList<String> getKeys(JSONArray jsonArray){
        // Copies each element's toString into a list. A null array stops the loop at once and
        // yields an empty list; names() of {"3":"AC"} gives ["3"]. On a JSONException the items
        // copied so far are returned.
        ArrayList<String> strings=new ArrayList<String>();
        try {
            for(int i =0;jsonArray!=null && i<jsonArray.length();i++){
                strings.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }
   /**
    * Binds the views by id and wires only the back arrow; onCreate sets every other listener after
    * this returns, so the lookups must already be done.
    */
   public void init(){
       btn_duration=(Button)findViewById(R.id.btn_duration);
       btn_departure=(Button)findViewById(R.id.btn_departure);
       btn_fare=(Button)findViewById(R.id.btn_fare);
       btn_Reset=(ImageView) findViewById(R.id.btn_Reset);
       btn_Apply=(ImageView)findViewById(R.id.btn_Apply);
       apply_txt=(TextView)findViewById(R.id.apply_txt);
       layout_travels=(LinearLayout)findViewById(R.id.travels_layout);
       layout_boardingpoint=(LinearLayout)findViewById(R.id.boardingpoint_layout);
     layout_droppingpoint=(LinearLayout)findViewById(R.id.droppingpoint_layout);
       layout_droppingpoint.setVisibility(View.VISIBLE);
       layout_amenities_lay=(LinearLayout)findViewById(R.id.amenities_lay);
       img_back=(ImageView)findViewById(R.id.back_img);
       checkBox_ac=(CheckBox)findViewById(R.id.checkBox_ac);
       btn_ac=(Button)findViewById(R.id.btn_ac);
       btn_nonac=(Button)findViewById(R.id.btn_nonac);
       btn_sleeper=(Button)findViewById(R.id.btn_sleeper);
       btn_non_sleeper=(Button)findViewById(R.id.btn_non_sleeper);
       btn_offer=(Button)findViewById(R.id.btn_offer);
       btn_on_time=(Button)findViewById(R.id.btn_on_time);
       btn_high_rate=(Button)findViewById(R.id.btn_high_rate);





       img_back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // finish() only schedules the close, so clearing FILTER_CLICKED afterwards still
               // runs; the back key does the same in onBackPressed.
               finish();
               Consatant.FILTER_CLICKED=false;

           }
       });

   }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads the bus_types column of every row and keeps only the last one, parsed as a JSON object
     * of id to name. {"1":"AC","2":"Non AC"} gives keys ["1","2"] and names ["AC","Non AC"] in the
     * order names() returns. With no rows both arrays keep their previous values. Malformed JSON
     * is printed and leaves whatever was built before the failure.
     */
    public void getBusTYPE(){

        String bustype = null;
      Cursor c=db.getBusType();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do { bustype = c.getString(c.getColumnIndex("bus_types"));

                } while (c.moveToNext());
            }


            try {
                    bustype_keys_array=new ArrayList<>();
                JSONObject jsonObject=new JSONObject(bustype);
                allKeys=getKeys(jsonObject.names());
                bus_type_str=new String[allKeys.size()];

                for(int i=0;i<allKeys.size();i++){
                    String id=allKeys.get(i).toString();
                    bustype_keys_array.add(id);
                    bus_type_str[i]=jsonObject.getString(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }



    }

    /**
     * Same pattern as getBusTYPE for the operators column, but only the names are kept, in
     * operator_str. It runs on each tap, so the picker sees the latest stored row.
     */
    public void getOperator(){
        String operator=null;
        Cursor c=db.getOperator();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do {
                    operator = c.getString(c.getColumnIndex("operators"));

                } while (c.moveToNext());
            }
            try {
                JSONObject jsonObject=new JSONObject(operator);
                allKeys=getKeys(jsonObject.names());
                operator_str=new String[allKeys.size()];
                for(int i=0;i<allKeys.size();i++){
                    String key = allKeys.get(i).toString();

                    operator_str[i]=jsonObject.getString(key);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the last amenities row as a JSON object of key to value and rebuilds four arrays of
     * equal length: keys in amenities_array and amenities_id_str, values in amenities_str and
     * amenitiesVal, all index-aligned. With no rows all four keep their previous values.
     */
    public void getAmenities(){
        String amenities=null;
        Cursor c=db.getAmentities();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do { amenities = c.getString(c.getColumnIndex("amenities"));

                } while (c.moveToNext());
            }
            try {
                JSONObject jsonObject=new JSONObject(amenities);
                allKeys=getKeys(jsonObject.names());
                amenities_str=new String[allKeys.size()];
                amenities_id_str=new String[allKeys.size()];
                amenities_array=new String[allKeys.size()];
                amenitiesVal=new String[allKeys.size()];


                for(int i=0;i<allKeys.size();i++){
                    String key = allKeys.get(i).toString();
                    amenities_array[i]=key;
                    amenities_id_str[i]=key;

                    amenities_str[i]=jsonObject.getString(key);
                    // The cast takes the raw value with get(), which assumes every amenity value
                    // is stored as a JSON string.
                    amenitiesVal[i]=(String)jsonObject.get(key);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
    /**
     * Loads pickup names from the last pickups row into pickups_str; the keys are not kept. With
     * no rows pickups_str is left as it was.
     */
    public void getPickups(){
        String pickups=null;
        Cursor c=db.getPickUP();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do { pickups = c.getString(c.getColumnIndex("pickups"));

                } while (c.moveToNext());
            }
            try {
                JSONObject jsonObject=new JSONObject(pickups);
                allKeys=getKeys(jsonObject.names());
                pickups_str=new String[allKeys.size()];
                for(int i=0;i<allKeys.size();i++){
                    String key = allKeys.get(i).toString();
                    pickups_str[i]=jsonObject.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }
    /**
     * Loads drop names from the last drops row into drops_str. A stored empty object gives a
     * zero-length array, because getKeys returns an empty list for a null names().
     */
    public void getDrop(){
        String drops=null;
        Cursor c=db.getDrops();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do { drops = c.getString(c.getColumnIndex("drops"));

                } while (c.moveToNext());
            }
            try {
                JSONObject jsonObject=new JSONObject(drops);
                allKeys=getKeys(jsonObject.names());
                drops_str=new String[allKeys.size()];
                for(int i=0;i<allKeys.size();i++){
                    String key = allKeys.get(i).toString();
                    drops_str[i]=jsonObject.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Loads rating keys into ratings_array and names into ratings_str, index-aligned.
     * ratings_array is only created once a row has been found, so with an empty table it is never
     * assigned here.
     */
    public void getRating(){
        String rating = null;
      Cursor c=db.getRating();
        if(c.getCount()!=0){
            if (c.moveToFirst()) {
                do { rating = c.getString(c.getColumnIndex("ratings"));

                } while (c.moveToNext());
            }
            try {
                ratings_array=new ArrayList<>();
                JSONObject jsonObject=new JSONObject(rating);
                allKeys=getKeys(jsonObject.names());
                ratings_str=new String[allKeys.size()];
                for(int i=0;i<allKeys.size();i++){
                    String id=allKeys.get(i).toString();
                    ratings_array.add(id);
                    ratings_str[i]=jsonObject.getString(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears FILTER_CLICKED, as the back arrow does, so the next time this screen opens the
        // pickers do not wipe the saved keys unless it is set again.
        Consatant.FILTER_CLICKED=false;
        finish();

    }

    /**
     * Posts the filter body to API_BASE_URL plus "filterBus" and turns the reply into
     * BusListingModel objects. str_json, json, status and message are written in doInBackground
     * and read in onPostExecute, which AsyncTask runs afterwards on the main thread. onPostExecute
     * decides by str_json and status, not by its result argument.
     */
    private class FilterBusAPI extends AsyncTask<String, Void, Boolean> {
        String busFilterURL = ApiConfigs.API_BASE_URL + "filterBus";
        String status, message,code;
        JSONObject jsonObject, json=null;
        String str_json,opt;
        ProgressDialog dialog;

        public FilterBusAPI(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(Filter.this, "", "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null str_json means the post returned nothing or could not be read, and is
                // reported as a network error. Otherwise the server's status decides.
                if (str_json != null) {
                    // Checking has("status") first keeps status from being read when the key is
                    // absent. Any reply without status OK shows the server's status_message and
                    // leaves Apply unclickable.
                    if (json.has("status") && status.equalsIgnoreCase("OK")) {
                        btn_Apply.setClickable(true);
                        Intent intent=new Intent(Filter.this,BusListing.class);
                        intent.putExtra("FROM_FILTER_PAGE","FILTER");
                        intent.putExtra("SORT_BY_NAME",sort_type_name);
                        startActivity(intent);
                        // finish() together with overridePendingTransition(0, 0) swaps to the list
                        // with no animation and removes Filter from the back stack.
                        finish();
                        Filter.this.overridePendingTransition(0, 0);

                    } else {
                        btn_Apply.setClickable(false);
                        Toast.makeText(Filter.this,message,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btn_Apply.setClickable(false);
                    Toast.makeText(Filter.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();

                str_json = jsonParser.postData(busFilterURL, jsonObject);
                json = new JSONObject(str_json);
                if (json != null) {
                    if (json.has("status")) {
                        status = json.getString("status");
                        message = json.getString("status_message");
                        if (status.equalsIgnoreCase("OK")) {
                            status=json.getString("status");
                            message=json.getString("status_message");
                            if (status.equalsIgnoreCase("OK")){
                                // The static list is replaced before the buses are parsed, so
                                // readers only ever see this response's buses.
                                busListingModelArrayList = new ArrayList<>();
                                JSONArray buses=json.getJSONArray("buses");
                                for (int i=0;i<buses.length();i++){
                                    busListingModel =new BusListingModel();
                                    // Stops are stored flattened as place, time pairs: two pickups
                                    // give [placeA, timeA, placeB, timeB]. The setter is called on
                                    // each pass with the same list, so the model ends up with all
                                    // the pairs; with no stops the setter is never called.
                                    ArrayList<String>pick_ups=new ArrayList<>();
                                    ArrayList<String>drop_ups=new ArrayList<>();
                                    JSONObject bus = buses.getJSONObject(i);
                                    String bus_id = bus.getString("id");
                                    String bus_name = bus.getString("bus_name");
                                    String sleeper_available = bus.getString("sleeper_available");
                                    String general_ticket_rate = bus.getString("general_ticket_rate");
                                    String total_seats = bus.getString("total_seats");
                                    String arrival_time = bus.getString("arrival_time");
                                    String departure_time = bus.getString("departure_time");
                                    String duration = bus.getString("duration");
                                    String rating = bus.getString("overall_rating");
                                    String bus_type_id = bus.getString("bus_type_id");
                                    String total_reviews= bus.getString("total_reviews");
                                    String deoj= bus.getString("deoj");
                                    String partial_journey= bus.getString("partial_journey");

                                    busListingModel.setBus_id(bus_id);
                                    busListingModel.setBus_name(bus_name);
                                    busListingModel.setSleeper_available(sleeper_available);
                                    busListingModel.setGeneral_ticket_rate(general_ticket_rate);
                                    busListingModel.setTotal_seats(total_seats);
                                    busListingModel.setArrival_time(arrival_time);
                                    busListingModel.setDeparture_time(departure_time);
                                    busListingModel.setDuration(duration);
                                    busListingModel.setOverall_rating(rating);
                                    busListingModel.setBus_type_id(bus_type_id);
                                    busListingModel.setTotal_reviews(total_reviews);
                                    busListingModel.setDeoj(deoj);
                                    busListingModel.setPartial_journey(partial_journey);


                                    JSONObject seatArchObj=bus.getJSONObject("seat_architecture");
                                    String seat_arch_id=seatArchObj.getString("id");
                                    String seat_arch_type=seatArchObj.getString("seat_type");
                                    busListingModel.setSeat_arch_id(seat_arch_id);
                                    busListingModel.setSeat_arch_type(seat_arch_type);




                                    JSONObject drops_pickup=bus.getJSONObject("bus_stops");
                                    JSONArray pick_up=drops_pickup.getJSONArray("pickups");
                                    for (int j=0;j<pick_up.length();j++){
                                        JSONObject stop=pick_up.getJSONObject(j);
                                        String place_str=stop.getString("place");
                                        String time_str=stop.getString("time");
                                        pick_ups.add(place_str);
                                        pick_ups.add(time_str);
                                        busListingModel.setBus_stops_pickup_list(pick_ups);
                                    }
                                    JSONArray drops=drops_pickup.getJSONArray("drops");
                                    for (int j=0;j<drops.length();j++){
                                        JSONObject stop=drops.getJSONObject(j);
                                        String place_str=stop.getString("place");
                                        String time_str=stop.getString("time");
                                        drop_ups.add(place_str);
                                        drop_ups.add(time_str);
                                        busListingModel.setDrops_list(drop_ups);
                                    }
                                    // filters is read from the top-level reply, not from the bus,
                                    // yet it is parsed and stored once per bus. With an empty
                                    // buses array nothing is written to the database.
                                    JSONObject filters_obj=json.getJSONObject("filters");
                                    String bus_type_filter="";

                                    JSONObject operator=filters_obj.getJSONObject("operators");
                                    JSONObject bus_type_object=filters_obj.getJSONObject("bus_types");
                                    JSONObject amenities=filters_obj.getJSONObject("amenities");
                                    JSONObject pickups=filters_obj.getJSONObject("pickups");
                                    // drops is optional in filters; when it is absent an empty
                                    // object is stored, which later gives getDrop a zero-length
                                    // drops_str.
                                    JSONObject drops_obj=new JSONObject();
                                    if(filters_obj.has("drops")) {
                                        drops_obj = filters_obj.getJSONObject("drops");
                                    }
                                    JSONObject ratings=filters_obj.getJSONObject("ratings");

                                   // Builds an id to name map of bus types to label this bus.
                                   // bus_type_id "2" with {"2":"AC"}, sleeper_available "true" and
                                   // seat_type "2+1" gives "AC Sleeper (2+1)". An id missing from
                                   // the map is concatenated as "null".
                                   Iterator<String>iterator =bus_type_object.keys();
                                    HashMap<String,String> map = new HashMap<>();
                                    while(iterator.hasNext()){
                                        String key =iterator.next();
                                        map.put(key,bus_type_object.getString(key));
                                    }
                                    String bus_type_name=map.get(bus_type_id);
                                    if(sleeper_available.equalsIgnoreCase("true")){
                                        sleeper_available="Sleeper";
                                    }else {
                                        sleeper_available="Non Sleeper";
                                    }
                                    bus_type_filter=bus_type_name+" "+sleeper_available+" "+"("+seat_arch_type+")";
                                    busListingModel.setBus_type(bus_type_filter);
                                    // Stores the six filter objects as JSON strings through
                                    // DbHelper.
                                    db.insertFilterDetail(operator.toString(),bus_type_object.toString(),
                                            amenities.toString(),pickups.toString(),drops_obj.toString(),ratings.toString());



                                    busListingModelArrayList.add(busListingModel);

                                }


                            }


                        }
                    } else {
                        // Reached only when the reply has no status key; if status_message is also
                        // missing, the exception path below nulls str_json.
                        message = json.getString("status_message");
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                // Any JSON error, including a single bus missing a required key, discards the
                // whole reply this way, even if some buses were already added to
                // busListingModelArrayList.
                str_json=null;
            }
            catch (Exception e) {
                e.printStackTrace();
                str_json=null;
            }


            return null;
        }
    }
    public void handleUserSelection(final boolean selection, final boolean selection1,
                                    final boolean selection2, final boolean selection3){
    }
    /**
     * Rebuilds the four type strings from the static flags and highlights the sort button that
     * matches the first true sort flag. When no sort flag is set it falls back to Duration,
     * matching the default in onCreate.
     */
    public void holdView() {
        if(isNonAcClicked){
            bus_type_nonac="checked";
        }else {
            bus_type_nonac=null;
        }
        if (isAcClicked){
            bus_type_ac="checked";
        }else {
            bus_type_ac=null;
        }
        if(isSeaterClicked){
            seat_type_seater="checked";
        }else {
            seat_type_seater=null;
        }
        if(isSleeperClicked){
            seat_type_sleeper="Checked";
        }else {
            seat_type_sleeper=null;
        }
        if(isHighRatedBusClicked){

        }
        if(isDurationClicked){
            setButtonColor(btn_duration,btn_departure,btn_fare);
            sort_type_name="Duration";
        }else if(isDepratureClicked){
            setButtonColor(btn_departure,btn_duration,btn_fare);
            sort_type_name="Departure";
        }else if(isFareClicked){
            setButtonColor(btn_fare,btn_departure,btn_duration);
            sort_type_name="Fare";
        }else {
            setButtonColor(btn_duration,btn_departure,btn_fare);
            sort_type_name="Duration";
        }




    }
    /**
     * Paints b1 as selected, with a dark background and white text, and b2 and b3 as unselected;
     * these are the same colours the listeners set inline.
     */
    public void setButtonColor(Button b1,Button b2,Button b3){
        b1.setBackgroundColor(Color.parseColor("#555555"));
        b1.setTextColor(Color.parseColor("#ffffff"));

        b2.setBackgroundColor(Color.parseColor("#ffffff"));
        b2.setTextColor(Color.parseColor("#939393"));

        b3.setBackgroundColor(Color.parseColor("#ffffff"));
        b3.setTextColor(Color.parseColor("#939393"));


    }
    /**
     * Static, so it only resets static state: the selection flags and the AppConstants lists and
     * flags. Instance state such as the type strings, ratings_ID_array and sort_type_name is
     * handled by holdView and the reset listener.
     */
    public static void resetAllData(){
        isDurationClicked=false;
        isDepratureClicked=false;
        isFareClicked=false;
        isOperatorClicked=false;
        isNonAcClicked=false;
        isAcClicked=false;
        isSeaterClicked=false;
        isSleeperClicked=false;
        isHighRatedBusClicked=false;

        // Both the display lists and the point lists are cleared; the Apply handler reads only the
        // point lists and the is*Checked flags.
        AppConstants.travels_array.clear();
        AppConstants.boarding_pont_array.clear();
        AppConstants.dropping_point_array.clear();
        AppConstants.amenities_array.clear();

        AppConstants.travel_point_array.clear();
        AppConstants.pick_up_point_array.clear();
        AppConstants.drop_point_array.clear();
        AppConstants.amenies_array.clear();

        AppConstants.amenities_array.clear();
        AppConstants.isTravelsChecked= false;
        AppConstants.isPickupPointChecked= false;
        AppConstants.isDroppingPointChecked= false;
        AppConstants.isAmenitiesChecked= false;
        AppConstants.isAmenitiesChecked= false;

    }
}

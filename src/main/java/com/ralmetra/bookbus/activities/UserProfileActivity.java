/*
 * Shows the user's profile, with one tab for basic info and one for past trips. onCreate binds the
 * views and then branches on whether the Login_Status preference exists. A logged-out user sees
 * the info hidden and a name that opens the login screen. A logged-in user sees fields filled from
 * the default SharedPreferences, and a UserProfileAPI call posts user_id, writes the reply back to
 * those preferences and redraws the views from them. The trips tab runs MyTrips, which posts
 * auth_token, fills mytripmodel_array_profile off the UI thread and then calls getPastTrips to
 * bind the Past entries to the list.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.MyTripModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.adapters.Adapter_mytrip;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is use to get User basic info and about other details
 *
 */
public class UserProfileActivity extends AppCompatActivity {


    /**
     * These are the two tab buttons. updateButtonUI paints the selected one pink with white text
     * and the other white with black text.
     */
    Button btnUserBasicInfo, btnUserTrips;
    ImageView imgViewBack,imgViewuserProfilepic,imgViewMenu;
    TextView txtUserFullName, txtUserEmail, txtUserPhoneNumber, txtUserGender,txtUserFullNameMain;
    LinearLayout user_basic_info_lay;
    FloatingActionButton edit_user_profile;

    TextView logout_txt;
    /**
     * Holds the selected tab: false for basic info, true for trips. UserProfileAPI.onPostExecute
     * reads it so the section that was open stays open when the profile reply arrives.
     */
    boolean userClickedStatus = false;

    /**
     * getUserDetailsInfo fills loggedin_userid and getUserData fills auth_token. Both run only in
     * the logged-in branch of onCreate, so both stay null for a logged-out user.
     */
    String loggedin_userid,auth_token;
    /**
     * Holds the default SharedPreferences. getUserDetails and getUserDetailsInfo reassign it to
     * the same store.
     */
    SharedPreferences prefs;
    ListView listUserTrips;
    // for internet connection
    ConnectDetector cd;
    /**
     * MyTrips fills it and getPastTrips reads it.
     */
    public ArrayList<MyTripModel> mytripmodel_array_profile = new ArrayList<MyTripModel>();
    /**
     * Working slot for the trip MyTrips is building. Each parsed entry overwrites it and is then
     * added to mytripmodel_array_profile.
     */
    MyTripModel mytripmodel;
    /**
     * getPastTrips rebuilds this on each call from the trips whose filter text is Past, and it
     * backs the trips list adapter.
     */
    ArrayList<MyTripModel> myList= new ArrayList<MyTripModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Read below to choose the logged-in or logged-out layout, and again in the basic-info
        // click handler.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //set font for this page.
        AboutUs.setFontForPage();


        // Views must be bound after setContentView and before any listener or visibility call
        // below touches them.
        initViews();

        hideActionBar();

        StatusBarUtils.changeStatusBarColor(this);
        cd = new ConnectDetector(UserProfileActivity.this);


        btnUserBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickedStatus = false;
                setUserClickedLayouts(userClickedStatus);
                updateButtonUI(btnUserBasicInfo,btnUserTrips);
                // A logged-out user has no basic info, so its rows stay hidden as on opening.
                if (!prefs.contains("Login_Status")) {
                    user_basic_info_lay.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnUserTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the trips tab as selected, so a profile reply that lands later keeps the
                // list showing instead of the info rows.
                userClickedStatus = true;
                setUserClickedLayouts(userClickedStatus);
                updateButtonUI(btnUserTrips,btnUserBasicInfo);

                // Emptied before each fetch so a second tap does not append the same trips again.
                // MyTrips adds to it and calls getPastTrips when it finishes.
                mytripmodel_array_profile.clear();
                if(mytripmodel_array_profile.size()==0){
                    // auth_token was loaded by getUserData only for a logged-in user. For anyone
                    // else MyTrips is built with a null token.
                    cd = new ConnectDetector(UserProfileActivity.this);
                    new MyTrips(auth_token).execute();
                }else{
                    getPastTrips();
                }

            }
        });

        edit_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start editing user profile
                finish();
                // This screen is finished before the editor starts, so pressing back from the
                // editor does not return to this instance.
                Intent intent = new Intent(UserProfileActivity.this,EditUserProfile.class);
                startActivity(intent);
            }
        });

        imgViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start change password page
                Intent intent = new Intent(UserProfileActivity.this,ChangePassword.class);
                startActivity(intent);
            }
        });

        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The branch depends on whether the Login_Status key exists, not on its value. logoutUser
        // removes the key and updateLocalStorage sets it.
        if (!prefs.contains("Login_Status")) {
            // Hide layout for non logged in user
            user_basic_info_lay.setVisibility(View.INVISIBLE);
            edit_user_profile.setVisibility(View.INVISIBLE);
            logout_txt.setVisibility(View.INVISIBLE);
            // For a logged-out user the name view becomes a link to the login screen, and this
            // screen closes first.
            txtUserFullNameMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Intent intent = new Intent(UserProfileActivity.this,LoginScreen.class);
                    startActivity(intent);

                }
            });

        }else{
            // Display layouts
            user_basic_info_lay.setVisibility(View.VISIBLE);
            edit_user_profile.setVisibility(View.VISIBLE);
            logout_txt.setVisibility(View.VISIBLE);

            // getUserData shows the cached values at once and loads auth_token for the trips tab.
            // getUserDetailsInfo must run before buildJsonObj, because buildJsonObj reads
            // loggedin_userid.
            getUserData(true);
            getUserDetailsInfo();

            // check for internet connection
            if (cd.isNetworkAvailable()) {
                // When the reply arrives, its values replace the cached ones shown above.
                new UserProfileAPI(buildJsonObj(loggedin_userid)).execute();
            } else {
                Toast.makeText(UserProfileActivity.this, "Please Connect to a Working internet connection!!",Toast.LENGTH_LONG).show();
            }

            //logout the user
            logout_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   logoutUser();
                }
            });
        }
    }

    public void logoutUser(){
        // Clearing every key in the default preferences removes Login_Status, auth_token and the
        // cached profile together, so the next open of this screen takes the logged-out branch.
        SharedPreferences.Editor localStorage = PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this).edit();
        localStorage.clear();
        localStorage.commit();

        // The shared city selections return to their placeholder values, so the home screen starts
        // without the previous user's route.
        Consatant.city_satatus = "";
        Consatant.selected_from_city_name = "Enter City";
        Consatant.selected_to_city_name = "Enter City";

        // Finished before the home screen starts, so back from home does not reopen the profile of
        // a logged-out user.
        finish();

        // Redirect to home page after logout
        Intent i = new Intent(UserProfileActivity.this, TabActivity.class);
        startActivity(i);

        Toast.makeText(UserProfileActivity.this, "Successfully Logged out", Toast.LENGTH_LONG).show();
    }

    public void getPastTrips() {
        // Example: three fetched trips tagged Past become three rows. An empty fetch, or one with
        // no Past entries, shows the No trips found toast and leaves the list's previous adapter
        // in place.
        if (mytripmodel_array_profile.size() > 0) {

            myList = new ArrayList<MyTripModel>();
            for (int i = 0; i < mytripmodel_array_profile.size(); i++){
                String filter_text = mytripmodel_array_profile.get(i).getFilterText();
                // The match ignores case and skips entries whose filter text is null. MyTrips tags
                // each entry it adds with Past, so all of its trips pass.
                if(filter_text!=null && filter_text.equalsIgnoreCase("Past")){
                    myList.add(mytripmodel_array_profile.get(i));
                }

            }

            if(myList!=null && myList.size()>0){
                Adapter_mytrip adapter_mytrip = new Adapter_mytrip(UserProfileActivity.this, myList, false, true,false);
                listUserTrips.setAdapter(adapter_mytrip);
            }else{
                Toast.makeText(UserProfileActivity.this, "No trips found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(UserProfileActivity.this, "No trips found", Toast.LENGTH_SHORT).show();
        }

    }

    // this method will bind the Custom font
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * Each lookup relies on ids in activity_user_profile, so setContentView must run before this.
     */
    public void initViews() {
        imgViewBack = (ImageView) findViewById(R.id.back);
        imgViewMenu = (ImageView)findViewById(R.id.profile_menu);
        imgViewuserProfilepic = (ImageView) findViewById(R.id.profile_image);
        btnUserBasicInfo = (Button) findViewById(R.id.btn_user_basic_info);
        btnUserTrips = (Button) findViewById(R.id.btnTripHistory);
        txtUserFullName = (TextView) findViewById(R.id.name_txt_val);
        txtUserEmail = (TextView) findViewById(R.id.email_txt_val);
        txtUserPhoneNumber = (TextView) findViewById(R.id.phone_txt_val);
        txtUserGender = (TextView) findViewById(R.id.gender_txt_val);
        txtUserFullNameMain = (TextView) findViewById(R.id.user_name_full_txt);
        listUserTrips = (ListView) findViewById(R.id.my_trip_list);
        user_basic_info_lay = (LinearLayout)findViewById(R.id.user_bassic_info_lay);
        edit_user_profile = (FloatingActionButton)findViewById(R.id.edit_profile_btn);
        logout_txt = (TextView)findViewById(R.id.logout_txt);



    }

    /**
     * The tapped button is passed first. The profile reply calls this with basic info first, which
     * moves the highlight back to that tab.
     */
    public void updateButtonUI(Button activeButton, Button disableButton){
        activeButton.setBackgroundColor(getResources().getColor(R.color.themePink));
        activeButton.setTextColor(getResources().getColor(R.color.white));

        disableButton.setBackgroundColor(getResources().getColor(R.color.white));
        disableButton.setTextColor(getResources().getColor(R.color.black));
    }

    public void getUserData(boolean userAuth) {

        String user_email, user_contact_no, user_gender, user_fullname,profile_img;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this);

        auth_token = prefs.getString("auth_token", null);
        user_fullname = prefs.getString("user_fullname", null);
        user_email = prefs.getString("user_email", null);
        user_gender = prefs.getString("user_gender", null);
        user_contact_no = prefs.getString("user_mobile", null);
        profile_img = prefs.getString("user_profile_img", null);
        prefs.getString("user_alt_mobile", null);


        txtUserFullName.setText(user_fullname);
        txtUserEmail.setText(user_email);

        txtUserPhoneNumber.setText(user_contact_no);
        txtUserFullNameMain.setText(user_fullname);
        // Gender is stored as a one-letter code, matched ignoring case: M shows Male and F shows
        // Female. Any other value, including null, leaves the field blank.
        if(user_gender!=null && user_gender.equalsIgnoreCase("M")){
            txtUserGender.setText("Male");
        }else if(user_gender!=null && user_gender.equalsIgnoreCase("F")){
            txtUserGender.setText("Female");
        }else{
            txtUserGender.setText("");
        }

        // org.json's getString returns the text null for a JSON null, and updateLocalStorage
        // stores it as received. So that literal is treated like an empty value, and no image load
        // is attempted.
        if(!TextUtils.isEmpty(profile_img) && !profile_img.equalsIgnoreCase("null")){
            Picasso.with(UserProfileActivity.this).load(profile_img).into(imgViewuserProfilepic);
        }

    }

    /*
    * This method will update the user clicked Views and layouts
    * param: true if user clicks on trips
    * param: false if user clicks on basic info
    */
    public void setUserClickedLayouts(boolean isMyTrips){
        // GONE rather than INVISIBLE lets the visible section take the space the hidden one frees.
        if(!isMyTrips){
            user_basic_info_lay.setVisibility(View.VISIBLE);
            listUserTrips.setVisibility(View.GONE);
        }else{
            user_basic_info_lay.setVisibility(View.GONE);
            listUserTrips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is static, so another screen can set it for this one to pick up. Clearing it
        // before the reload makes each update refresh the views only once.
        if(AppConstants.isProfileUpdated){
            AppConstants.isProfileUpdated = false;
            getUserData(true);
        }
    }

    /**
     * Shows the change-password icon only for a logged-in user whose data_provider_type is Normal,
     * ignoring case. For any other type the icon keeps the visibility the layout gave it.
     */
    public void getUserDetails() {
        // check for login
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("Login_Status")) {
            String login_type = prefs.getString("data_provider_type", null);
            if(login_type!=null && login_type.equalsIgnoreCase("Normal")){
                imgViewMenu.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Override Back button press
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Create JsonOnject for user information
     */
    public JSONObject buildJsonObj(String user_id) {
        // The value put under user_id is the loggedin_userid field, so getUserDetailsInfo must run
        // before this. onCreate keeps that order.
        JSONObject parmObject = null;

        try {
            parmObject = new JSONObject();
            parmObject.put("user_id", this.loggedin_userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parmObject;

    }


    /**
     * Asyntask method to parse user information
     */
    private class UserProfileAPI extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts the user_id object to the userInformation endpoint off the UI thread.
         * doInBackground keeps the parsed fields on the task, and onPostExecute applies them on
         * the UI thread.
         */
        String userInformationAPI = ApiConfigs.API_BASE_URL + "userInformation";
        String status_code, message, userFullName, userEmail, userPhone, userAltPhone, userGender, userProfilePic;
        ProgressDialog dialog;
        JSONObject response_object;
        DbHelper db;
        JSONObject jsonObject;
        JSONObject locationObject;

        public UserProfileAPI(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(UserProfileActivity.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The dialog cannot be dismissed by the user. onPostExecute dismisses it at its end on
            // every path.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null response_object means the request or the JSON parse threw. A parsed reply
            // whose status_code is not 200 gets the server-error toast instead.
            if (response_object != null) {
                if (status_code != null && status_code.equalsIgnoreCase("200")) {
                    // Update retrieved Data
                    updateLocalStorage(userFullName, userEmail, userGender, userPhone, userAltPhone, userProfilePic);
                    // Moves the highlight to basic info, while setUserClickedLayouts keeps
                    // whichever section userClickedStatus selects.
                    updateButtonUI(btnUserBasicInfo,btnUserTrips);
                    setUserClickedLayouts(userClickedStatus);

                    // A fresh trip list is created here.
                    mytripmodel_array_profile = new ArrayList<MyTripModel>();
                    getUserDetails();
                    // Reloads the views from the preferences just written, so the screen shows the
                    // server values with the mobile numbers already reformatted.
                    getUserData(true);

                } else {
                    Toast.makeText(UserProfileActivity.this, "Unable to fetch info from server", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(UserProfileActivity.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                String response = new Jsonparsewithobject().postData(userInformationAPI, jsonObject);
                // If the post or the parse throws, the catch blocks below leave response_object
                // null, and onPostExecute reports that as a network error.
                response_object = new JSONObject(response);
                if (response_object != null) {

                    status_code = response_object.getString("status_code");
                    message = response_object.getString("status_message");


                    if (status_code != null && status_code.equalsIgnoreCase("200")) {

                        // A missing key in user_info throws a JSONException, which is caught.
                        // Fields read before it keep their values and the rest stay null.
                        JSONObject userDetails = response_object.getJSONObject("user_info");


                        userFullName = userDetails.getString("name");
                        userEmail = userDetails.getString("email");
                        userPhone = userDetails.getString("mobile");
                        userAltPhone = userDetails.getString("alternate_mobile");
                        userGender = userDetails.getString("gender");
                        userProfilePic = userDetails.getString("profile_image");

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
     * Writes the profile under the same keys getUserData reads, and sets Login_Status as well.
     * commit writes synchronously on the calling thread, which here is the UI thread.
     */
    public void updateLocalStorage(String user_fullname, String user_email, String user_gender, String user_contact_no, String user_alt_contact_no,String profile_img) {
        SharedPreferences.Editor localStorage = PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this).edit();
        localStorage.putBoolean("Login_Status", true);
        localStorage.putString("user_fullname", user_fullname);
        localStorage.putString("user_email", user_email);
        localStorage.putString("user_gender", user_gender);
        // Both mobile numbers go through formatMobileNumber, so a value containing a dash is
        // stored as its second dash-separated piece.
        localStorage.putString("user_mobile", formatMobileNumber(user_contact_no));
        localStorage.putString("user_alt_mobile", formatMobileNumber(user_alt_contact_no));
        localStorage.putString("user_profile_img", profile_img);
        localStorage.commit();

    }

    /**
     * Returns the second dash-separated piece with its spaces removed. Example: "+91 - 98765
     * 43210" splits into "+91 " and " 98765 43210", giving "9876543210". A value with no dash is
     * returned unchanged.
     */
    public String formatMobileNumber(String value){
        if(value.contains("-")){
            String[] userPhoneSplit = value.split("-");
            userPhoneSplit[1] = userPhoneSplit[1].replace(" ","");
            return userPhoneSplit[1];
        }else{
            return value;
        }
    }


    /**
     * Example: "+91 98765 43210" loses the +91 and every space, giving "9876543210". A value
     * without +91 is returned unchanged, spaces included.
     */
    public String formatMobileNumberCountryCode(String value){
        if(value.contains("+91")){
            String dis = value;
            dis = dis.replace("+91","");
            dis = dis.replace(" ", "");
            return dis;
        }else{
            return value;
        }
    }

    /**
     *
    * Get the user details method
    */
    public void getUserDetailsInfo() {
        // check for login
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only a logged-in user gets loggedin_userid. Otherwise the field keeps whatever value it
        // already had.
        if (prefs.contains("Login_Status")) {
            loggedin_userid = prefs.getString("user_id", null);

        }
    }




    private class MyTrips extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts the auth_token object to tripHistory and appends each entry of results.Past to
         * mytripmodel_array_profile off the UI thread. When it finishes, it hands over to
         * getPastTrips.
         */
        String tripHistoryAPI = ApiConfigs.API_BASE_URL + "tripHistory";

        String status_code, message, status;
        ProgressDialog dialog;
        JSONObject response_object;
        DbHelper db;
        JSONObject jsonObject;
        String auth_token;

        /**
         * Every trip this task builds is tagged with this text, and getPastTrips filters on it.
         */
        String filter_text="Past";


        public MyTrips(String auth_token) {

            this.auth_token = auth_token;

            try {
                jsonObject = new JSONObject();
                // The request body is built once here, so the token is fixed when the task is
                // created. The trips click handler creates a new task on each tap.
                jsonObject.put("auth_token", this.auth_token);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(UserProfileActivity.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs on the UI thread after doInBackground returns, so it filters the list as far as
            // parsing got.
            getPastTrips();


        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                String response = new Jsonparsewithobject().postData(tripHistoryAPI, jsonObject);
                // Any exception ends parsing. Trips added before it stay in the list and are
                // shown.
                response_object = new JSONObject(response);

                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");

                    // The Past array sits under results. A missing results or Past key throws,
                    // leaving the list empty.
                    JSONObject jobj_result =  response_object.getJSONObject("results");
                    boolean done = false;


                    // get past trip details (runs once)
                    for (int i = 0; done == false; i++)
                    {
                        JSONArray past_trips = jobj_result.getJSONArray("Past");
                        for (int k = 0; k < past_trips.length(); k++) {



                            JSONObject jobj = past_trips.getJSONObject(k);
                            // These fields are read with getInt and turned into strings for
                            // MyTripModel. A value that cannot be read as an int throws and stops
                            // the loop at that entry.
                            String ticket_id = String.valueOf(jobj.getInt("ticket_id"));

                            String ticket_status = String.valueOf(jobj.getInt("ticket_status"));
                            String payment_status = String.valueOf(jobj.getInt("payment_status"));
                            String ticket_price = String.valueOf(jobj.getInt("ticket_price"));
                            String net_price = String.valueOf(jobj.getInt("net_price"));
                            String service_charge_percent = String.valueOf(jobj.getInt("service_charge_percent"));
                            String sales_tax_percent = String.valueOf(jobj.getInt("sales_tax_percent"));
                            String journey_date = jobj.getString("journey_date");
                            String booked_date = jobj.getString("booked_date");

                            String is_rated = String.valueOf(jobj.getInt("is_rated"));
                            String busid = String.valueOf(jobj.getInt("busid"));
                            String pnr_number = String.valueOf(jobj.getInt("pnr_number"));
                            String busname = jobj.getString("busname");
                            String departure_time = jobj.getString("departure_time");
                            String arrival_time = jobj.getString("arrival_time");

                            String stop_points = jobj.getString("stop_points");
                            String time = jobj.getString("time");
                            String travel_from = jobj.getString("travel_from");
                            String travel_to = jobj.getString("travel_to");
                            String seats = jobj.getString("seats");



                            mytripmodel = new MyTripModel(ticket_id,
                                    ticket_status,
                                    payment_status,
                                    ticket_price,
                                    net_price,
                                    service_charge_percent,
                                    sales_tax_percent,
                                    journey_date,
                                    booked_date,
                                    is_rated,
                                    busid,
                                    pnr_number,
                                    busname,
                                    departure_time,
                                    arrival_time,
                                    stop_points,
                                    time,
                                    travel_from,
                                    travel_to,
                                    seats,
                                    filter_text);


                            // Runs on the background thread. The list is read only after
                            // onPostExecute, on the UI thread.
                            mytripmodel_array_profile.add(mytripmodel);


                        }


                      done = true;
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


}

/*
 * Collects a name, age and gender for each seat picked on the seat layout screen (one to six) and
 * checks them passenger by passenger. Valid input becomes "name##age##gender##seat" strings and a
 * JSON booking request, both held in static fields, and then the coupon screen opens. onCreate
 * finds the views, shows one card per seat, fills the contact fields from default shared
 * preferences when a login key is stored, and attaches gender listeners that keep one code per
 * seat in passengerDetailsModel. A countdown started in onCreate replaces the seat screen's
 * countdown and writes the time left back to AppConstants.GET_ELAPSE_TIME. When it ends, or when
 * the user discards, the blocked seat ids are posted for release and the screen closes once a JSON
 * reply arrives; a separate chain, PaymentApi then UpDateBlockedSeatStatus, leads on success to
 * the payment web view.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.Model.PassengerDetailsModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.managers.WebViewActivity;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.ServiceUtility;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * PassengerDetailsScreen activity collects the passenger details and contact details for the selected seats
 * fills the contact details from the stored login data
 * puts the selected seat details in the view
 * handles the UI based on the selected seats from the previous activity
 * builds the booking request and moves on to the coupon screen
 * runs a countdown for completing the booking; when it expires the blocked seats are released
 */
public class PassangerDetailsScreen extends AppCompatActivity {
    /**
     * Regex pattern for left trim
     */
    private final static Pattern LTRIM = Pattern.compile(" ");
    /**
     * Constants
     */
    public static final String GENDER_MALE_CODE = "0";
    /**
     * Gender codes kept per seat in passengerDetailsModel and sent as the "gender" JSON array: "0"
     * for male, "1" for female. addDataToModel starts each seat at the male code and the radio
     * listeners replace it. These codes differ from the "M"/"F" letters written into
     * passenger_info_array, so gender is held in two forms at once.
     */
    public static final String GENDER_FEMALE_CODE = "1";
    /**
     * Filled by UpDateBlockedSeatStatus with the "created" value of the last entry in the reply's
     * "datetimes" array; an empty array leaves the earlier value in place. Being static, the value
     * outlives this screen instance.
     */
    public static String BLOCKED_TIME_DATE;
    /**
     * Shared Preferance
     */
    public static SharedPreferences prefs;
    /**
     * The countdown started in onCreate. It has to be static because the static stopCountDownTimer
     * cancels it, and each startCountDownTimer call replaces it with a new instance, so it refers
     * to the countdown started most recently.
     */
    public static MyCountDownTimer myCountDownTimer;
    /**
     * images
     */
    ImageView btnBack, back_passenger_page;
    /**
     * Starts the passenger checks; only when every shown passenger passes does it build the
     * request and leave for the coupon screen.
     */
    Button btnSubmit;
    //CardView for primary passmanager ,first and second co passangers and contact information
    CardView primary_contact_cdview, fifth_passenger_cdview, sixth_passenger_cdview, first_passenger_cdview, second_passenger_cdview, third_passenger_cdview, fourth_passenger_cdview;
    LinearLayout primary_passenger_layout;
    /**
     * Names and ages of the passengers that passed the checks, in screen order: primary passenger
     * first, then the co passengers. Both are cleared at the start of each submit and filled only
     * when all checks pass, so after a failed submit both are empty. buildRequestParameter sends
     * them as "traveller" and "age", and the name count becomes AppConstants.No_Passenger.
     */
    ArrayList<String> passenger_Name_Array, passenger_Age_Array;
    ArrayList<String> passenger_Gender_Array;
    /**
     * internet connection check
     */
    ConnectDetector cd;
    /**
     * Contact details entry fields
     */
    EditText contact_phone_et, contact_email_et;
    /**
     * Primary passenger fields
     */
    EditText primary_passenger_name_et, primary_passanger_age_et;
    /**
     * Secondary passenger fields
     */
    EditText first_passenger_name_et, first_passenget_age_et, second_passenger_name_et, second_passenger_age_et, third_passenger_name_et, third_passenger_age_et,
            fourth_passenger_name_et, fourth_passenger_age_et, fifth_passenger_name_et, fifth_passenger_age_et, sixth_passenger_name_et, sixth_passenger_age_et;

    /**
     * Radio buttons details for primary,secondary and contact information
     */
    RadioButton primaty_male_rb, radio_male, radio_female, primary_female_rb,
            rb_first_pass_male, rb_first_pass_female, rb_second_pass_male, rb_second_pass_female,
            rb_third_pass_male, rb_third_pass_female,
            rb_fourth_pass_male, rb_fourth_pass_female,
            rb_fifth_pass_male, rb_fifth_pass_female,
            rb_sisth_pass_male, rb_sisth_pass_female;
    /**
     * UI Based on the selected seats
     */
    TextView txt_ticket_first, txt_ticket_second, txt_ticket_third, txt_ticket_sixth, txt_ticket_fifth, txt_ticket_fourth;
    /**
     * destination_txt shows the route and bus_type_txt the bus name and type, both set once in
     * initView; timer_display_lay gets the remaining time on every countdown tick.
     */
    TextView destination_txt, seat_number_txt, bus_type_txt, timer_display_lay;
    /**
     * user already logged or not
     */
    boolean isUserLoggedin;
    /**
     * Order id from the checkout reply, written by PaymentApi on its worker thread and read by
     * buildPayMentRequest for the payment screen. It stays null until a checkout reply that
     * carries "status_message" has been read.
     */
    String order_id;
    /**
     * Holds whichever of the expiry or discard dialog was built last. Both dialogs turn off auto
     * dismiss, so their button handlers close them through this field; building the second dialog
     * replaces the reference to the first.
     */
    MaterialDialog mMaterialDialog;
    /**
     * One entry per selected seat, in seat order: entry 0 is the primary passenger, entry 1 the
     * first co passenger, and so on. Each entry carries a gender code that the radio listeners
     * update, and buildRequestParameter copies these codes into the "gender" array.
     */
    ArrayList<PassengerDetailsModel> passengerDetailsModel;
    /**
     * Last generated order id
     */
    String order_id_new;
    /**
     * Timer used to end the booking once the allotted time is over
     */
    public static Timer timer;
    /**
     * passenger_info_array is used to send the passenger details to server in the same order as passenger enter the details in UI screen
     */
    public static ArrayList<String> passenger_info_array;
    /**
     * passenger_return_info_array is used to send the passenger return onward journey details to server in the same order as passenger added the details in UI screen
     */
    public static ArrayList<String> passenger_return_info_array;
    /**
     * JSon object for API calling
     */
    public static JSONObject jsonObject_buslist_data;

    /**
     * Wraps the base context so the Calligraphy fonts are applied
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the screen in a fixed order: layout, then initView, which needs the inflated views
     * and also loads the shared preferences, then the countdown, the seat cards, the arrays, and
     * last the radio listeners, which write into passengerDetailsModel and so need it to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls look up views in this layout;
        // without it every lookup would return null.
        setContentView(R.layout.activity_passanger_details_screen);
        /**
         * hide the actionbar for the current active window
         */
        hideActionBar();
        /**
         * All components should be initialized in this method
         */
        initView();
        /**
         * seting the font for the current screen
         */
        AboutUs.setFontForPage();
        /**
         * Status Bar color change
         */
        StatusBarUtils.changeStatusBarColor(this);
        /***
         * Timer object instance
         */
        timer = new java.util.Timer();
        /**
         * we set the default elapsing time for transaction
         */
        startCountDownTimer(AppConstants.GET_ELAPSE_TIME);
        /**
         * Keep the soft keyboard hidden when the screen opens
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Shows one card per selected seat and writes each seat number on its card. Seat numbers
        // come from SeatLayoutActivity.selectedSeats in list order, so card k shows
        // selectedSeats.get(k - 1); for three seats "4", "5" and "9" the first three cards read
        // "Seat No: 4", "Seat No: 5" and "Seat No: 9". With zero seats or more than six no branch
        // runs and the cards stay hidden as initView left them.
        if (SeatLayoutActivity.selectedSeats.size() > 0) {
            /*
              if one seat selected we setting the current seat no value to the text view
             */
            if (SeatLayoutActivity.selectedSeats.size() == 1) {
                // Each branch sets all six cards, visible up to the seat count and gone after it,
                // so the shown set matches the count whatever state the cards were in.
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.GONE);
                third_passenger_cdview.setVisibility(View.GONE);
                fourth_passenger_cdview.setVisibility(View.GONE);
                fifth_passenger_cdview.setVisibility(View.GONE);
                sixth_passenger_cdview.setVisibility(View.GONE);
                // Only the first seat is read here; the list must hold at least as many entries as
                // the count checked by this branch, which the size test guarantees.
                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
            } else if (SeatLayoutActivity.selectedSeats.size() == 2) {
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.VISIBLE);
                third_passenger_cdview.setVisibility(View.GONE);
                fourth_passenger_cdview.setVisibility(View.GONE);
                fifth_passenger_cdview.setVisibility(View.GONE);
                sixth_passenger_cdview.setVisibility(View.GONE);
                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                String selected_seat_two = SeatLayoutActivity.selectedSeats.get(1);
                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
                txt_ticket_second.setText("Seat No: " + selected_seat_two);
            } else if (SeatLayoutActivity.selectedSeats.size() == 3) {
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.VISIBLE);
                third_passenger_cdview.setVisibility(View.VISIBLE);
                fourth_passenger_cdview.setVisibility(View.GONE);
                fifth_passenger_cdview.setVisibility(View.GONE);
                sixth_passenger_cdview.setVisibility(View.GONE);
                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                String selected_seat_two = SeatLayoutActivity.selectedSeats.get(1);
                String selected_seat_three = SeatLayoutActivity.selectedSeats.get(2);
                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
                txt_ticket_second.setText("Seat No: " + selected_seat_two);
                txt_ticket_third.setText("Seat No: " + selected_seat_three);
            } else if (SeatLayoutActivity.selectedSeats.size() == 4) {
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.VISIBLE);
                third_passenger_cdview.setVisibility(View.VISIBLE);
                fourth_passenger_cdview.setVisibility(View.VISIBLE);
                fifth_passenger_cdview.setVisibility(View.GONE);
                sixth_passenger_cdview.setVisibility(View.GONE);
                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                String selected_seat_two = SeatLayoutActivity.selectedSeats.get(1);
                String selected_seat_three = SeatLayoutActivity.selectedSeats.get(2);
                String selected_seat_four = SeatLayoutActivity.selectedSeats.get(3);

                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
                txt_ticket_second.setText("Seat No: " + selected_seat_two);
                txt_ticket_third.setText("Seat No: " + selected_seat_three);
                txt_ticket_fourth.setText("Seat No: " + selected_seat_four);
            } else if (SeatLayoutActivity.selectedSeats.size() == 5) {
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.VISIBLE);
                third_passenger_cdview.setVisibility(View.VISIBLE);
                fourth_passenger_cdview.setVisibility(View.VISIBLE);
                fifth_passenger_cdview.setVisibility(View.VISIBLE);
                sixth_passenger_cdview.setVisibility(View.GONE);
                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                String selected_seat_two = SeatLayoutActivity.selectedSeats.get(1);
                String selected_seat_three = SeatLayoutActivity.selectedSeats.get(2);
                String selected_seat_four = SeatLayoutActivity.selectedSeats.get(3);
                String selected_seat_five = SeatLayoutActivity.selectedSeats.get(4);
                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
                txt_ticket_second.setText("Seat No: " + selected_seat_two);
                txt_ticket_third.setText("Seat No: " + selected_seat_three);
                txt_ticket_fourth.setText("Seat No: " + selected_seat_four);
                txt_ticket_fifth.setText("Seat No: " + selected_seat_five);
            } else if (SeatLayoutActivity.selectedSeats.size() == 6) {
                first_passenger_cdview.setVisibility(View.VISIBLE);
                second_passenger_cdview.setVisibility(View.VISIBLE);
                third_passenger_cdview.setVisibility(View.VISIBLE);
                fourth_passenger_cdview.setVisibility(View.VISIBLE);
                fifth_passenger_cdview.setVisibility(View.VISIBLE);
                sixth_passenger_cdview.setVisibility(View.VISIBLE);

                String selected_seat_one = SeatLayoutActivity.selectedSeats.get(0);
                String selected_seat_two = SeatLayoutActivity.selectedSeats.get(1);
                String selected_seat_three = SeatLayoutActivity.selectedSeats.get(2);
                String selected_seat_four = SeatLayoutActivity.selectedSeats.get(3);
                String selected_seat_five = SeatLayoutActivity.selectedSeats.get(4);
                String selected_seat_six = SeatLayoutActivity.selectedSeats.get(5);
                /**
                 * Sets the selected seats
                 */
                txt_ticket_first.setText("Seat No: " + selected_seat_one);
                txt_ticket_second.setText("Seat No: " + selected_seat_two);
                txt_ticket_third.setText("Seat No: " + selected_seat_three);
                txt_ticket_fourth.setText("Seat No: " + selected_seat_four);
                txt_ticket_fifth.setText("Seat No: " + selected_seat_five);
                txt_ticket_sixth.setText("Seat No: " + selected_seat_six);
            }
        }
        // The arrays and the model must exist before check_Radio_Button_Status runs, since it adds
        // one model entry per seat and its listeners write into those entries; submit later clears
        // and refills the name and age arrays.
        passenger_Name_Array = new ArrayList<>();
        passenger_Age_Array = new ArrayList<>();
        passenger_Gender_Array = new ArrayList<>();
        /**
         * Initializing the ArrayList
         */
        initializeModel();
        /**
         * Gender checked status of the each RadioButton
         */
        check_Radio_Button_Status();
        //Method called when the user clicks on the back button of the current activity
        back_passenger_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through the same confirmation as the system back key, so
                // both ways of leaving ask before the blocked seats are released.
                DiscardDialog();

            }
        });
        /**
         * Validates the passenger details and builds the booking request
         */
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            // Reads every field once, then checks passengers one by one in screen order. For each
            // passenger the order is: name not empty, age not empty, age not "0" or "00", one
            // gender radio checked. The first failing check sets an error on that field or shows a
            // toast and ends the submit with nothing added to the arrays. Only the branch matching
            // SeatLayoutActivity.selectedSeats.size() runs, so values typed into hidden cards are
            // read but not used.
            @Override
            public void onClick(View v) {
                // trim() drops leading and trailing spaces, so a name made only of spaces counts
                // as empty in the checks below. Five co passenger name and age pairs are read
                // besides the primary one, which covers the six passengers of the largest seat
                // count.
                String primary_user_name = primary_passenger_name_et.getText().toString().trim();
                String user_age = primary_passanger_age_et.getText().toString().trim();
                String co_pass_one_name = first_passenger_name_et.getText().toString().trim();
                String co_pass_one_age = first_passenget_age_et.getText().toString().trim();
                String co_pass_two_name = second_passenger_name_et.getText().toString().trim();
                String co_pass_two_age = second_passenger_age_et.getText().toString().trim();
                String co_pass_three_name = third_passenger_name_et.getText().toString().trim();
                String co_pass_three_age = third_passenger_age_et.getText().toString().trim();
                String co_pass_four_name = fourth_passenger_name_et.getText().toString().trim();
                String co_pass_four_age = fourth_passenger_age_et.getText().toString().trim();
                String co_pass_five_name = fifth_passenger_name_et.getText().toString().trim();
                String co_pass_five_age = fifth_passenger_age_et.getText().toString().trim();
                // Names and ages are collected anew on every submit
                passenger_Name_Array.clear();
                passenger_Age_Array.clear();

                // One branch per seat count from one to six; the branches differ only in how many
                // passengers they check and add. A change to the checks or to the entry format has
                // to be made in all six. Any other count matches no branch and the submit does
                // nothing after clearing the arrays.
                if (SeatLayoutActivity.selectedSeats.size() == 1) {
                    // Both lists are replaced on each submit with one to six seats, so entries
                    // from an earlier attempt do not carry over; after a failed check they stay
                    // empty, since entries are added only after the last check.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();
                    /**
                     * Primary user name is empty or not
                     * if passenger details empty we are displaying the message
                     */
                    if (TextUtils.isEmpty(primary_user_name)) {
                        // setError marks the field and ends this submit; the age and gender of
                        // this passenger and all later passengers are not checked until the name
                        // is filled.
                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        /**
                         * if age enter zero we are displaying the error message
                         */
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            // The zero check compares the text itself, not its numeric value:
                            // exactly "0" or "00" is rejected, while "05" passes and is sent as
                            // typed.
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                // One radio of the pair must be checked; if neither is, a toast
                                // asks for the gender and the submit ends there.
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    passenger_Name_Array.add(primary_user_name);
                                    passenger_Age_Array.add(user_age);
                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                    // Seat codes for the request come from
                                    // Consatant.ONE_JOURNEY_SEATS_ARRAY by passenger index, not
                                    // from the seat numbers shown on the cards. The list needs at
                                    // least as many entries as there are passengers, or get throws
                                    // IndexOutOfBoundsException.
                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                    // "M" is only a starting value; the gender check above ensures
                                    // one radio is checked, so one of the two branches below sets
                                    // the letter.
                                    String primary_user_gender = "M";
                                    if (primaty_male_rb.isChecked()) {
                                        primary_user_gender = "M";
                                    } else if (primary_female_rb.isChecked()) {
                                        primary_user_gender = "F";
                                    }
                                    // Entry format is name##age##gender##seat; for example, a
                                    // 30-year-old female passenger named Sam on seat S4 gives
                                    // "Sam##30##F##S4". The name and age are read again from the
                                    // fields, giving the same trimmed text as the values checked
                                    // above.
                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                    // Return entries repeat the same name, age and gender with the
                                    // seat at the same index in
                                    // Consatant.RETURN_JOURNEY_SEATS_ARRAY, so both lists keep the
                                    // passengers in the same order and pair them by index.
                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                    }

                                    // Reached only after every shown passenger passed; the contact
                                    // email and phone are passed trimmed as typed, with no checks
                                    // of their own.
                                    buildRequestParameter(contact_email_et.getText().toString().trim(),
                                            contact_phone_et.getText().toString().trim());

                                } else {
                                    // Toast numbering counts the primary passenger as the first
                                    // passenger, so the fields named first_passenger_* belong to
                                    // the one these messages call second.
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (SeatLayoutActivity.selectedSeats.size() == 2) {
                    // Two seats follow the one-seat pattern, with the first co passenger's four
                    // checks nested inside the primary passenger's gender check.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();
                    /**
                     * Primary user name is empty or not
                     * if passenger details empty we are displaying the message
                     */
                    if (TextUtils.isEmpty(primary_user_name)) {

                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        /**
                         * if age enter zero we are displaying the error message
                         */
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                // Co passenger checks sit inside this gender check, so while the
                                // primary passenger has an error the later passengers are not
                                // checked or marked.
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    /**
                                     * Compile on a co passenger name
                                     * if passenger details empty we are displaying the message
                                     */
                                    if (TextUtils.isEmpty(co_pass_one_name)) {
                                        first_passenger_name_et.setError("Please enter passenger name");
                                    } else {
                                        /**
                                         * if co passenger age enter zero we are displaying the error message
                                         */
                                        if (TextUtils.isEmpty(co_pass_one_age)) {
                                            first_passenget_age_et.setError("Please enter passenger age");
                                        } else {
                                            if (co_pass_one_age.equalsIgnoreCase("0") || co_pass_one_age.equalsIgnoreCase("00")) {
                                                first_passenget_age_et.setError("Passenger age cann't be zero");
                                            } else {
                                                // All name, age and entry additions happen only
                                                // here, after the last check, so a failure on the
                                                // second passenger leaves the primary one out as
                                                // well.
                                                if (rb_first_pass_male.isChecked() || rb_first_pass_female.isChecked()) {
                                                    // Names and ages go in screen order, which is also
                                                    // the order of passengerDetailsModel entries, so
                                                    // index i of the name, age and gender arrays
                                                    // describes the same passenger.
                                                    passenger_Name_Array.add(primary_user_name);
                                                    passenger_Name_Array.add(co_pass_one_name);
                                                    passenger_Age_Array.add(user_age);
                                                    passenger_Age_Array.add(co_pass_one_age);
                                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                                    String primary_user_gender = "M";
                                                    if (primaty_male_rb.isChecked()) {
                                                        primary_user_gender = "M";
                                                    } else if (primary_female_rb.isChecked()) {
                                                        primary_user_gender = "F";
                                                    }
                                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                                    String first_name = first_passenger_name_et.getText().toString().trim();
                                                    String first_age = first_passenget_age_et.getText().toString().trim();
                                                    // Index 1 belongs to the first co passenger; list
                                                    // order and screen order must agree for seats and
                                                    // passengers to pair up.
                                                    String first_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(1);
                                                    String first_user_gender = "M";
                                                    if (rb_first_pass_male.isChecked()) {
                                                        first_user_gender = "M";
                                                    } else if (rb_first_pass_female.isChecked()) {
                                                        first_user_gender = "F";
                                                    }
                                                    passenger_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + first_user_seat);
                                                    // With a return journey the second list gets the
                                                    // same two passengers with the return seats at
                                                    // indexes 0 and 1.
                                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                                        String co_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(1);
                                                        passenger_return_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + co_user_return_seat);
                                                    }

                                                    // Called once per successful submit; a second tap
                                                    // repeats the whole check and builds a fresh request
                                                    // with a new order id and ticket number.
                                                    buildRequestParameter(contact_email_et.getText().toString().trim(),
                                                            contact_phone_et.getText().toString().trim());
                                                } else {
                                                    // Message numbered "second" because the primary
                                                    // passenger counts as first; it refers to the first
                                                    // co passenger's radios.
                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose second passenger gender", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (SeatLayoutActivity.selectedSeats.size() == 3) {
                    // Three seats: the second co passenger's checks nest inside the first co
                    // passenger's gender check, after the primary passenger's.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();
                    /**
                     * Primary user name is empty or not
                     * if passenger details empty we are displaying the message
                     */
                    if (TextUtils.isEmpty(primary_user_name)) {
                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        /**
                         * if age enter zero we are displaying the error message
                         */
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    /**
                                     * Compile on a co passenger name
                                     * if passenger details empty we are displaying the message
                                     */
                                    if (TextUtils.isEmpty(co_pass_one_name)) {
                                        first_passenger_name_et.setError("Please enter passenger name");
                                    } else {
                                        /**
                                         * if co passenger age enter zero we are displaying the error message
                                         */
                                        if (TextUtils.isEmpty(co_pass_one_age)) {
                                            first_passenget_age_et.setError("Please enter passenger age");
                                        } else {
                                            if (co_pass_one_age.equalsIgnoreCase("0") || co_pass_one_age.equalsIgnoreCase("00")) {
                                                first_passenget_age_et.setError("Passenger age cann't be zero");
                                            } else {
                                                // Only with the first co passenger's gender chosen
                                                // does the check move on to the second co passenger.
                                                if (rb_first_pass_male.isChecked() || rb_first_pass_female.isChecked()) {
                                                    /**
                                                     * Compile on second co passenger name
                                                     * if passenger details empty we are displaying the message
                                                     */
                                                    if (TextUtils.isEmpty(co_pass_two_name)) {
                                                        second_passenger_name_et.setError("Please enter passenger name");
                                                    } else {
                                                        /**
                                                         * if age enter zero we are displaying the error message
                                                         */
                                                        if (TextUtils.isEmpty(co_pass_two_age)) {
                                                            second_passenger_age_et.setError("Please enter passenger age");
                                                        } else {
                                                            if (co_pass_two_age.equalsIgnoreCase("0") || co_pass_two_age.equalsIgnoreCase("00")) {
                                                                second_passenger_age_et.setError("Passenger age cann't be zero");
                                                            } else {
                                                                // Reached when all three passengers passed; names
                                                                // and ages are added in screen order to match the
                                                                // passengerDetailsModel entries used for the gender
                                                                // codes.
                                                                if (rb_second_pass_male.isChecked() || rb_second_pass_female.isChecked()) {
                                                                    passenger_Name_Array.add(primary_user_name);
                                                                    passenger_Name_Array.add(co_pass_one_name);
                                                                    passenger_Name_Array.add(co_pass_two_name);
                                                                    passenger_Age_Array.add(user_age);
                                                                    passenger_Age_Array.add(co_pass_one_age);
                                                                    passenger_Age_Array.add(co_pass_two_age);
                                                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                                                    String primary_user_gender = "M";
                                                                    if (primaty_male_rb.isChecked()) {
                                                                        primary_user_gender = "M";
                                                                    } else if (primary_female_rb.isChecked()) {
                                                                        primary_user_gender = "F";
                                                                    }
                                                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                                                    String first_name = first_passenger_name_et.getText().toString().trim();
                                                                    String first_age = first_passenget_age_et.getText().toString().trim();
                                                                    String first_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(1);
                                                                    String first_user_gender = "M";
                                                                    if (rb_first_pass_male.isChecked()) {
                                                                        first_user_gender = "M";
                                                                    } else if (rb_first_pass_female.isChecked()) {
                                                                        first_user_gender = "F";
                                                                    }
                                                                    passenger_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + first_user_seat);
                                                                    String secondary_name = second_passenger_name_et.getText().toString().trim();
                                                                    String secondary_age = second_passenger_age_et.getText().toString().trim();
                                                                    // Seat index 2 belongs to the second co passenger,
                                                                    // the third passenger overall.
                                                                    String second_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(2);
                                                                    String secondary_user_gender = "M";
                                                                    if (rb_second_pass_male.isChecked()) {
                                                                        secondary_user_gender = "M";
                                                                    } else if (rb_second_pass_female.isChecked()) {
                                                                        secondary_user_gender = "F";
                                                                    }
                                                                    passenger_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + second_user_seat);
                                                                    // The return list gets three entries with return
                                                                    // seats 0 to 2, in the same order as the onward list
                                                                    // above.
                                                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                                                        String co_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(1);
                                                                        passenger_return_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + co_user_return_seat);
                                                                        String primary_user_two_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(2);
                                                                        passenger_return_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + primary_user_two_return_seat);
                                                                    }

                                                                    buildRequestParameter(contact_email_et.getText().toString().trim(),
                                                                            contact_phone_et.getText().toString().trim());

                                                                } else {
                                                                    // Refers to the second co passenger, named third
                                                                    // because the primary passenger counts as first.
                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose third passenger gender", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose second passenger gender", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (SeatLayoutActivity.selectedSeats.size() == 4) {
                    // Four seats add the third co passenger, checked last, after the primary and
                    // the first two co passengers.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();
                    /**
                     * Primary user name is empty or not
                     * if passenger details empty we are displaying the message
                     */
                    if (TextUtils.isEmpty(primary_user_name)) {
                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        /**
                         * if age enter zero we are displaying the error message
                         */
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    /**
                                     * Compile on a co passenger name
                                     * if passenger details empty we are displaying the message
                                     */
                                    if (TextUtils.isEmpty(co_pass_one_name)) {
                                        first_passenger_name_et.setError("Please enter passenger name");
                                    } else {
                                        // The first co passenger gets the same empty and zero age
                                        // checks as the primary passenger.
                                        if (TextUtils.isEmpty(co_pass_one_age)) {
                                            first_passenget_age_et.setError("Please enter passenger age");
                                        } else {
                                            if (co_pass_one_age.equalsIgnoreCase("0") || co_pass_one_age.equalsIgnoreCase("00")) {
                                                first_passenget_age_et.setError("Passenger age cann't be zero");
                                            } else {
                                                if (rb_first_pass_male.isChecked() || rb_first_pass_female.isChecked()) {
                                                    /**
                                                     * Compile on second co passenger name
                                                     * if passenger details empty we are displaying the message
                                                     */
                                                    if (TextUtils.isEmpty(co_pass_two_name)) {
                                                        second_passenger_name_et.setError("Please enter passenger name");
                                                    } else {
                                                        if (TextUtils.isEmpty(co_pass_two_age)) {
                                                            second_passenger_age_et.setError("Please enter passenger age");
                                                        } else {
                                                            if (co_pass_two_age.equalsIgnoreCase("0") || co_pass_two_age.equalsIgnoreCase("00")) {
                                                                second_passenger_age_et.setError("Passenger age cann't be zero");
                                                            } else {
                                                                // The second co passenger's gender gate; only past
                                                                // it are the third co passenger's fields checked.
                                                                if (rb_second_pass_male.isChecked() || rb_second_pass_female.isChecked()) {
                                                                    /**
                                                                     * Compile on a third co passenger name
                                                                     * if passenger details empty we are displaying the message
                                                                     */
                                                                    if (TextUtils.isEmpty(co_pass_three_name)) {
                                                                        third_passenger_name_et.setError("Please enter passenger name");
                                                                    } else {
                                                                        if (TextUtils.isEmpty(co_pass_three_age)) {
                                                                            third_passenger_age_et.setError("Please enter passenger age");
                                                                        } else {
                                                                            if (co_pass_three_age.equalsIgnoreCase("0") || co_pass_three_age.equalsIgnoreCase("00")) {
                                                                                third_passenger_age_et.setError("Passenger age cann't be zero");
                                                                            } else {
                                                                                // All four passengers passed; from here the lists
                                                                                // are filled and the request is built in one go.
                                                                                if (rb_third_pass_male.isChecked() || rb_third_pass_female.isChecked()) {
                                                                                    passenger_Name_Array.add(primary_user_name);
                                                                                    passenger_Name_Array.add(co_pass_one_name);
                                                                                    passenger_Name_Array.add(co_pass_two_name);
                                                                                    passenger_Name_Array.add(co_pass_three_name);
                                                                                    passenger_Age_Array.add(user_age);
                                                                                    passenger_Age_Array.add(co_pass_one_age);
                                                                                    passenger_Age_Array.add(co_pass_two_age);
                                                                                    passenger_Age_Array.add(co_pass_three_age);
                                                                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                                                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                                                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                                                                    String primary_user_gender = "M";
                                                                                    if (primaty_male_rb.isChecked()) {
                                                                                        primary_user_gender = "M";
                                                                                    } else if (primary_female_rb.isChecked()) {
                                                                                        primary_user_gender = "F";
                                                                                    }
                                                                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                                                                    String first_name = first_passenger_name_et.getText().toString().trim();
                                                                                    String first_age = first_passenget_age_et.getText().toString().trim();
                                                                                    String first_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(1);
                                                                                    String first_user_gender = "M";
                                                                                    if (rb_first_pass_male.isChecked()) {
                                                                                        first_user_gender = "M";
                                                                                    } else if (rb_first_pass_female.isChecked()) {
                                                                                        first_user_gender = "F";
                                                                                    }
                                                                                    passenger_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + first_user_seat);
                                                                                    String secondary_name = second_passenger_name_et.getText().toString().trim();
                                                                                    String secondary_age = second_passenger_age_et.getText().toString().trim();
                                                                                    String second_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(2);
                                                                                    String secondary_user_gender = "M";
                                                                                    if (rb_second_pass_male.isChecked()) {
                                                                                        secondary_user_gender = "M";
                                                                                    } else if (rb_second_pass_female.isChecked()) {
                                                                                        secondary_user_gender = "F";
                                                                                    }
                                                                                    passenger_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + second_user_seat);
                                                                                    String third_name = third_passenger_name_et.getText().toString().trim();
                                                                                    String third_age = third_passenger_age_et.getText().toString().trim();
                                                                                    // Seat index 3 belongs to the third co passenger,
                                                                                    // the fourth passenger overall.
                                                                                    String third_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(3);
                                                                                    String third_user_gender = "M";
                                                                                    if (rb_third_pass_male.isChecked()) {
                                                                                        third_user_gender = "M";
                                                                                    } else if (rb_third_pass_female.isChecked()) {
                                                                                        third_user_gender = "F";
                                                                                    }
                                                                                    passenger_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + third_user_seat);
                                                                                    // Four return entries, using return seats 0 to 3 in
                                                                                    // the same passenger order as the onward list.
                                                                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                                                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                                                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                                                                        String co_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(1);
                                                                                        passenger_return_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + co_user_return_seat);
                                                                                        String primary_user_two_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(2);
                                                                                        passenger_return_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + primary_user_two_return_seat);
                                                                                        String primary_user_three_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(3);
                                                                                        passenger_return_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + primary_user_three_return_seat);
                                                                                    }
                                                                                    // Same request building as for fewer seats; the
                                                                                    // arrays now hold four names, ages and entries each.
                                                                                    buildRequestParameter(contact_email_et.getText().toString().trim(), contact_phone_et.getText().toString().trim());

                                                                                } else {
                                                                                    // Refers to the third co passenger, counted fourth
                                                                                    // with the primary passenger as first.
                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose fourth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                } else {
                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose third passenger gender", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose second passenger gender", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else if (SeatLayoutActivity.selectedSeats.size() == 5) {
                    // Five seats: the primary passenger plus four co passengers, each checked
                    // fully before the next one is looked at.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();

                    // Same first check as every branch: an empty primary name stops the submit
                    // before any co passenger is checked.
                    if (TextUtils.isEmpty(primary_user_name)) {
                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    if (TextUtils.isEmpty(co_pass_one_name)) {
                                        first_passenger_name_et.setError("Please enter passenger name");
                                    } else {
                                        if (TextUtils.isEmpty(co_pass_one_age)) {
                                            first_passenget_age_et.setError("Please enter passenger age");
                                        } else {
                                            if (co_pass_one_age.equalsIgnoreCase("0") || co_pass_one_age.equalsIgnoreCase("00")) {
                                                first_passenget_age_et.setError("Passenger age cann't be zero");
                                            } else {
                                                if (rb_first_pass_male.isChecked() || rb_first_pass_female.isChecked()) {
                                                    if (TextUtils.isEmpty(co_pass_two_name)) {
                                                        second_passenger_name_et.setError("Please enter passenger name");
                                                    } else {
                                                        if (TextUtils.isEmpty(co_pass_two_age)) {
                                                            second_passenger_age_et.setError("Please enter passenger age");
                                                        } else {
                                                            if (co_pass_two_age.equalsIgnoreCase("0") || co_pass_two_age.equalsIgnoreCase("00")) {
                                                                second_passenger_age_et.setError("Passenger age cann't be zero");
                                                            } else {
                                                                if (rb_second_pass_male.isChecked() || rb_second_pass_female.isChecked()) {
                                                                    if (TextUtils.isEmpty(co_pass_three_name)) {
                                                                        third_passenger_name_et.setError("Please enter passenger name");
                                                                    } else {
                                                                        if (TextUtils.isEmpty(co_pass_three_age)) {
                                                                            third_passenger_age_et.setError("Please enter passenger age");
                                                                        } else {
                                                                            if (co_pass_three_age.equalsIgnoreCase("0") || co_pass_three_age.equalsIgnoreCase("00")) {
                                                                                third_passenger_age_et.setError("Passenger age cann't be zero");
                                                                            } else {
                                                                                if (rb_third_pass_male.isChecked() || rb_third_pass_female.isChecked()) {
                                                                                    if (TextUtils.isEmpty(co_pass_four_name)) {
                                                                                        fourth_passenger_name_et.setError("Please enter passenger name");
                                                                                    } else {
                                                                                        if (TextUtils.isEmpty(co_pass_four_age)) {
                                                                                            fourth_passenger_age_et.setError("Please enter passenger age");
                                                                                        } else {
                                                                                            if (co_pass_four_age.equalsIgnoreCase("0") || co_pass_four_age.equalsIgnoreCase("00")) {
                                                                                                fourth_passenger_age_et.setError("Passenger age cann't be zero");
                                                                                            } else {
                                                                                                // Fourth co passenger's gender gate; passing it
                                                                                                // means all five passengers passed every check.
                                                                                                if (rb_fourth_pass_male.isChecked() || rb_fourth_pass_female.isChecked()) {
                                                                                                    passenger_Name_Array.add(primary_user_name);
                                                                                                    passenger_Name_Array.add(co_pass_one_name);
                                                                                                    passenger_Name_Array.add(co_pass_two_name);
                                                                                                    passenger_Name_Array.add(co_pass_three_name);
                                                                                                    passenger_Name_Array.add(co_pass_four_name);
                                                                                                    passenger_Age_Array.add(user_age);
                                                                                                    passenger_Age_Array.add(co_pass_one_age);
                                                                                                    passenger_Age_Array.add(co_pass_two_age);
                                                                                                    passenger_Age_Array.add(co_pass_three_age);
                                                                                                    passenger_Age_Array.add(co_pass_four_age);
                                                                                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                                                                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                                                                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                                                                                    String primary_user_gender = "M";
                                                                                                    if (primaty_male_rb.isChecked()) {
                                                                                                        primary_user_gender = "M";
                                                                                                    } else if (primary_female_rb.isChecked()) {
                                                                                                        primary_user_gender = "F";
                                                                                                    }
                                                                                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                                                                                    String first_name = first_passenger_name_et.getText().toString().trim();
                                                                                                    String first_age = first_passenget_age_et.getText().toString().trim();
                                                                                                    String first_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(1);
                                                                                                    String first_user_gender = "M";
                                                                                                    if (rb_first_pass_male.isChecked()) {
                                                                                                        first_user_gender = "M";
                                                                                                    } else if (rb_first_pass_female.isChecked()) {
                                                                                                        first_user_gender = "F";
                                                                                                    }
                                                                                                    passenger_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + first_user_seat);
                                                                                                    String secondary_name = second_passenger_name_et.getText().toString().trim();
                                                                                                    String secondary_age = second_passenger_age_et.getText().toString().trim();
                                                                                                    String second_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(2);
                                                                                                    String secondary_user_gender = "M";
                                                                                                    if (rb_second_pass_male.isChecked()) {
                                                                                                        secondary_user_gender = "M";
                                                                                                    } else if (rb_second_pass_female.isChecked()) {
                                                                                                        secondary_user_gender = "F";
                                                                                                    }
                                                                                                    passenger_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + second_user_seat);
                                                                                                    String third_name = third_passenger_name_et.getText().toString().trim();
                                                                                                    String third_age = third_passenger_age_et.getText().toString().trim();
                                                                                                    String third_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(3);
                                                                                                    String third_user_gender = "M";
                                                                                                    if (rb_third_pass_male.isChecked()) {
                                                                                                        third_user_gender = "M";
                                                                                                    } else if (rb_third_pass_female.isChecked()) {
                                                                                                        third_user_gender = "F";
                                                                                                    }
                                                                                                    passenger_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + third_user_seat);
                                                                                                    String fourth_name = fourth_passenger_name_et.getText().toString().trim();
                                                                                                    String fourth_age = fourth_passenger_age_et.getText().toString().trim();
                                                                                                    // Seat index 4 belongs to the fourth co passenger,
                                                                                                    // the fifth passenger overall; the onward seat list
                                                                                                    // needs five entries here.
                                                                                                    String fourth_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(4);
                                                                                                    String fourth_user_gender = "M";
                                                                                                    if (rb_fourth_pass_male.isChecked()) {
                                                                                                        fourth_user_gender = "M";
                                                                                                    } else if (rb_fourth_pass_female.isChecked()) {
                                                                                                        fourth_user_gender = "F";
                                                                                                    }
                                                                                                    passenger_info_array.add(fourth_name + "##" + fourth_age + "##" + fourth_user_gender + "##" + fourth_user_seat);
                                                                                                    /**
                                                                                                     * return details
                                                                                                     * */
                                                                                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                                                                                        // Return seat indexes 0 to 4 mirror the onward ones,
                                                                                                        // so the return seat list also needs five entries.
                                                                                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                                                                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                                                                                        String co_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(1);
                                                                                                        passenger_return_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + co_user_return_seat);
                                                                                                        String primary_user_two_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(2);
                                                                                                        passenger_return_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + primary_user_two_return_seat);
                                                                                                        String primary_user_three_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(3);
                                                                                                        passenger_return_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + primary_user_three_return_seat);
                                                                                                        String primary_user_four_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(4);
                                                                                                        passenger_return_info_array.add(fourth_name + "##" + fourth_age + "##" + fourth_user_gender + "##" + primary_user_four_return_seat);
                                                                                                    }
                                                                                                    // Builds the request with five names, ages and
                                                                                                    // entries and opens the coupon screen.
                                                                                                    buildRequestParameter(contact_email_et.getText().toString().trim(), contact_phone_et.getText().toString().trim());

                                                                                                } else {
                                                                                                    // Refers to the fourth co passenger, counted fifth
                                                                                                    // with the primary passenger as first.
                                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose fifth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                                }

                                                                                            }
                                                                                        }

                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose fourth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                } else {
                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose third passenger gender", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose second passenger gender", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                } else if (SeatLayoutActivity.selectedSeats.size() == 6) {
                    // Six seats: the primary passenger plus the five co passengers read at the
                    // start, the largest count this screen handles.
                    passenger_info_array = new ArrayList<>();
                    passenger_return_info_array = new ArrayList<>();
                    if (TextUtils.isEmpty(primary_user_name)) {
                        primary_passenger_name_et.setError("Please enter passenger name");
                    } else {
                        if (TextUtils.isEmpty(user_age)) {
                            primary_passanger_age_et.setError("Please enter passenger age");
                        } else {
                            if (user_age.equalsIgnoreCase("0") || user_age.equalsIgnoreCase("00")) {
                                primary_passanger_age_et.setError("Passenger age cann't be zero");
                            } else {
                                if (primaty_male_rb.isChecked() || primary_female_rb.isChecked()) {
                                    if (TextUtils.isEmpty(co_pass_one_name)) {
                                        first_passenger_name_et.setError("Please enter passenger name");
                                    } else {
                                        if (TextUtils.isEmpty(co_pass_one_age)) {
                                            first_passenget_age_et.setError("Please enter passenger age");
                                        } else {
                                            if (co_pass_one_age.equalsIgnoreCase("0") || co_pass_one_age.equalsIgnoreCase("00")) {
                                                first_passenget_age_et.setError("Passenger age cann't be zero");
                                            } else {
                                                if (rb_first_pass_male.isChecked() || rb_first_pass_female.isChecked()) {
                                                    if (TextUtils.isEmpty(co_pass_two_name)) {
                                                        second_passenger_name_et.setError("Please enter passenger name");
                                                    } else {
                                                        if (TextUtils.isEmpty(co_pass_two_age)) {
                                                            second_passenger_age_et.setError("Please enter passenger age");
                                                        } else {
                                                            if (co_pass_two_age.equalsIgnoreCase("0") || co_pass_two_age.equalsIgnoreCase("00")) {
                                                                second_passenger_age_et.setError("Passenger age cann't be zero");
                                                            } else {
                                                                if (rb_second_pass_male.isChecked() || rb_second_pass_female.isChecked()) {
                                                                    if (TextUtils.isEmpty(co_pass_three_name)) {
                                                                        third_passenger_name_et.setError("Please enter passenger name");
                                                                    } else {
                                                                        if (TextUtils.isEmpty(co_pass_three_age)) {
                                                                            third_passenger_age_et.setError("Please enter passenger age");
                                                                        } else {
                                                                            if (co_pass_three_age.equalsIgnoreCase("0") || co_pass_three_age.equalsIgnoreCase("00")) {
                                                                                third_passenger_age_et.setError("Passenger age cann't be zero");
                                                                            } else {
                                                                                if (rb_third_pass_male.isChecked() || rb_third_pass_female.isChecked()) {
                                                                                    if (TextUtils.isEmpty(co_pass_four_name)) {
                                                                                        fourth_passenger_name_et.setError("Please enter passenger name");
                                                                                    } else {
                                                                                        if (TextUtils.isEmpty(co_pass_four_age)) {
                                                                                            fourth_passenger_age_et.setError("Please enter passenger age");
                                                                                        } else {
                                                                                            if (co_pass_four_age.equalsIgnoreCase("0") || co_pass_four_age.equalsIgnoreCase("00")) {
                                                                                                fourth_passenger_age_et.setError("Passenger age cann't be zero");
                                                                                            } else {
                                                                                                if (rb_fourth_pass_male.isChecked() || rb_fourth_pass_female.isChecked()) {
                                                                                                    if (TextUtils.isEmpty(co_pass_five_name)) {
                                                                                                        fifth_passenger_name_et.setError("Please enter passenger name");
                                                                                                    } else {
                                                                                                        if (TextUtils.isEmpty(co_pass_five_age)) {
                                                                                                            fifth_passenger_age_et.setError("Please enter passenger age");
                                                                                                        } else {
                                                                                                            if (co_pass_five_age.equalsIgnoreCase("0") || co_pass_five_age.equalsIgnoreCase("00")) {
                                                                                                                fifth_passenger_age_et.setError("Passenger age cann't be zero");
                                                                                                            } else {
                                                                                                                // Fifth co passenger's gender gate; passing it means
                                                                                                                // all six passengers passed every check.
                                                                                                                if (rb_fifth_pass_male.isChecked() || rb_fifth_pass_female.isChecked()) {
                                                                                                                    passenger_Name_Array.add(primary_user_name);
                                                                                                                    passenger_Name_Array.add(co_pass_one_name);
                                                                                                                    passenger_Name_Array.add(co_pass_two_name);
                                                                                                                    passenger_Name_Array.add(co_pass_three_name);
                                                                                                                    passenger_Name_Array.add(co_pass_four_name);
                                                                                                                    passenger_Name_Array.add(co_pass_five_name);
                                                                                                                    passenger_Age_Array.add(user_age);
                                                                                                                    passenger_Age_Array.add(co_pass_one_age);
                                                                                                                    passenger_Age_Array.add(co_pass_two_age);
                                                                                                                    passenger_Age_Array.add(co_pass_three_age);
                                                                                                                    passenger_Age_Array.add(co_pass_four_age);
                                                                                                                    passenger_Age_Array.add(co_pass_five_age);
                                                                                                                    String primary_name = primary_passenger_name_et.getText().toString().trim();
                                                                                                                    String primary_age = primary_passanger_age_et.getText().toString().trim();
                                                                                                                    String primary_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(0);
                                                                                                                    String primary_user_gender = "M";
                                                                                                                    if (primaty_male_rb.isChecked()) {
                                                                                                                        primary_user_gender = "M";
                                                                                                                    } else if (primary_female_rb.isChecked()) {
                                                                                                                        primary_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_seat);
                                                                                                                    String first_name = first_passenger_name_et.getText().toString().trim();
                                                                                                                    String first_age = first_passenget_age_et.getText().toString().trim();
                                                                                                                    String first_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(1);
                                                                                                                    String first_user_gender = "M";
                                                                                                                    if (rb_first_pass_male.isChecked()) {
                                                                                                                        first_user_gender = "M";
                                                                                                                    } else if (rb_first_pass_female.isChecked()) {
                                                                                                                        first_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + first_user_seat);
                                                                                                                    String secondary_name = second_passenger_name_et.getText().toString().trim();
                                                                                                                    String secondary_age = second_passenger_age_et.getText().toString().trim();
                                                                                                                    String second_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(2);
                                                                                                                    String secondary_user_gender = "M";
                                                                                                                    if (rb_second_pass_male.isChecked()) {
                                                                                                                        secondary_user_gender = "M";
                                                                                                                    } else if (rb_second_pass_female.isChecked()) {
                                                                                                                        secondary_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + second_user_seat);
                                                                                                                    String third_name = third_passenger_name_et.getText().toString().trim();
                                                                                                                    String third_age = third_passenger_age_et.getText().toString().trim();
                                                                                                                    String third_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(3);
                                                                                                                    String third_user_gender = "M";
                                                                                                                    if (rb_third_pass_male.isChecked()) {
                                                                                                                        third_user_gender = "M";
                                                                                                                    } else if (rb_third_pass_female.isChecked()) {
                                                                                                                        third_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + third_user_seat);

                                                                                                                    String fourth_name = fourth_passenger_name_et.getText().toString().trim();
                                                                                                                    String fourth_age = fourth_passenger_age_et.getText().toString().trim();
                                                                                                                    String fourth_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(4);
                                                                                                                    String fourth_user_gender = "M";
                                                                                                                    if (rb_fourth_pass_male.isChecked()) {
                                                                                                                        fourth_user_gender = "M";
                                                                                                                    } else if (rb_fourth_pass_female.isChecked()) {
                                                                                                                        fourth_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(fourth_name + "##" + fourth_age + "##" + fourth_user_gender + "##" + fourth_user_seat);
                                                                                                                    String fifth_name = fifth_passenger_name_et.getText().toString().trim();
                                                                                                                    String fifth_age = fifth_passenger_age_et.getText().toString().trim();
                                                                                                                    // Seat index 5 belongs to the fifth co passenger,
                                                                                                                    // the sixth passenger; the onward seat list needs
                                                                                                                    // six entries for this branch.
                                                                                                                    String fifth_user_seat = Consatant.ONE_JOURNEY_SEATS_ARRAY.get(5);
                                                                                                                    String fifth_user_gender = "M";
                                                                                                                    if (rb_fifth_pass_male.isChecked()) {
                                                                                                                        fifth_user_gender = "M";
                                                                                                                    } else if (rb_fifth_pass_female.isChecked()) {
                                                                                                                        fifth_user_gender = "F";
                                                                                                                    }
                                                                                                                    passenger_info_array.add(fifth_name + "##" + fifth_age + "##" + fifth_user_gender + "##" + fifth_user_seat);
                                                                                                                    /**
                                                                                                                     * return journey details
                                                                                                                     * */
                                                                                                                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                                                                                                                        // Six return entries with return seats 0 to 5, in
                                                                                                                        // the same passenger order as the onward list.
                                                                                                                        String primary_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(0);
                                                                                                                        passenger_return_info_array.add(primary_name + "##" + primary_age + "##" + primary_user_gender + "##" + primary_user_return_seat);
                                                                                                                        String co_user_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(1);
                                                                                                                        passenger_return_info_array.add(first_name + "##" + first_age + "##" + first_user_gender + "##" + co_user_return_seat);
                                                                                                                        String primary_user_two_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(2);
                                                                                                                        passenger_return_info_array.add(secondary_name + "##" + secondary_age + "##" + secondary_user_gender + "##" + primary_user_two_return_seat);
                                                                                                                        String primary_user_three_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(3);
                                                                                                                        passenger_return_info_array.add(third_name + "##" + third_age + "##" + third_user_gender + "##" + primary_user_three_return_seat);
                                                                                                                        String primary_user_four_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(4);
                                                                                                                        passenger_return_info_array.add(fourth_name + "##" + fourth_age + "##" + fourth_user_gender + "##" + primary_user_four_return_seat);
                                                                                                                        String primary_user_five_return_seat = Consatant.RETURN_JOURNEY_SEATS_ARRAY.get(5);
                                                                                                                        passenger_return_info_array.add(fifth_name + "##" + fifth_age + "##" + fifth_user_gender + "##" + primary_user_five_return_seat);
                                                                                                                    }

                                                                                                                    // Builds the request with six names, ages and
                                                                                                                    // entries and opens the coupon screen.
                                                                                                                    buildRequestParameter(contact_email_et.getText().toString().trim(), contact_phone_et.getText().toString().trim());
                                                                                                                } else {
                                                                                                                    // Refers to the fifth co passenger, counted sixth
                                                                                                                    // with the primary passenger as first.
                                                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose sixth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                                                }

                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                } else {
                                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose fifth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                                }

                                                                                            }
                                                                                        }

                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose fourth passenger gender", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose third passenger gender", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose second passenger gender", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(PassangerDetailsScreen.this, "Please choose first passenger gender", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * hide the actionbar for the current active window
     */
    public void hideActionBar() {
        // Hides the support action bar; going back is handled through the back_passenger_page view
        // and the system back key instead.
        getSupportActionBar().hide();
    }

    /**
     * Finds all views, hides every passenger card, writes the route and bus text, and fills the
     * contact fields for a logged-in user. The order matters: the cards must be found before
     * makeUiVisibilityGone touches them, and the contact fields before checkUserLoginStatus writes
     * into them.
     */
    public void initView() {
        /**
         * Navigation for the page wise
         */
        btnBack = (ImageView) findViewById(R.id.back);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Updated on each countdown tick with the time left to finish the booking.
        timer_display_lay = (TextView) findViewById(R.id.timer_display_lay);
        /**
         * CardView basedon the User included and gone on the selected seats
         */
        primary_contact_cdview = (CardView)
                findViewById(R.id.user_info_card);
        // For n seats, onCreate shows the first n of these six cards in the order they are found
        // here.
        first_passenger_cdview = (CardView)
                findViewById(R.id.passanger_details_card_one);
        second_passenger_cdview = (CardView)
                findViewById(R.id.passanger_details_card_two);
        third_passenger_cdview = (CardView)
                findViewById(R.id.co_passanger_details_card_two);
        fourth_passenger_cdview = (CardView)
                findViewById(R.id.co_passanger_details_card_three);

        fifth_passenger_cdview = (CardView)
                findViewById(R.id.co_passanger_details_card_four);
        sixth_passenger_cdview = (CardView)
                findViewById(R.id.co_passanger_details_card_five);
        // This view, not btnBack, carries the click listener that opens the discard dialog.
        back_passenger_page = (ImageView) findViewById(R.id.back_passenger_page);
        // Hides all six cards so that onCreate only has to show the ones the seat count needs;
        // with zero or more than six seats they all stay hidden.
        makeUiVisibilityGone();
        /**
         * Primary contact layout
         */
        contact_email_et = (EditText) findViewById(R.id.email_id_field);
        // Filled from preferences by setUserDetails for a logged-in user and read again on submit,
        // so the user can edit both before submitting.
        contact_phone_et = (EditText) findViewById(R.id.phone_number_field);
        /**
         * Primary passenger layout
         */
        primary_passenger_name_et = (EditText) findViewById(R.id.pass_name_field);
        primary_passanger_age_et = (EditText) findViewById(R.id.pass_age_field);
        /**
         * Co passengers details
         */
        first_passenger_name_et = (EditText) findViewById(R.id.co_pass_name_field);
        // The first co passenger uses the unsuffixed co_pass ids; the second to fifth use the _one
        // to _four suffixes.
        first_passenget_age_et = (EditText) findViewById(R.id.co_pass_age_field);
        second_passenger_name_et = (EditText) findViewById(R.id.co_pass_name_field_one);
        second_passenger_age_et = (EditText) findViewById(R.id.co_pass_age_field_one);
        third_passenger_name_et = (EditText) findViewById(R.id.co_pass_name_field_two);
        third_passenger_age_et = (EditText) findViewById(R.id.co_pass_age_field_two);
        fourth_passenger_name_et = (EditText) findViewById(R.id.co_pass_name_field_three);
        fourth_passenger_age_et = (EditText) findViewById(R.id.co_pass_age_field_three);
        fifth_passenger_name_et = (EditText) findViewById(R.id.co_pass_name_field_four);
        fifth_passenger_age_et = (EditText) findViewById(R.id.co_pass_age_field_four);

        /**
         * Gender radio buttons details
         */
        primaty_male_rb = (RadioButton) findViewById(R.id.radio_pirates);
        // Each passenger has a male and a female radio: check_Radio_Button_Status turns their
        // changes into the gender code of the matching model entry, and the submit checks need one
        // of each pair checked.
        primary_female_rb = (RadioButton) findViewById(R.id.radio_ninjas);
        rb_first_pass_male = (RadioButton) findViewById(R.id.co_radio_pirates);
        rb_first_pass_female = (RadioButton) findViewById(R.id.co_radio_ninjas);
        rb_second_pass_male = (RadioButton) findViewById(R.id.co_radio_pirates_one);
        rb_second_pass_female = (RadioButton) findViewById(R.id.co_radio_ninjas_one);
        rb_third_pass_male = (RadioButton) findViewById(R.id.co_radio_pirates_two);
        rb_third_pass_female = (RadioButton) findViewById(R.id.co_radio_ninjas_two);
        rb_fourth_pass_female = (RadioButton) findViewById(R.id.co_radio_ninjas_three);
        rb_fourth_pass_male = (RadioButton) findViewById(R.id.co_radio_pirates_three);
        rb_fifth_pass_male = (RadioButton) findViewById(R.id.co_radio_pirates_four);
        rb_fifth_pass_female = (RadioButton) findViewById(R.id.co_radio_ninjas_four);
        /**
         * Based on the seat sets the UI display based on the selected seat
         */
        txt_ticket_first = (TextView) findViewById(R.id.seat_number_txt);
        // Seat number texts for cards two to six; onCreate writes "Seat No: " plus the seat into
        // the ones it shows.
        txt_ticket_second = (TextView) findViewById(R.id.co_seat_number_txt);
        txt_ticket_third = (TextView) findViewById(R.id.co_seat_number_txt_one);
        txt_ticket_fourth = (TextView) findViewById(R.id.co_seat_number_txt_two);
        txt_ticket_fifth = (TextView) findViewById(R.id.co_seat_number_txt_three);
        txt_ticket_sixth = (TextView) findViewById(R.id.co_seat_number_txt_four);
        // Route text; its direction depends on the return boarding flag checked below.
        destination_txt = (TextView) findViewById(R.id.destination_txt);
        bus_type_txt = (TextView) findViewById(R.id.bus_type_txt);
        // Used by buildRequestParameter to warn when offline after the coupon screen is opened.
        cd = new ConnectDetector(PassangerDetailsScreen.this);
        // The return leg shows the route reversed: with from city A and to city B, the text reads
        // "B - A" when RETURN_BORADING_POINT_CLICKED is set and "A - B" otherwise.
        if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
            destination_txt.setText(Consatant.selected_to_city_name + " - " + Consatant.selected_from_city_name);
        } else {
            destination_txt.setText(Consatant.selected_from_city_name + " - " + Consatant.selected_to_city_name);
        }
        // For a bus named Express of type AC Sleeper this shows "Express(AC Sleeper)"; no space is
        // added before the bracket.
        bus_type_txt.setText(Consatant.BUSNAME + "(" + Consatant.BUSTYPE + ")");
        // Runs last because it loads prefs and writes into the contact fields found above;
        // buildRequestParameter and PaymentApi later read prefs loaded here.
        checkUserLoginStatus();
    }

    /**
     * Handle the UI based on the selected seat from the previous screen
     */
    public void handleUiVisibility(int selected_seats_size) {
        // Only turns cards on and hides none, so cards beyond the count keep whatever visibility
        // they had; it gives the right set only after makeUiVisibilityGone. Counts outside one to
        // six change nothing.
        if (selected_seats_size == 1) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
        } else if (selected_seats_size == 2) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
            second_passenger_cdview.setVisibility(View.VISIBLE);
        } else if (selected_seats_size == 3) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
            second_passenger_cdview.setVisibility(View.VISIBLE);
            third_passenger_cdview.setVisibility(View.VISIBLE);
        } else if (selected_seats_size == 4) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
            second_passenger_cdview.setVisibility(View.VISIBLE);
            third_passenger_cdview.setVisibility(View.VISIBLE);
            fourth_passenger_cdview.setVisibility(View.VISIBLE);
        } else if (selected_seats_size == 5) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
            second_passenger_cdview.setVisibility(View.VISIBLE);
            third_passenger_cdview.setVisibility(View.VISIBLE);
            fourth_passenger_cdview.setVisibility(View.VISIBLE);
            fifth_passenger_cdview.setVisibility(View.VISIBLE);
        } else if (selected_seats_size == 6) {
            first_passenger_cdview.setVisibility(View.VISIBLE);
            second_passenger_cdview.setVisibility(View.VISIBLE);
            third_passenger_cdview.setVisibility(View.VISIBLE);
            fourth_passenger_cdview.setVisibility(View.VISIBLE);
            fifth_passenger_cdview.setVisibility(View.VISIBLE);
            sixth_passenger_cdview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initially all the UI visibility based on the seat size set the GONE status
     */
    public void makeUiVisibilityGone() {
        // Hides all six passenger cards; initView calls it right after the cards are found, so the
        // screen starts with none shown.
        first_passenger_cdview.setVisibility(View.GONE);
        second_passenger_cdview.setVisibility(View.GONE);
        third_passenger_cdview.setVisibility(View.GONE);
        fourth_passenger_cdview.setVisibility(View.GONE);
        fifth_passenger_cdview.setVisibility(View.GONE);
        sixth_passenger_cdview.setVisibility(View.GONE);
    }

    // setting the user details to the fields
    public void setUserDetails() {
        // Reads the stored mobile number and email with null defaults; a missing key gives null,
        // which setText shows as an empty field.
        String mobile_number = prefs.getString("user_mobile", null);
        String email_id = prefs.getString("user_email", null);
        contact_email_et.setText(email_id);
        contact_phone_et.setText(mobile_number);
    }

    /**
     * check the user is logged in or not
     */
    public boolean checkUserLoginStatus() {
        // Login is judged by whether the "Login_Status" key exists, not by its stored value; prefs
        // is loaded first because both the check and setUserDetails read it.
        isUserLoggedin = false;
        initializePreferance();
        if (prefs.contains("Login_Status")) {
            isUserLoggedin = true;
            setUserDetails();
        } else {
            isUserLoggedin = false;
        }
        return isUserLoggedin;
    }

    /**
     * Loads the default shared preferences once and keeps them in the static prefs field; later
     * calls, from this or any later instance of the screen, reuse the object loaded first.
     */
    public void initializePreferance() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * Builds the booking request and opens the coupon screen
     */
    public void buildRequestParameter(String email, String phone) {
        prefs.getString("auth_token", null);
        // Needs prefs loaded, which initView does through checkUserLoginStatus. When the user is
        // not logged in these reads return null, and JSONObject.put with a null value leaves
        // user_id and user_name out of the request.
        String user_id = prefs.getString("user_id", null);
        String user_name = prefs.getString("user_fullname", null);
        // A new object on each call, kept in the public static field so the request stays
        // reachable after this method returns. Keys are added one after another, and an exception
        // stops the remaining additions.
        jsonObject_buslist_data = new JSONObject();
        try {
            /**
             * Json object creation
             */
            jsonObject_buslist_data.put("user_id", user_id);
            jsonObject_buslist_data.put("user_name", user_name);
            jsonObject_buslist_data.put("billing_email", email);
            jsonObject_buslist_data.put("billing_tel", phone);
            // Onward journey data comes straight from static fields filled on earlier screens;
            // none of it is checked here.
            jsonObject_buslist_data.put("travelFrom", AppConstants.FROM_LOCATION_NAME_API);
            jsonObject_buslist_data.put("travelTo", AppConstants.TO_LOCATION_NAME_API);
            jsonObject_buslist_data.put("onwardBoardingTime", Consatant.ONE_WAY_BOARDING_TIME);
            jsonObject_buslist_data.put("onwardBoardingPoint", AppConstants.BOARDING_POINT_ID);
            jsonObject_buslist_data.put("onwardSeats", AppConstants.ONE_WAY_SELECTED_SEAT);
            jsonObject_buslist_data.put("onwardBus", AppConstants.BUS_ID);
            jsonObject_buslist_data.put("onwardtotalFare", AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT);
            jsonObject_buslist_data.put("journeyDate", Consatant.DATE);
            /**
             * Return journey details
             */
            if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                // A return journey adds eight more keys for the second leg; without the return
                // flag these keys are left out.
                jsonObject_buslist_data.put("returnBus", AppConstants.RETURN_BUS_ID);
                jsonObject_buslist_data.put("returnSeats", AppConstants.RETURN_SELECTED_SEAT);
                jsonObject_buslist_data.put("returntotalFare", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
                jsonObject_buslist_data.put("returnBoardingPoint", AppConstants.RETURN_BOARDING_POINT_ID);
                jsonObject_buslist_data.put("returnBoardingTime", Consatant.RETURN_BOARDING_TIME);
                jsonObject_buslist_data.put("returnDate", Consatant.RETURN_JOURNEY_DATE);
                jsonObject_buslist_data.put("returnTravelFrom", Consatant.RETURN_JOURNEY_FROM_ID);
                jsonObject_buslist_data.put("returnTravelTo", Consatant.RETURN_JOURNEY_TO_ID);
                // Commas are removed before summing because getTotalAmount strips only spaces and
                // Double.parseDouble rejects "1,250". The static field itself is rewritten, so
                // later readers such as buildPayMentRequest see the comma-free value. A null fare
                // throws here and ends the JSON building at this point.
                if (AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.contains(",")) {
                    AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT = AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.replace(",", "");
                }
                if (AppConstants.RETURN_SEAT_TOTAL_AMOUNT.contains(",")) {
                    AppConstants.RETURN_SEAT_TOTAL_AMOUNT = AppConstants.RETURN_SEAT_TOTAL_AMOUNT.replace(",", "");
                }

                // Example: onward "1,250" and return "1,100" become "1250" and "1100" above, and
                // the sum is 2350.0; if either string fails to parse, the amount is 0.
                double amount = getTotalAmount(AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT, AppConstants.RETURN_SEAT_TOTAL_AMOUNT);

                jsonObject_buslist_data.put("amount", amount);
                // Here deoj and partial_journey are sent as stored; a null value makes put leave
                // the key out.
                jsonObject_buslist_data.put("deoj", AppConstants.deoj);
                jsonObject_buslist_data.put("partial_journey", AppConstants.partial_journey);

                /**
                 * Return journey
                 * */
                jsonObject_buslist_data.put("rdeoj", AppConstants.rdeoj);
                // Return leg counterparts of the two keys above, taken from AppConstants as they
                // are.
                jsonObject_buslist_data.put("rpartial_journey", AppConstants.rpartial_journey);

            } else {
                /**
                 * Removing the common seprator for the amount
                 * **/
                if (AppConstants.deoj == null) {
                    // A missing deoj falls back to the destination name, and the static field
                    // keeps that value for later requests too.
                    AppConstants.deoj = AppConstants.TO_LOCATION_NAME_API;
                }
                jsonObject_buslist_data.put("deoj", AppConstants.deoj);
                jsonObject_buslist_data.put("partial_journey", AppConstants.partial_journey);
                // Same comma stripping as in the return branch, applied to the onward fare alone.
                if (AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.contains(",")) {
                    AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT = AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.replace(",", "");
                }
                getTotalAmount(AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT, String.valueOf("0"));
                // With "0" as the return part the amount is the onward fare as a number, so "1250"
                // gives 1250.0.
                double amount = getTotalAmount(AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT, String.valueOf("0"));
                jsonObject_buslist_data.put("amount", amount);
            }

            // traveller, gender and age are parallel arrays in which index i of each belongs to
            // passenger i in screen order. Names and ages come from the submit; genders come from
            // passengerDetailsModel, whose length is the seat count.
            JSONArray jsonArray_user_names = new JSONArray();
            for (int i = 0; i < passenger_Name_Array.size(); i++) {
                jsonArray_user_names.put(passenger_Name_Array.get(i));
            }
            /**
             * Passenger string
             */
            jsonObject_buslist_data.put("traveller", jsonArray_user_names);
            JSONArray jsonArray_user_gender = new JSONArray();
            // Each code is "0" or "1" as set by the radio listeners; an entry whose radios never
            // fired a listener keeps its starting "0".
            for (int i = 0; i < passengerDetailsModel.size(); i++) {
                jsonArray_user_gender.put(passengerDetailsModel.get(i).getClickedgender());
            }
            /**
             * Gender codes of the passengers
             */
            jsonObject_buslist_data.put("gender", jsonArray_user_gender);
            // Ages stay strings as typed, so the array holds "30" rather than the number 30.
            JSONArray jsonArray_age_list = new JSONArray();
            for (int i = 0; i < passenger_Age_Array.size(); i++) {
                jsonArray_age_list.put(passenger_Age_Array.get(i));
            }
            jsonObject_buslist_data.put("age", jsonArray_age_list);
            // tid is the current time in whole seconds from getTicketNumber; order_id is a fresh
            // random number from getOrderID, which also stores it in order_id_new.
            jsonObject_buslist_data.put("tid", getTicketNumber());
            jsonObject_buslist_data.put("order_id", getOrderID());
            jsonObject_buslist_data.put("merchant_id", "YOUR_MERCHANT_ID");
            // The same blocked id list that the discard and expiry dialogs send under "ids" to
            // release the seats.
            jsonObject_buslist_data.put("blocked_ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);

        } catch (Exception e) {
            // A failing put or fare step is only printed; the code below still runs, so the coupon
            // screen opens with whatever keys were added before the failure.
            e.printStackTrace();
        }
        /**
         * Setting the total no of passengers
         * */
        AppConstants.No_Passenger = String.valueOf(passenger_Name_Array.size());
        // The coupon screen opens whether or not a network is available. The offline check below
        // only adds a warning toast. CouponCodeApply runs the countdown on from here.
        stopCountDownTimer();
        startActivity(new Intent(PassangerDetailsScreen.this, CouponCodeApply.class));
        /**
         * Warn when there is no network connection
         */
        if (!cd.isNetworkAvailable()) {
            Toast.makeText(PassangerDetailsScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Getting the ticket number
     */
    public String getTicketNumber() {
        // Integer division turns milliseconds into whole seconds, so two calls within the same
        // second give the same value; for example 5999 ms would give "5".
        long ticket_no = System.currentTimeMillis() / 1000;
        return String.valueOf(ticket_no);
    }

    /**
     * Returns a random order id and keeps it in order_id_new, so the id placed in the last built
     * request can still be read afterwards.
     */
    public String getOrderID() {
        // Bounds passed to ServiceUtility.randInt are 0 and 999999999; the boxed result is turned
        // into its decimal text for both the field and the return value.
        Integer order_id = ServiceUtility.randInt(0, 999999999);
        this.order_id_new = String.valueOf(order_id);
        return String.valueOf(order_id);

    }

    /**
     * UpDateBlockedSeatStatus ServerSide API calling
     */
    private class UpDateBlockedSeatStatus extends AsyncTask<String, Void, Boolean> {
        /**
         * status and message are filled from the reply on the worker thread and read in
         * onPostExecute, which AsyncTask runs on the main thread afterwards. response_object stays
         * null when posting or parsing fails, and onPostExecute treats that as a network error.
         */
        String status;
        String message;
        JSONObject response_object;
        /**
         * Endpoint is the API base URL plus "updateSeatblock".
         */
        String updateBlockSeatsdAPI = ApiConfigs.API_BASE_URL + "updateSeatblock";
        ProgressDialog dialog;
        DbHelper db;
        String user_email;
        JSONObject jsonObject;

        /**
         * Takes the body prepared by PaymentApi: the user id and the blocked seat ids under "ids".
         */
        public UpDateBlockedSeatStatus(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog that the user cannot dismiss blocks the screen until onPostExecute
            // closes it.
            dialog = ProgressDialog.show(PassangerDetailsScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Three outcomes: no JSON reply gives the network toast; a reply whose status_code is
            // "200" goes on to payment; any other reply shows the server's status_message.
            if (response_object != null) {
                if (status != null && status.equalsIgnoreCase("200")) {
                    // The blocked ids move from SeatLayoutActivity into AppConstants and the seat
                    // screen's field is cleared, so from here the ids are reached through
                    // AppConstants.
                    AppConstants.BLOCKED_SEAT_IDS_APP_CONSTANT = SeatLayoutActivity.BLOCKED_SEAT_IDS;
                    SeatLayoutActivity.BLOCKED_SEAT_IDS = null;
                    // The countdown stops before the payment screen opens, so the expiry dialog
                    // cannot appear on this screen during payment.
                    stopCountDownTimer();
                    // buildPayMentRequest reads RETURN_JOURNEY_CLEICKED to choose between the
                    // one-way and the summed amount, so it must run before the two flags below are
                    // cleared.
                    buildPayMentRequest();
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;

                } else {
                    // The server's own status_message is shown and the screen stays, so the user
                    // can try again.
                    Toast.makeText(PassangerDetailsScreen.this, message, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(PassangerDetailsScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String str_json;
            try {
                // Runs on the worker thread; if postData throws, or its text is not JSON,
                // response_object stays null.
                str_json = new Jsonparsewithobject().postData(updateBlockSeatsdAPI, jsonObject);
                response_object = new JSONObject(str_json);
                if (response_object != null) {
                    // getString throws when a key is missing, and the catch then skips the
                    // remaining reads while fields already set keep their values. A reply with
                    // status_code and status_message but no "datetimes" still counts as success in
                    // onPostExecute.
                    status = response_object.getString("status_code");
                    message = response_object.getString("status_message");
                    JSONArray jsonArray = response_object.getJSONArray("datetimes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each pass overwrites the static field, so the last entry's "created"
                        // value is kept; with two entries the second one's value remains.
                        BLOCKED_TIME_DATE = jsonObject.getString("created");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null; onPostExecute works from the fields set above, not from this result.
            return null;
        }
    }

    /**
     * Opens the payment web view with the gateway extras and closes this screen. order_id is
     * expected to have been set by PaymentApi before this runs, and the amount depends on the
     * return journey flag.
     */
    public void buildPayMentRequest() {
        Intent in = new Intent(PassangerDetailsScreen.this, WebViewActivity.class);
        in.putExtra("access_code", "YOUR_ACCESS_CODE");
        in.putExtra("merchant_id", "YOUR_MERCHANT_ID");
        // The order id from the checkout reply, the same value PaymentApi copied into
        // AppConstants.ORDER_ID.
        in.putExtra("order_id", order_id);
        in.putExtra("currency", "INR");
        if (AppConstants.RETURN_JOURNEY_CLEICKED) {
            // The summed double is turned into text first, so 1250 plus 1100 becomes "2350.0"
            // before removeSpecialCharacters gets it; the one-way case passes the stored fare
            // text, comma-free if buildRequestParameter ran.
            in.putExtra("amount", SeatLayoutActivity.removeSpecialCharacters(String.valueOf(getTotalAmount(AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT, AppConstants.RETURN_SEAT_TOTAL_AMOUNT))));
        } else {
            in.putExtra("amount", SeatLayoutActivity.removeSpecialCharacters(AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT));
        }
        // Redirect and cancel both point to the same URL from ApiConfigs.
        in.putExtra("redirect_url", ApiConfigs.CCAVENUE_GET_REDIRECT_URL);
        in.putExtra("cancel_url", ApiConfigs.CCAVENUE_GET_REDIRECT_URL);
        in.putExtra("rsa_key_url", ApiConfigs.CCAVENUE_GET_RSA_KEY_URL);
        startActivity(in);
        // finish() removes this screen from the back stack, so back from the payment screen does
        // not return here.
        finish();

    }

    /**
     * Timer for making automatic back
     * Once the allotted time is over control goes back to the main tab screen
     */
    public void callFun() {
        // Schedules a one-shot task on the static timer after AppConstants.GET_ELAPSE_TIME
        // milliseconds. The task runs on the timer's own thread, so the toasts, finish and the new
        // activity are posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Toasts, finish and startActivity must run on the main thread; runOnUiThread
                // queues this block there from the timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PassangerDetailsScreen.this, "Allorted time is over for the transation", Toast.LENGTH_LONG).show();
                        // After this cancel the timer takes no more tasks; onCreate creates a new
                        // Timer for each instance of the screen.
                        timer.cancel();
                        myCountDownTimer.cancel();
                        Consatant.ClearConstantVariables();
                        // finish and the TabActivity start both happen in this one UI-thread
                        // block, after both timers are cancelled and the shared constants are
                        // cleared.
                        finish();
                        Toast.makeText(PassangerDetailsScreen.this,
                                "The Alloted Time for Booking a ticket has been Expired", Toast.LENGTH_LONG).show();
                        Intent in = new Intent(PassangerDetailsScreen.this, TabActivity.class);
                        startActivity(in);
                    }
                });
            }
        }, AppConstants.GET_ELAPSE_TIME);
    }

    /**
     * Formats a millisecond value as minutes:seconds
     */
    public String getSeconds(long milis) {
        // Turns milliseconds into minutes and seconds with integer division; 125000 ms gives 2
        // minutes and 5 seconds, shown as "2:05".
        Integer mil = (int) milis;
        Integer minute = (mil / (1000 * 60));
        // The remainder by 60 keeps only the seconds past the whole minutes: 125000 / 1000 = 125,
        // and 125 % 60 = 5.
        Integer seconds = (mil / 1000) % 60;
        // %02d pads the seconds, so 5 seconds prints as "05"; minutes are not padded.
        return String.format("%d:%02d", minute, seconds);
    }

    /**
     * Takes over from the seat screen's countdown: the old one is cancelled, then a new countdown
     * of the given length starts and ticks every AppConstants.ELAPSED_TIME_INTERVAL milliseconds.
     */
    public void startCountDownTimer(long timer) {
        // SeatLayoutActivity.myCountDownTimer must already exist here, or this call throws
        // NullPointerException before the new countdown is created.
        SeatLayoutActivity.myCountDownTimer.cancel();
        myCountDownTimer = new MyCountDownTimer(timer, AppConstants.ELAPSED_TIME_INTERVAL);
        myCountDownTimer.start();
    }

    /**
     * Static so that code without an instance can stop the countdown; it expects myCountDownTimer
     * to have been started, as onCreate does.
     */
    public static void stopCountDownTimer() {
        myCountDownTimer.cancel();
    }

    /**
     * Inner class, so its callbacks can reach this screen's views and dialogs; CountDownTimer
     * delivers them on the thread that started it, the main thread here.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 125000 ms left the text reads "Please purchase the tickets within 2:05
            // minute(s)".
            timer_display_lay.setText("Please purchase the tickets within " + getSeconds(millisUntilFinished)
                    + " minute(s)");
            // Writing the remaining time into the shared constant lets the next countdown resume
            // from it: onCreate starts with AppConstants.GET_ELAPSE_TIME, so a screen reopened
            // after 90 s of a 600000 ms budget starts near 510000 ms.
            AppConstants.GET_ELAPSE_TIME = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // When time runs out the expiry dialog is shown; the seats are released only after OK
            // is tapped.
            ElapseTImeDialog();
        }
    }

    /**
     * Array list Initialize
     */
    public void initializeModel() {
        // Must run before check_Radio_Button_Status, which adds the per-seat entries to this list.
        passengerDetailsModel = new ArrayList<>();
    }

    /**
     * Adds one model entry per selected seat with the default gender code
     */
    public void addDataToModel(int seat_size) {
        // Adds entries without clearing the list first; onCreate reaches it once, right after
        // initializeModel creates the list.
        for (int i = 0; i < seat_size; i++) {
            // Entry i gets the id "i" and the male code, so before any radio change three seats
            // give codes "0", "0", "0".
            PassengerDetailsModel model = new PassengerDetailsModel(String.valueOf(i), GENDER_MALE_CODE);
            passengerDetailsModel.add(model);
        }
    }

    /**
     * Checking out the checked radio button status
     */
    public void check_Radio_Button_Status() {
        // adding into Model
        addDataToModel(SeatLayoutActivity.selectedSeats.size());

        // One seat: both listeners write on check and on uncheck, so the code follows whichever
        // button changed last; switching from male to female writes "1" from both callbacks.
        if (SeatLayoutActivity.selectedSeats.size() == 1) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            // Entry 0 is the only entry for one seat; its code becomes the single value of the
            // "gender" array.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    } else {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    } else {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            /**
             * Selected Two Seats
             */
        } else if (SeatLayoutActivity.selectedSeats.size() == 2) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_first_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            // From two seats up, listeners write only when a button becomes checked. Entry 0 is
            // the primary passenger, entry 1 the first co passenger, and so on, matching the
            // traveller and age arrays.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            // The first co passenger's pair writes entry 1.
            rb_first_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_first_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
        } else if (SeatLayoutActivity.selectedSeats.size() == 3) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_first_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_second_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            // Three seats attach the two-seat listeners again and add the second co passenger's
            // pair on entry 2.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_first_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_first_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            // The second co passenger's pair writes entry 2, the last entry for three seats.
            rb_second_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_second_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            /**
             * Selected four seats
             */
        } else if (SeatLayoutActivity.selectedSeats.size() == 4) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_first_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_second_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_third_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            // Four seats add the third co passenger's pair on entry 3 to the listeners used for
            // three seats.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_first_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_first_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_second_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_second_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            // The third co passenger's pair writes entry 3.
            rb_third_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_third_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
        } else if (SeatLayoutActivity.selectedSeats.size() == 5) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_first_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_second_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_third_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_fourth_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }

            // Five seats: the pairs of the primary and four co passengers map to entries 0 to 4.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_first_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_first_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_second_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_second_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_third_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_third_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            // The fourth co passenger's pair writes entry 4, the last entry for five seats.
            rb_fourth_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(4).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_fourth_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(4).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            /**
             * Selected six seats
             */
        } else if (SeatLayoutActivity.selectedSeats.size() == 6) {
            if (primaty_male_rb.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_first_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_second_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_third_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_fourth_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            if (rb_fifth_pass_male.isChecked()) {
                passenger_Gender_Array.add("1");
            }
            // Six seats use entries 0 to 5; the primary passenger's pair writes entry 0 as in
            // every branch.
            primaty_male_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            primary_female_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(0).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_first_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_first_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(1).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_second_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_second_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(2).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_third_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_third_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(3).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            rb_fourth_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(4).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_fourth_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(4).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
            // The fifth co passenger's pair writes entry 5, the last entry for six seats.
            rb_fifth_pass_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(5).setClickedgender(GENDER_MALE_CODE);
                    }
                }
            });
            rb_fifth_pass_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passengerDetailsModel.get(5).setClickedgender(GENDER_FEMALE_CODE);
                    }
                }
            });
        }


    }

    /**
     * Adds the onward and return fares; spaces are removed from both
     */
    public double getTotalAmount(String onwardTotaFare, String returnTotalFare) {
        /**
         * calculating the totla amount
         */
        if (onwardTotaFare.contains(" ")) {
            String arrayString_onwardTotaFare = onwardTotaFare.split(" ").toString();
            Log.d("Array", arrayString_onwardTotaFare);
            onwardTotaFare = onwardTotaFare.replace(" ", "");
        }
        String returnFare = returnTotalFare.contains(" ")
                ? returnTotalFare.replace(" ", "") : returnTotalFare;
        // The total stays 0 when either string fails to parse, so one bad value zeroes the whole
        // sum, not just its own part. Example: "1250" and "1 100" give 1250.0 + 1100.0 = 2350.0.
        // Inner spaces are removed from both fares, but commas are not removed here at all, so
        // callers strip commas first.
        double amount = 0;
        try {
            amount = Double.parseDouble(onwardTotaFare) +
                    Double.parseDouble(returnFare);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the sum as a double; callers that need text, such as buildPayMentRequest,
        // convert it with String.valueOf, which adds ".0" to whole numbers.
        return amount;
    }

    /**
     * This dialog will pops up if time expired
     */
    public void ElapseTImeDialog() {
        // Inflates the dialog layout shared with the discard dialog and takes its inner
        // RelativeLayout as the custom view; only the message text differs.
        View view = LayoutInflater.from(PassangerDetailsScreen.this).inflate(R.layout.logintopay_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) view.findViewById(R.id.logout_text);
        logout_text.setText("The Allocated Time Has Been Expired For Booking The Ticket");
        // Neither back nor an outside tap closes it, and buttons do not close it by themselves, so
        // the OK handler dismisses it through mMaterialDialog.
        mMaterialDialog = new MaterialDialog.Builder(PassangerDetailsScreen.this)
                .cancelable(false).autoDismiss(false)
                .customView(relativeLayout, true).positiveText("OK")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black)).titleColorRes(R.color.orange)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // On OK the seat screen's countdown is cancelled too, and the blocked seat
                        // ids are sent under "ids" to be released.
                        mMaterialDialog.dismiss();
                        SeatLayoutActivity.myCountDownTimer.cancel();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            // Same body as the discard dialog: the blocked id list from
                            // AppConstants under "ids".
                            jsonObject.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ConnectDetector connectDetector = new ConnectDetector(PassangerDetailsScreen.this);
                        // Offline, only a toast appears; the dialog is already dismissed, the
                        // screen stays open and the seats stay blocked.
                        if (connectDetector.isNetworkAvailable()) {
                            // RemovedBlockSeats closes this screen once the server sends back a
                            // JSON reply.
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(PassangerDetailsScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                AppConstants.isUserLoggedinbeforePaymentChecked = false;
                mMaterialDialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Posts the blocked seat ids to the release endpoint on a worker thread and closes the screen
     * when a JSON reply comes back. Fields are written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the main thread after it.
     */
    private class RemovedBlockSeats extends AsyncTask<String, Void, Boolean> {
        String status;
        String message;
        JSONObject response_object;
        /**
         * Endpoint is the API base URL plus "removeSeatblock".
         */
        String removeBlockSeatsAPI = ApiConfigs.API_BASE_URL + "removeSeatblock";
        ProgressDialog dialog;
        DbHelper db;
        String user_email;
        JSONObject jsonObject;

        /**
         * Takes the {"ids": ...} body built by the expiry or discard dialog.
         */
        public RemovedBlockSeats(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PassangerDetailsScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any JSON reply closes the screen and clears both return journey flags, whether or
            // not status_code is "200"; only the success toast differs. With no reply the screen
            // stays open and the dialog is gone, so the user has to ask again.
            if (response_object != null) {
                // A "200" status_code adds the success toast; the cleanup that follows is the same
                // as for other replies.
                if (status != null && status.equalsIgnoreCase("200")) {
                    Toast.makeText(PassangerDetailsScreen.this, "Transation Cancelled Successfully", Toast.LENGTH_LONG).show();
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    // Cancelling an already stopped or finished countdown has no effect, so this
                    // line fits both the discard and the expiry path.
                    myCountDownTimer.cancel();
                    finish();

                } else {
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    myCountDownTimer.cancel();

                    finish();
                }

            } else {
                Toast.makeText(PassangerDetailsScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String str_json;

            try {
                // If postData throws or its text is not JSON, response_object stays null and
                // onPostExecute shows the network toast.
                str_json = new Jsonparsewithobject().postData(removeBlockSeatsAPI, jsonObject);
                response_object = new JSONObject(str_json);
                if (response_object != null) {
                    // A missing status_code throws and leaves status null; the reply still counts
                    // as received, so the screen closes without the success toast.
                    status = response_object.getString("status_code");
                    message = response_object.getString("status_message");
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
     * Asks whether to discard the booking and releases the blocked seats
     */
    public void DiscardDialog() {
        // Asks before giving up the booking: OK releases the blocked seats through
        // RemovedBlockSeats, Cancel only closes the dialog. Like the expiry dialog it cannot be
        // closed by back or an outside tap.
        View view = LayoutInflater.from(PassangerDetailsScreen.this).inflate(R.layout.logintopay_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) view.findViewById(R.id.logout_text);
        // Only the message differs from the expiry dialog built from the same layout.
        logout_text.setText("Do you want to discard?");
        mMaterialDialog = new MaterialDialog.Builder(PassangerDetailsScreen.this)
                .cancelable(false).autoDismiss(false)
                .customView(relativeLayout, true).positiveText("OK")
                .negativeText("Cancel")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black)).titleColorRes(R.color.orange)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is closed first, so the release request and its progress
                        // dialog run with no confirmation left on screen.
                        mMaterialDialog.dismiss();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            // The catch below is empty, so if put throws, the object is still
                            // sent, without "ids".
                            jsonObject.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);

                        } catch (Exception e) {
                        }
                        ConnectDetector connectDetector = new ConnectDetector(PassangerDetailsScreen.this);
                        if (connectDetector.isNetworkAvailable()) {
                            // Cancels both countdowns before the release request. This keeps the
                            // expiry dialog from appearing while the release runs. Offline, the
                            // countdown goes on.
                            SeatLayoutActivity.myCountDownTimer.cancel();
                            stopCountDownTimer();
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(PassangerDetailsScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mMaterialDialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Back press shows the discard dialog
     */
    @Override
    public void onBackPressed() {
        // Replaces the default back action with the discard dialog; leaving by back closes the
        // screen only after the release request gets a JSON reply.
        DiscardDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are static: they stop with this screen, so neither keeps it alive nor shows
        // the expiry dialog on it after it is gone.
        timer.cancel();
        stopCountDownTimer();
    }

    /**
     * Posts the checkout request to the server
     */
    private class PaymentApi extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts a checkout request and, on status_code "200", chains UpDateBlockedSeatStatus,
         * which in turn opens payment. Endpoint is the API base URL plus "checkout".
         */
        String checkoutAPI = ApiConfigs.API_BASE_URL + "checkout";
        JSONObject jsonObject;
        ProgressDialog dialog;
        /**
         * Reply fields written on the worker thread and read in onPostExecute; the decision uses
         * status_code, and status_message only decides whether order_id is read.
         */
        String str_json, status_code, status, status_message, message;
        JSONObject json = null, jsonObj = null;

        /**
         * Takes the checkout request body as given; nothing here adds to it.
         */
        public PaymentApi(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PassangerDetailsScreen.this, "",
                    "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismissal comes first inside the try, so the progress dialog closes even when a
                // later step throws.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // If the reply had no status_code, getString threw in the background and
                // status_code is null; equalsIgnoreCase on it then throws and the outer catch ends
                // the method with no message.
                if (str_json != null && status_code.equalsIgnoreCase("200")) {
                    // Copying the checkout order id makes AppConstants.ORDER_ID match the order_id
                    // that buildPayMentRequest sends.
                    AppConstants.ORDER_ID = order_id;

                    // prefs is the static object loaded in initView; a missing user id gives null,
                    // and put then leaves "user_id" out.
                    String user_id_string = prefs.getString("user_id", null);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("user_id", user_id_string);
                        // If the ids cannot be turned into a JSONArray, the catch leaves the body
                        // with user_id only, and the update is still sent.
                        JSONArray blocked_ids_array = new JSONArray(SeatLayoutActivity.BLOCKED_SEAT_IDS);
                        jsonObject.put("ids", blocked_ids_array);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // The update runs after this task has finished; its own progress dialog covers
                    // the screen while it runs.
                    new UpDateBlockedSeatStatus(jsonObject).execute();

                } else if (str_json != null && jsonObj.has("status_message")) {
                    // A reply with status_message but a status_code other than "200" sets both
                    // return journey flags to true and shows the generic network toast rather than
                    // the server text.
                    AppConstants.isReturnJourneyClicked = true;
                    AppConstants.RETURN_JOURNEY_CLEICKED = true;
                    Toast.makeText(PassangerDetailsScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached when no reply text came back at all; same toast and flag values as
                    // the branch above.
                    Toast.makeText(PassangerDetailsScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                    AppConstants.isReturnJourneyClicked = true;
                    AppConstants.RETURN_JOURNEY_CLEICKED = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // If postData throws, str_json stays null and onPostExecute takes its last branch;
                // text that is not JSON leaves jsonObj and the status fields null.
                str_json = new Jsonparsewithobject().postData(checkoutAPI, jsonObject);
                jsonObj = new JSONObject(str_json);
                // getString throws for a missing key, so a reply without "status" skips the order
                // id read below even when it has status_message.
                status_code = jsonObj.getString("status_code");
                status = jsonObj.getString("status");
                if (jsonObj.has("status_message")) {
                    status_message = jsonObj.getString("status_message");
                    // order_id is read only when status_message is present; a reply without
                    // "order_id" throws here and leaves order_id as it was.
                    order_id = jsonObj.getString("order_id");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}

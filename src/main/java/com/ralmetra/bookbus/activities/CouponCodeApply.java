/*
 * Shows a booking summary before payment: route and bus headings, passenger rows, fare totals, an
 * optional coupon and optional travel insurance, with a countdown for the seat hold. onCreate
 * binds views and starts the countdown. onResume then posts the shared bus-list JSON to
 * orderReview, fills the journey cards, resets the fares from AppConstants, adds insurance when it
 * is offered and re-sends a chosen coupon to applyCoupon. Pay posts the same JSON to checkout; on
 * success it posts the seat IDs to updateSeatblock, and only after that opens WebViewActivity with
 * the order ID and amount. Discarding, pressing back, or confirming the expiry dialog posts the
 * seat IDs to removeSeatblock and returns to TabActivity. The steps share state through static
 * fields on AppConstants, Consatant, PassangerDetailsScreen and SeatLayoutActivity, and through
 * the fare TextViews, whose text setInsurancePrice parses back into a number.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.managers.WebViewActivity;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static couponCodeApply and myCountDownTimer fields give the timer callback and
 * stopCountDownTimer a way to reach the running screen and its countdown without holding a
 * reference passed in.
 */
public class CouponCodeApply extends AppCompatActivity {
    /**
     * base_fare, discount_fare, total_payble and the Pay button caption are rewritten from several
     * places: the unchecked-coupon listener, ApplyCouponApi, gettingPassengerInfo and
     * setInsurancePrice. Whichever ran last decides what is shown.
     */
    TextView coupon_code_title, base_fare, discount_fare, total_payble, tv_timer_display_lay, coupon_code_applied_success_message, coupon_code_final, destination_txt, bus_type_txt, insurance_price,
            tv_coupon_error_msg, term_textView, text_presonal_accident, text_hospital_accident, text_baggage;

    TextView onward_bus_name, onward_bus_date_time, onward_bus_ac_nonac_seater, onward_bus_boading_point;
    TextView return_bus_name, return_bus_date_time, return_bus_ac_nonac_seater, return_bus_boading_point, return_way_title;
    EditText et_coupon_Code;
    ImageView back_passenger_page;
    Button btn_coupon_apply, btn_coupon_error_msg, btn_Pay_coupon;
    RelativeLayout layout_coupon_code_apply, layout_coupon_error_msg, passenger_detail_layout, layout_return_journey_passenger;
    LinearLayout layout_passenger_detail, layout_return_journey, layout_onward_journey, layout_return_passenger_detail;
    ConnectDetector cd;
    /**
     * Assigned in initViews. MyCountDownTimer.onFinish shows the expiry dialog only while this is
     * non-null.
     */
    public static CouponCodeApply couponCodeApply;
    /**
     * Set by UpDateBlockedSeatStatus to the "created" value of the last element in the response's
     * "datetimes" array. Earlier elements are overwritten in the loop.
     */
    public static String BLOCKED_TIME_DATE;
    ProgressBar progress_bar;
    String order_id_new;
    MaterialDialog mMaterialDialog;
    String user_id;
    SharedPreferences prefs;
    /**
     * Created and started by startCountDownTimer. It is cancelled by stopCountDownTimer, by
     * RemovedBlockSeats after a response, and by UpDateBlockedSeatStatus before payment.
     */
    public static MyCountDownTimer myCountDownTimer;
    /**
     * The coupon code last submitted. An empty string means no coupon. It is sent as CCODE on
     * checkout, and when non-empty it makes gettingPassengerInfo request the coupon again. It is
     * cleared on any coupon failure and when the coupon checkbox is unchecked.
     */
    String get_Coupon_Code = "";
    /**
     * Tracks whether the coupon entry panel is open, so a tap on the coupon title toggles it. The
     * unchecked-coupon listener resets it to false.
     */
    boolean isCouponOpened = false;
    JSONObject jsonObject_data;
    /**
     * Insurance price multiplied by the passenger count while "yes" is selected, and 0.0 after
     * "no". Pay sends it as insurance_price. For example, a price of "20" with 3 passengers gives
     * 60.0.
     */
    public double total_insurance_amount = 0.0;
    CheckBox coupon_checkbox;
    CardView card_view_insurance;
    RadioButton yes_radio, no_radio;
    ScrollView scrollview_coupon_code;
    /**
     * order_id and amount are filled by PaymentApi and read by buildPayMentRequest. If the
     * checkout response never supplies them, amount keeps its default "0".
     */
    String order_id;
    String amount = "0";
    /**
     * Defaults 0.0 and 0 are passed to the payment screen when checkout does not return
     * merchant_param1 or merchant_param2.
     */
    double merchant_param1 = 0.0;
    int merchant_param2 = 0;

    /**
     * Setup order matters here. Views must exist before the headings are set, and the countdown
     * starts before onResume sends the orderReview request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_code_apply);
        initViews();//initialize
        // With RETURN_BORADING_POINT_CLICKED set, the heading is reversed. For example, from "A"
        // to "B" is shown as "B - A".
        if (AppConstants.RETURN_BORADING_POINT_CLICKED) {
            destination_txt.setText(Consatant.selected_to_city_name + " - " + Consatant.selected_from_city_name);
        } else {
            destination_txt.setText(Consatant.selected_from_city_name + " - " + Consatant.selected_to_city_name);
        }
        bus_type_txt.setText(Consatant.BUSNAME + "(" + Consatant.BUSTYPE + ")");
        // user_id is read here, so it must run before any coupon request, because couponApplyAPI
        // adds user_id to its JSON.
        initializeSharedPreferance();//getting sharedreference
        StatusBarUtils.changeStatusBarColor(this);
        // Continues the hold with the remaining time kept in AppConstants.GET_ELAPSE_TIME rather
        // than restarting a full period. startCountDownTimer also stops SeatLayoutActivity's
        // timer.
        startCountDownTimer(AppConstants.GET_ELAPSE_TIME);//Start the couter timer
        addClickEvents();//implements the click events
        displayData();

    }

    /**
     * Builds one row per passenger from PassangerDetailsScreen's lists. Each entry must hold at
     * least four "##"-separated parts in the order name, age, gender, seat. For example,
     * "name##30##F##12" shows "F, 30 years" and seat "12". An entry with fewer parts throws from
     * the array index.
     */
    public void displayData() {
        // Hides the return section for one-way bookings. displayReturnJourneyInfo can make
        // layout_return_journey visible again once orderReview returns a return journey.
        if (!AppConstants.RETURN_JOURNEY_CLEICKED) {
            return_way_title.setVisibility(View.GONE);
            layout_return_journey.setVisibility(View.GONE);
        }

        for (int i = 0; i < PassangerDetailsScreen.passenger_info_array.size(); i++) {
            // Each row is inflated fresh and appended, so calling displayData twice would list
            // every passenger twice. Only onCreate calls it.
            View view = getLayoutInflater().inflate(R.layout.coupon_code_passenger_info, null);
            String data = PassangerDetailsScreen.passenger_info_array.get(i);
            String dataObject[] = data.split("##");
            String name = dataObject[0];
            String age = dataObject[1];
            String gender = dataObject[2];
            String seat_no = dataObject[3];

            TextView passenger_name = (TextView) view.findViewById(R.id.passenger_name);
            TextView passenger_age = (TextView) view.findViewById(R.id.passenger_age);
            TextView passenger_seat_no = (TextView) view.findViewById(R.id.passenger_seat_no);
            passenger_name.setText(name);
            passenger_age.setText(gender + ", " + age + " years");
            passenger_seat_no.setText(seat_no + "");
            layout_passenger_detail.addView(view);
        }

        for (int i = 0; i < PassangerDetailsScreen.passenger_return_info_array.size(); i++) {
            // The return passenger block starts hidden. It becomes visible only if the return list
            // has at least one entry; setting it on every pass has the same effect as setting it
            // once.
            layout_return_journey_passenger.setVisibility(View.VISIBLE);

            View view = getLayoutInflater().inflate(R.layout.coupon_code_return_passenger_info, null);
            String data = PassangerDetailsScreen.passenger_return_info_array.get(i);
            String dataObject[] = data.split("##");
            String name = dataObject[0];
            String age = dataObject[1];
            String gender = dataObject[2];
            String seat_no = dataObject[3];

            TextView passenger_name = (TextView) view.findViewById(R.id.return_passenger_name);
            TextView passenger_age = (TextView) view.findViewById(R.id.return_passenger_age);
            TextView passenger_seat_no = (TextView) view.findViewById(R.id.return_passenger_seat_no);
            passenger_name.setText(name);
            passenger_age.setText(gender + ", " + age + " years");
            passenger_seat_no.setText(seat_no + "");
            layout_return_passenger_detail.addView(view);
        }
    }

    /**
     * Wires the coupon panel toggle, coupon submission, coupon removal, Pay and the back arrow.
     * Every listener reads and writes the activity fields shared with the AsyncTasks below.
     */
    public void addClickEvents() {
        coupon_code_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the panel scrolls to the bottom so the coupon field lands in view.
                // Closing it only hides the panel and leaves any typed code in place.
                if (isCouponOpened == false) {
                    isCouponOpened = true;
                    layout_coupon_code_apply.setVisibility(View.VISIBLE);
                    scrollToBottom();
                } else {
                    isCouponOpened = false;
                    layout_coupon_code_apply.setVisibility(View.GONE);

                }
            }
        });
        btn_coupon_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The code is trimmed, so input made only of spaces counts as blank. It then
                    // gets an inline error, and no request is sent.
                    get_Coupon_Code = et_coupon_Code.getText().toString().trim();
                    if (TextUtils.isEmpty(get_Coupon_Code)) {
                        et_coupon_Code.setError("Coupon code cann't be blank.");
                    } else {
                        hideSoftKeyboard();
                        // The Apply button is hidden while the request runs, so it cannot be
                        // tapped twice. ApplyCouponApi shows it again on a 201 reply, another
                        // failure, or an exception.
                        btn_coupon_apply.setVisibility(View.GONE);
                        couponApplyAPI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The checkbox is only set checked by a successful coupon. Unchecking it drops the coupon:
        // the entry panel and result layout are reset, the code is cleared so checkout sends an
        // empty CCODE, and the fares are rebuilt from the AppConstants totals with a zero
        // discount.
        coupon_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    layout_coupon_code_apply.setVisibility(View.GONE);
                    coupon_code_title.setVisibility(View.VISIBLE);
                    passenger_detail_layout.setVisibility(View.GONE);
                    et_coupon_Code.setText("");
                    get_Coupon_Code = "";
                    isCouponOpened = false;
                    // The AppConstants seat totals must be plain numeric strings, because
                    // Double.valueOf throws on anything else and this listener has no catch.
                    String total_seat_one_way_amont = AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.trim();

                    if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                        String total_seat_return_amount = AppConstants.RETURN_SEAT_TOTAL_AMOUNT.trim();
                        // Return trips add both legs. For example, "500" and "450" give 950.0,
                        // shown as "₹ 950.0" with one decimal place rather than two.
                        double total_double_amount = Double.valueOf(total_seat_one_way_amont) + Double.valueOf(total_seat_return_amount);
                        base_fare.setText(String.valueOf("\u20B9 " + total_double_amount));
                        discount_fare.setText(String.valueOf("\u20B9 " + "0.00"));
                        total_payble.setText(String.valueOf("\u20B9 " + total_double_amount));
                        btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + total_double_amount));
                        btn_coupon_apply.setVisibility(View.VISIBLE);
                    } else {
                        base_fare.setText(String.valueOf("\u20B9 " + total_seat_one_way_amont));
                        discount_fare.setText(String.valueOf("\u20B9 " + "0.00"));
                        total_payble.setText(String.valueOf("\u20B9 " + total_seat_one_way_amont));
                        btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + total_seat_one_way_amont));
                        btn_coupon_apply.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Only when a network is reported does Pay record the insurance choice and the coupon into
        // PassangerDetailsScreen.jsonObject_buslist_data and then post it to checkout. Otherwise a
        // toast is shown and nothing is sent.
        btn_Pay_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isNetworkAvailable()) {
                    try {
                        // Insurance counts only when Insurance_Status equals "Y", ignoring case.
                        // When insurance is not offered, the is_insured and insurance_price keys
                        // are left as they already are in the shared JSON, and only the
                        // AppConstants values are reset.
                        if (AppConstants.Insurance_Status.equalsIgnoreCase("Y")) {
                            if (yes_radio.isChecked()) {
                                PassangerDetailsScreen.jsonObject_buslist_data.put("is_insured", "yes");
                                PassangerDetailsScreen.jsonObject_buslist_data.put("insurance_price", String.valueOf(total_insurance_amount));
                                AppConstants.Total_Payment_Insurance_Price = String.valueOf(total_insurance_amount);
                                AppConstants.isurance_selected = "1";
                            } else {
                                PassangerDetailsScreen.jsonObject_buslist_data.put("is_insured", "no");
                                PassangerDetailsScreen.jsonObject_buslist_data.put("insurance_price", "0.0");
                                AppConstants.Total_Payment_Insurance_Price = "0.0";
                                AppConstants.isurance_selected = "0";
                            }
                        } else {
                            AppConstants.Total_Payment_Insurance_Price = "0.0";
                            AppConstants.isurance_selected = "0";
                        }
                        // Always written, so an empty string tells checkout that no coupon
                        // applies.
                        PassangerDetailsScreen.jsonObject_buslist_data.put("CCODE", get_Coupon_Code);
                        new PaymentApi(PassangerDetailsScreen.jsonObject_buslist_data).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CouponCodeApply.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The on-screen back arrow follows the same path as the system back key: the discard
        // dialog, which frees the held seats.
        back_passenger_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscardDialog();
            }
        });
    }

    /**
     * Called only from gettingPassengerInfo, with strings it has already composed. It makes the
     * onward card visible, because the card stays hidden until orderReview succeeds.
     */
    public void displayOnWardJourneyInfo(String busName, String date_time, String ac_nonad_seater, String boading_point) {
        layout_onward_journey.setVisibility(View.VISIBLE);
        onward_bus_name.setText(busName);
        onward_bus_date_time.setText(date_time);
        onward_bus_ac_nonac_seater.setText(ac_nonad_seater);
        onward_bus_boading_point.setText(boading_point);
    }

    /**
     * Makes the return card visible, overriding the GONE set in displayData. That only happens
     * when orderReview returns both journeys.
     */
    public void displayReturnJourneyInfo(String busName, String date_time, String ac_nonad_seater, String boading_point) {
        layout_return_journey.setVisibility(View.VISIBLE);

        return_bus_name.setText(busName);
        return_bus_date_time.setText(date_time);
        return_bus_ac_nonac_seater.setText(ac_nonad_seater);
        return_bus_boading_point.setText(boading_point);
    }

    /*
    Initializing SharedPreference
     */
    public void initializeSharedPreferance() {
        // Stored in prefs so buildPayMentRequest can read the billing details from the same
        // default preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // If no user_id is stored this is null. Putting a null value into a JSONObject removes the
        // key, so the coupon request is then sent without user_id.
        user_id = prefs.getString("user_id", null);
    }

    /*
    getting Coupon apply API
     */
    public void couponApplyAPI() {
        // Sent from the Apply button and again from gettingPassengerInfo. Onward keys always carry
        // AppConstants values. The return keys are always present too, either with the return bus
        // data or as empty strings for one-way trips. The network check happens after the JSON is
        // built, so offline only a toast is shown.
        jsonObject_data = new JSONObject();
        try {
            jsonObject_data.put("ccode", get_Coupon_Code);
            jsonObject_data.put("is_app", 1);
            jsonObject_data.put("OnbusID", AppConstants.BUS_ID);
            jsonObject_data.put("onDoj", Consatant.DATE);
            jsonObject_data.put("otravelFrom", AppConstants.FROM_LOCATION_NAME_API);
            jsonObject_data.put("otravelTo", AppConstants.TO_LOCATION_NAME_API);
            jsonObject_data.put("onprice", AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT);
            jsonObject_data.put("onwardSeats", AppConstants.ONE_WAY_SELECTED_SEAT);
            jsonObject_data.put("user_id", user_id);

            if (AppConstants.RETURN_JOURNEY_CLEICKED) {
                jsonObject_data.put("retbusID", AppConstants.RETURN_BUS_ID);
                jsonObject_data.put("retDoj", Consatant.RETURN_JOURNEY_DATE);
                // The return route is sent as Consatant's return IDs, while the onward route above
                // uses the AppConstants location names.
                jsonObject_data.put("travelFrom", Consatant.RETURN_JOURNEY_FROM_ID);
                jsonObject_data.put("travelTo", Consatant.RETURN_JOURNEY_TO_ID);
                jsonObject_data.put("rprice", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
                jsonObject_data.put("returnSeats", AppConstants.RETURN_SELECTED_SEAT);
            } else {
                jsonObject_data.put("retbusID", "");
                jsonObject_data.put("retDoj", "");
                jsonObject_data.put("travelFrom", "");
                jsonObject_data.put("travelTo", "");
                jsonObject_data.put("rprice", "");
                jsonObject_data.put("returnSeats", "");
            }
            if (cd.isNetworkAvailable()) {
                new ApplyCouponApi(jsonObject_data).execute();
            } else {
                Toast.makeText(CouponCodeApply.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run just after gettingPassengerInfo has set total_payble, because it parses that text
     * back into a number. It adds insurance price times passenger count and selects "yes". For
     * example, "₹ 1000.0" with price "20" and 3 passengers becomes "1,060.00".
     */
    public void setInsurancePrice() {
        card_view_insurance.setVisibility(View.VISIBLE);
        insurance_price.setText("Insurance your travel by adding Rs " + AppConstants.Insurance_Price + " per passenger");
        text_presonal_accident.setText("Get Rs " + AppConstants.Insurance_Accident);
        text_hospital_accident.setText("Get Rs " + AppConstants.Insurance_Hospital);
        text_baggage.setText("Get Rs " + AppConstants.Insurance_Bag);
        // Removing the rupee sign and trimming leaves "1000.0", which works for the one-way format
        // "₹1000" (no space) and the return-trip format "₹ 1000.0" alike. A total that already
        // holds a grouping comma would not parse.
        String previous_amount = total_payble.getText().toString().replaceAll("₹", "").trim();
        Double total_amount = Double.valueOf(previous_amount) + (Double.valueOf(AppConstants.Insurance_Price) * Double.valueOf(AppConstants.No_Passenger));
        total_insurance_amount = Double.valueOf(AppConstants.Insurance_Price) * Double.valueOf(AppConstants.No_Passenger);
        String insurance_add_amount = getConvertedCurrensy(total_amount);
        total_payble.setText(String.valueOf("\u20B9 " + insurance_add_amount));
        btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + insurance_add_amount));
        // Insurance starts selected. The total already includes it before the user picks anything.
        yes_radio.setChecked(true);
        // The listeners are attached on every call and capture this call's amounts. Picking "yes"
        // restores the insured total. Each listener unchecks the other radio, so only one stays
        // selected.
        yes_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    total_insurance_amount = Double.valueOf(AppConstants.Insurance_Price) * Double.valueOf(AppConstants.No_Passenger);
                    no_radio.setChecked(false);
                    total_payble.setText(String.valueOf("\u20B9 " + insurance_add_amount));
                    btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + insurance_add_amount));
                }
            }
        });
        no_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    total_insurance_amount = 0.0;
                    yes_radio.setChecked(false);
                    // previous_amount is the uninsured text as it was read, for example "1000.0",
                    // so "no" shows it without the two-decimal formatting used for the insured
                    // total.
                    total_payble.setText(String.valueOf("\u20B9 " + previous_amount));
                    btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + previous_amount));
                }
            }
        });
    }

    /**
     * Formats with grouping commas and exactly two decimals. For example, 1234.5 gives "1,234.50".
     * A zero amount skips formatting and returns null, and the caller prints "null" into the
     * label.
     */
    public static String getConvertedCurrensy(double money) {
        String money_str = null;
        if (money != 0) {
            try {
                DecimalFormat formatter = new DecimalFormat("#,###.00");
                money_str = formatter.format(money);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return money_str;
    }

    /**
     * Opens the payment web page with the order data that PaymentApi stored in the activity
     * fields. It is called only after updateSeatblock succeeds.
     */
    public void buildPayMentRequest() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Billing name, email and phone come from default preferences. Each is null when not
        // stored.
        String user_name = prefs.getString("user_fullname", null);
        String user_email = prefs.getString("user_email", null);
        String user_mobile = prefs.getString("user_mobile", null);

        Intent intent = new Intent(CouponCodeApply.this, WebViewActivity.class);
        intent.putExtra("access_code", "YOUR_ACCESS_CODE");
        intent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
        intent.putExtra("order_id", order_id);
        intent.putExtra("currency", "INR");

        intent.putExtra("billing_name", user_name);
        intent.putExtra("billing_email", user_email);
        intent.putExtra("billing_tel", user_mobile);
        intent.putExtra("billing_country", "India");
        intent.putExtra("merchant_param1", merchant_param1);
        intent.putExtra("merchant_param2", merchant_param2);
        intent.putExtra("amount", amount);
        // The redirect and cancel extras carry the same URL, so success and cancellation return to
        // one address.
        intent.putExtra("redirect_url", ApiConfigs.CCAVENUE_GET_REDIRECT_URL);
        intent.putExtra("cancel_url", ApiConfigs.CCAVENUE_GET_REDIRECT_URL);
        intent.putExtra("rsa_key_url", ApiConfigs.CCAVENUE_GET_RSA_KEY_URL);
        startActivity(intent);
        // Finishing here removes this screen, so leaving the payment page does not come back to a
        // form whose seats and order are already committed.
        finish();
    }

    /**
     * Adds two fare strings. Spaces are removed from both amounts, so "1 500" becomes 1500. Any
     * parse failure returns 0 instead of throwing.
     */
    public double getTotalAmount(String total_amount_one_way, String total_amount_return_way) {
        if (total_amount_one_way.contains(" ")) {
            String[] total_one_data = total_amount_one_way.split(" ");
            Log.d("Array", total_one_data.toString());
            total_amount_one_way = total_amount_one_way.replace(" ", "");
        }
        if (total_amount_return_way.contains(" ")) {
            total_amount_return_way = total_amount_return_way.replace(" ", "");
        }
        double total_price = 0;
        try {
            // Both strings must parse. If either fails, the total stays 0 rather than falling back
            // to the amount that did parse. For example, "1 500" and "450" give 1950.0.
            total_price = Double.parseDouble(total_amount_one_way) + Double.parseDouble(total_amount_return_way);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return total_price;
    }

    /**
     * Turns remaining milliseconds into m:ss for the countdown banner. For example, 125000 gives 2
     * minutes and 125 % 60 = 5 seconds, so "2:05". The int cast is fine for any hold shorter than
     * about 24 days.
     */
    public String getSeconds(long millis_seconds) {
        Integer mills = (int) millis_seconds;
        int minutes = (mills / (1000 * 60));
        int seconds = (mills / 1000) % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Shown when the hold expires. It cannot be cancelled, and with autoDismiss off each callback
     * dismisses it itself. Tapping OK stops SeatLayoutActivity's timer and posts the held seat IDs
     * to removeSeatblock, which then leaves the screen.
     */
    public void ElapseTImeDialog() {
        View dialog_main_view = LayoutInflater.from(this).inflate(R.layout.logintopay_layout, null);
        // Only the inner user_name_layout becomes the dialog body, with the message set on its
        // logout_text child.
        RelativeLayout dialog_layout = (RelativeLayout) dialog_main_view.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) dialog_main_view.findViewById(R.id.logout_text);
        logout_text.setText("The Allocated Time Has Been Expired For Booking The Ticket");
        mMaterialDialog = new MaterialDialog.Builder(this)
                .cancelable(false).autoDismiss(false)
                .customView(dialog_layout, true)
                .positiveText("OK")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .titleColorRes(R.color.orange)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                        SeatLayoutActivity.myCountDownTimer.cancel();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ConnectDetector cd = new ConnectDetector(CouponCodeApply.this);
                        // If no network is reported, the dialog has already been dismissed, so the
                        // user is left on this screen with only a toast.
                        if (cd.isNetworkAvailable()) {
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(CouponCodeApply.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AppConstants.isUserLoggedinbeforePaymentChecked = false;
                        mMaterialDialog.dismiss();

                    }
                })
                .show();
    }

    /*
    Remove Blocked Seats API
     */
    private class RemovedBlockSeats extends AsyncTask<String, Void, Boolean> {
        /**
         * Asks the server to free the held seats. Whatever status comes back, a parsed response
         * ends the booking: the return flags are reset, the countdown is cancelled, Consatant is
         * cleared and TabActivity opens. Only a missing or unparsable response keeps the user
         * here.
         */
        ProgressDialog dialog;
        String removeBlockSeatsAPI = ApiConfigs.API_BASE_URL + "removeSeatblock";
        JSONObject jsonObject;
        JSONObject response_object;
        String message, user_email, status;
        DbHelper db;

        public RemovedBlockSeats(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CouponCodeApply.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // response_object is assigned before the status fields are read. A reply that parses
            // but lacks status_code still counts as a response and takes the second branch,
            // without the success toast.
            if (response_object != null) {
                if (status != null && status.equalsIgnoreCase("200")) {
                    Toast.makeText(CouponCodeApply.this, "Transation Cancelled Successfully", Toast.LENGTH_LONG).show();
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    myCountDownTimer.cancel();
                    // finish() only schedules the close, so clearing Consatant and starting
                    // TabActivity below still run from this instance.
                    finish();
                    Consatant.ClearConstantVariables();
                    Intent intent = new Intent(CouponCodeApply.this, TabActivity.class);
                    startActivity(intent);
                } else {
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                    myCountDownTimer.cancel();
                    finish();
                    Consatant.ClearConstantVariables();
                    Intent intent = new Intent(CouponCodeApply.this, TabActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            String postString = "";
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                postString = jsonparser.postData(removeBlockSeatsAPI, jsonObject);
                response_object = new JSONObject(postString);
                if (response_object != null) {
                    // The result is carried in fields rather than the Boolean return value, which
                    // is always null, so onPostExecute ignores its argument.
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


    /*
   Counter timmer
    */
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * Built only by startCountDownTimer with the remaining hold time and
         * AppConstants.ELAPSED_TIME_INTERVAL as the tick period.
         */
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            try {
                if (couponCodeApply != null) {
                    // Any exception raised while showing the dialog is caught and printed, so an
                    // expiry that comes after the screen is gone does not crash the app.
                    ElapseTImeDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 90000 ms left reads "within 1:30 minute(s)". The same value is stored
            // in TOTAL_ELAPSED_TIME_CHECKOUT, so the remaining time is kept in shared state on
            // every tick.
            tv_timer_display_lay.setText("Please purchase the tickets within " + getSeconds(millisUntilFinished) + " minute(s)");
            AppConstants.TOTAL_ELAPSED_TIME_CHECKOUT = millisUntilFinished;
        }
    }

    /**
     * Expects SeatLayoutActivity.myCountDownTimer to be non-null, and cancels it so only this
     * screen's countdown runs. The static field is replaced, and any earlier instance is not
     * cancelled here.
     */
    public void startCountDownTimer(long time) {
        SeatLayoutActivity.myCountDownTimer.cancel();
        myCountDownTimer = new MyCountDownTimer(time, AppConstants.ELAPSED_TIME_INTERVAL);
        myCountDownTimer.start();
    }


    /**
     * onResume also runs right after onCreate, so the first orderReview request is sent once the
     * views and countdown are ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (cd.isNetworkAvailable()) {
                // This runs on every resume, including the first one after onCreate. Each run
                // resets the fare texts from AppConstants, adds insurance again when it is offered
                // and applies a coupon still chosen again.
                new gettingPassengerInfo(PassangerDetailsScreen.jsonObject_buslist_data).execute();
            } else {
                Toast.makeText(CouponCodeApply.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view and must run before anything else touches them. It also sets the static
     * instance that the timer's onFinish checks.
     */
    public void initViews() {
        coupon_code_title = (TextView) findViewById(R.id.coupon_code_title);
        return_way_title = (TextView) findViewById(R.id.return_way_title);
        onward_bus_name = (TextView) findViewById(R.id.onward_bus_name);
        onward_bus_date_time = (TextView) findViewById(R.id.onward_bus_date_time);
        onward_bus_ac_nonac_seater = (TextView) findViewById(R.id.onward_bus_ac_nonac_seater);
        onward_bus_boading_point = (TextView) findViewById(R.id.onward_bus_boading_point);
        return_bus_name = (TextView) findViewById(R.id.return_bus_name);
        return_bus_date_time = (TextView) findViewById(R.id.return_bus_date_time);
        return_bus_ac_nonac_seater = (TextView) findViewById(R.id.return_bus_ac_nonac_seater);
        return_bus_boading_point = (TextView) findViewById(R.id.return_bus_boading_point);
        base_fare = (TextView) findViewById(R.id.base_fare);
        discount_fare = (TextView) findViewById(R.id.discount_fare);
        total_payble = (TextView) findViewById(R.id.total_payble);
        coupon_code_final = (TextView) findViewById(R.id.coupon_code_final);
        coupon_code_applied_success_message = (TextView) findViewById(R.id.coupon_code_applied_success_message);
        tv_coupon_error_msg = (TextView) findViewById(R.id.tv_coupon_error_msg);
        tv_timer_display_lay = (TextView) findViewById(R.id.timer_display_lay_coupon);
        et_coupon_Code = (EditText) findViewById(R.id.et_coupon_Code);
        btn_coupon_apply = (Button) findViewById(R.id.btn_coupon_apply);
        btn_Pay_coupon = (Button) findViewById(R.id.btnPay_coupon);
        layout_coupon_code_apply = (RelativeLayout) findViewById(R.id.coupon_code_apply_layout);
        layout_coupon_error_msg = (RelativeLayout) findViewById(R.id.layout_coupon_error_msg);
        passenger_detail_layout = (RelativeLayout) findViewById(R.id.coupon_code_final_result_layout);
        layout_return_journey_passenger = (RelativeLayout) findViewById(R.id.return_journey_passenger_detail);

        layout_passenger_detail = (LinearLayout) findViewById(R.id.passenger_detail_one_way_layout);
        layout_return_journey = (LinearLayout) findViewById(R.id.return_journey_layout);
        layout_onward_journey = (LinearLayout) findViewById(R.id.onward_journey_layout);
        layout_return_passenger_detail = (LinearLayout) findViewById(R.id.passenger_detail_return_journey_layout);

        scrollview_coupon_code = (ScrollView) findViewById(R.id.scrollview_coupon_code);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        coupon_checkbox = (CheckBox) findViewById(R.id.coupon_checkbox);
        insurance_price = (TextView) findViewById(R.id.insurance_price);
        yes_radio = (RadioButton) findViewById(R.id.yes_radio);
        no_radio = (RadioButton) findViewById(R.id.no_radio);
        card_view_insurance = (CardView) findViewById(R.id.card_view_insurance);
        term_textView = (TextView) findViewById(R.id.textView_L);
        text_presonal_accident = (TextView) findViewById(R.id.text_presonal_accident);
        text_hospital_accident = (TextView) findViewById(R.id.text_hospital_accident);
        text_baggage = (TextView) findViewById(R.id.text_baggage);

        //Terms And COndition
        term_textView.setClickable(true);
        // The terms link is an HTML anchor. LinkMovementMethod makes the anchor tappable inside
        // the TextView, so the URL opens through the system.
        String text = "<a href='" + ApiConfigs.insurance_term_n_condition + "'> Terms and Conditions</a>";
        term_textView.setText(Html.fromHtml(text));
        term_textView.setMovementMethod(LinkMovementMethod.getInstance());

        back_passenger_page = (ImageView) findViewById(R.id.back_passenger_page);
        destination_txt = (TextView) findViewById(R.id.destination_txt);
        bus_type_txt = (TextView) findViewById(R.id.bus_type_txt);
        couponCodeApply = this;
        cd = new ConnectDetector(this);
    }


    /*
    Coupon code apply API
     */
    private class ApplyCouponApi extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts the coupon JSON to applyCoupon and shows only the inline progress bar, so the
         * screen stays usable. On a 200 reply the server's amount strings replace the fare texts
         * as sent.
         */
        String status, status_code, status_message;
        String applyCouponAPI = ApiConfigs.API_BASE_URL + "applyCoupon";
        JSONObject json = null;
        JSONObject jsonObj = null;
        String str_json;
        JSONObject jsonObject;
        String price = "", discount_amount = "";
        String discounted_price = "", coupon_message = "";
        String coupon_code = "", total_price = "";
        String message;

        public ApplyCouponApi(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progress_bar.setVisibility(View.GONE);
                // When no response was parsed, status_code is null. The first test is then false,
                // the next one throws, and the catch shows the Apply button again and clears the
                // code.
                if (str_json != null && status_code.equalsIgnoreCase("200")) {
                    base_fare.setText(String.valueOf("\u20B9 " + price));
                    total_payble.setText(String.valueOf("\u20B9 " + discounted_price));
                    discount_fare.setText(String.valueOf("\u20B9 " + discount_amount));
                    btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + discounted_price));

                    passenger_detail_layout.setVisibility(View.VISIBLE);
                    layout_coupon_code_apply.setVisibility(View.GONE);
                    coupon_code_title.setVisibility(View.GONE);
                    coupon_code_final.setText("" + coupon_code);
                    coupon_code_applied_success_message.setText("" + coupon_message);
                    // This listener acts only on unchecking, so checking the box here does not
                    // reset the fares that were just set.
                    coupon_checkbox.setChecked(true);
                    layout_coupon_error_msg.setVisibility(View.GONE);
                } else if (status_code.equalsIgnoreCase("201")) {
                    btn_coupon_apply.setVisibility(View.VISIBLE);
                    layout_coupon_error_msg.setVisibility(View.VISIBLE);
                    tv_coupon_error_msg.setText(status_message);
                    get_Coupon_Code = "";
                    scrollToBottom();
                } else {
                    btn_coupon_apply.setVisibility(View.VISIBLE);
                    get_Coupon_Code = "";
                    Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                btn_coupon_apply.setVisibility(View.VISIBLE);
                get_Coupon_Code = "";
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                str_json = jsonparser.postData(applyCouponAPI, jsonObject);
                jsonObj = new JSONObject(str_json);
                // status_code and status are required, and if either is missing the catch clears
                // the code. status_message, cpn_data and amounts are optional. When amounts is
                // absent, price and the discount strings stay empty and the labels show only the
                // rupee sign.
                status_code = jsonObj.getString("status_code");
                status = jsonObj.getString("status");
                if (jsonObj.has("status_message")) {
                    status_message = jsonObj.getString("status_message");
                }
                if (jsonObj.has("cpn_data") && !jsonObj.isNull("cpn_data")) {
                    JSONObject jsonObject_cpn_data = jsonObj.getJSONObject("cpn_data");
                    coupon_message = jsonObject_cpn_data.getString("msg");
                    coupon_code = jsonObject_cpn_data.getString("code");
                    total_price = jsonObject_cpn_data.getString("total_price");
                    if (jsonObject_cpn_data.has("amounts") && !jsonObject_cpn_data.isNull("amounts")) {
                        JSONObject amountObject = jsonObject_cpn_data.getJSONObject("amounts");
                        price = amountObject.getString("price");
                        discount_amount = amountObject.getString("discount_amount");
                        discounted_price = amountObject.getString("discounted_price");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                get_Coupon_Code = "";
            }
            return null;
        }
    }


    /**
     * Posts the shared bus-list JSON to orderReview. The response supplies the journey card texts,
     * while the fare numbers still come from AppConstants. After that, the order is fixed: fares
     * reset, then insurance is added, then any coupon is requested again.
     */
    private class gettingPassengerInfo extends AsyncTask<String, Void, Boolean> {
        String status, status_code, status_message = "";
        String orderReviewAPI = ApiConfigs.API_BASE_URL + "orderReview";
        JSONObject json = null;
        JSONObject jsonObj = null;
        String str_json;
        JSONObject jsonObject;
        ProgressDialog dialog;
        String message;
        String bus_name = "", bus_type = "", bus_time = "", origin = "", destination = "", journey_date = "", boarding_point = "", pickup_time = "", dropping_point = "";
        String return_bus_Name = "", return_bus_type = "", return_origin = "", return_destination = "", return_journey_date = "", return_boarding_point = "", return_pickup_time;


        boolean isOnwardStatus = false, isReturnJourneyStatus = false;

        public gettingPassengerInfo(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CouponCodeApply.this, "", "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                str_json = jsonparser.postData(orderReviewAPI, jsonObject);
                jsonObj = new JSONObject(str_json);
                status_code = jsonObj.getString("status_code");
                status = jsonObj.getString("status");
                if (jsonObj.has("status_message")) {
                    status_message = jsonObj.getString("status_message");
                }
                if (jsonObj.has("journey_data") && !jsonObj.isNull("journey_data")) {
                    JSONObject journeyObject = jsonObj.getJSONObject("journey_data");
                    // Each journey is flagged only when its object is present and non-null. A
                    // missing field inside it throws, which skips the remaining parsing but keeps
                    // the flags set so far.
                    if (journeyObject.has("Onward_journey") && !journeyObject.isNull("Onward_journey")) {
                        isOnwardStatus = true;
                        JSONObject onWardObject = journeyObject.getJSONObject("Onward_journey");
                        bus_name = onWardObject.getString("bus_name");
                        bus_type = onWardObject.getString("bus_type");
                        origin = onWardObject.getString("origin");
                        destination = onWardObject.getString("destination");
                        journey_date = onWardObject.getString("journey_date");
                        boarding_point = onWardObject.getString("boarding_point");
                        pickup_time = onWardObject.getString("pickup_time");
                    }
                    if (journeyObject.has("Return_journey") && !journeyObject.isNull("Return_journey")) {
                        JSONObject returnWardObject = journeyObject.getJSONObject("Return_journey");
                        isReturnJourneyStatus = true;
                        return_bus_Name = returnWardObject.getString("bus_name");
                        return_bus_type = returnWardObject.getString("bus_type");
                        return_origin = returnWardObject.getString("origin");
                        return_destination = returnWardObject.getString("destination");
                        return_journey_date = returnWardObject.getString("journey_date");
                        return_boarding_point = returnWardObject.getString("boarding_point");

                        return_pickup_time = returnWardObject.getString("pickup_time");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (str_json != null && status_code.equalsIgnoreCase("200")) {
                    // Only two cases set the cards and fares: both journeys, or onward only. A
                    // reply with neither or only a return journey leaves the fare texts as they
                    // were before the insurance step.
                    if (isOnwardStatus && isReturnJourneyStatus) {
                        // Titles read like "BusName ( A to B )" and times like "journey_date at
                        // pickup_time".
                        displayOnWardJourneyInfo(bus_name + " ( " + origin + " to " + destination + " )", journey_date + " at " + pickup_time, bus_type, boarding_point);
                        displayReturnJourneyInfo(return_bus_Name + " ( " + return_origin + " to " + return_destination + " )", return_journey_date + " at " + return_pickup_time, return_bus_type, return_boarding_point);

                        String total_seat_one_way_amont = AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT.trim();
                        String total_seat_return_amount = AppConstants.RETURN_SEAT_TOTAL_AMOUNT.trim();
                        // For example, "600" and "550" give 1150.0, shown as "₹ 1150.0". This
                        // overwrites any insured or discounted total from an earlier resume.
                        double total_double_amount = Double.valueOf(total_seat_one_way_amont) + Double.valueOf(total_seat_return_amount);
                        base_fare.setText(String.valueOf("\u20B9 " + total_double_amount));
                        total_payble.setText(String.valueOf("\u20B9 " + total_double_amount));
                        btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9 " + total_double_amount));
                    } else if (isOnwardStatus && !isReturnJourneyStatus) {
                        displayOnWardJourneyInfo(bus_name + " ( " + origin + " to " + destination + " )", journey_date + " at " + pickup_time, bus_type, boarding_point);
                        base_fare.setText(String.valueOf("\u20B9" + AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT));
                        total_payble.setText(String.valueOf("\u20B9" + AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT));
                        btn_Pay_coupon.setText("Pay " + String.valueOf("\u20B9" + AppConstants.ONE_WAY_SEAT_TOTAL_AMOUNT));
                    }
                    if (AppConstants.Insurance_Status.equalsIgnoreCase("Y")) {
                        setInsurancePrice();
                    }
                    // A coupon still applied is asked for again, so the totals keep its discount.
                    if (!TextUtils.isEmpty(get_Coupon_Code)) {
                        couponApplyAPI();
                    }
                } else {
                    Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting the scroll waits until the pending layout pass has run, so a panel made visible just
     * before is included in the scroll height.
     */
    public void scrollToBottom() {
        scrollview_coupon_code.post(new Runnable() {
            public void run() {
                scrollview_coupon_code.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /*
    Hide the soft keyboard
     */
    public void hideSoftKeyboard() {
        // The focused view's window token is needed to close the keyboard. With nothing focused,
        // no call is made.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*
    Showing discard dialog
     */
    public void DiscardDialog() {
        // Confirms leaving the booking. On OK with a network, both countdowns are stopped and the
        // held seats are freed through RemovedBlockSeats, which then leaves the screen. Offline,
        // the dialog closes and the countdown keeps running.
        View dialog_main_view = LayoutInflater.from(this).inflate(R.layout.logintopay_layout, null);
        RelativeLayout dialog_layout = (RelativeLayout) dialog_main_view.findViewById(R.id.user_name_layout);
        final TextView logout_text = (TextView) dialog_main_view.findViewById(R.id.logout_text);
        logout_text.setText("Do you want to discard?");

        mMaterialDialog = new MaterialDialog.Builder(this)
                .cancelable(false).autoDismiss(false)
                .customView(dialog_layout, true)
                .positiveText("OK")
                .negativeText("Cancel")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .titleColorRes(R.color.orange)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("ids", AppConstants.BLOCKED_SEAT_IDS_ARRAY);
                        } catch (Exception e) {
                        }
                        ConnectDetector cd = new ConnectDetector(CouponCodeApply.this);
                        if (cd.isNetworkAvailable()) {
                            SeatLayoutActivity.myCountDownTimer.cancel();
                            stopCountDownTimer();
                            new RemovedBlockSeats(jsonObject).execute();
                        } else {
                            Toast.makeText(CouponCodeApply.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                    }
                }).show();
    }

    public static void stopCountDownTimer() {
        myCountDownTimer.cancel();
    }

    /*
    Payment API
     */
    private class PaymentApi extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts the shared JSON, now with insurance and CCODE, to checkout. A 200 reply does not
         * open payment directly: the held seats are first updated through UpDateBlockedSeatStatus.
         */
        String status, status_code, status_message;
        String checkoutAPI = ApiConfigs.API_BASE_URL + "checkout";
        JSONObject json = null;
        JSONObject jsonObj = null;
        String str_json;
        JSONObject jsonObject;
        ProgressDialog dialog;

        public PaymentApi(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CouponCodeApply.this, "", "Please wait...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (str_json != null && status_code.equalsIgnoreCase("200")) {
                    // order_id was set in doInBackground only if the reply had status_message;
                    // otherwise it keeps its previous value, which may be null.
                    AppConstants.ORDER_ID = order_id;
                    SharedPreferences prefs = PassangerDetailsScreen.prefs;
                    // user_id here comes from PassangerDetailsScreen.prefs, not from this
                    // activity's prefs field.
                    String user_id = prefs.getString("user_id", null);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("user_id", user_id);
                        jsonObject.put("ids", new JSONArray(SeatLayoutActivity.BLOCKED_SEAT_IDS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request is sent even if building the array failed, carrying only the
                    // keys that were put before the exception.
                    new UpDateBlockedSeatStatus(jsonObject).execute();
                } else if (str_json != null && jsonObj.has("status_message")) {
                    Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                str_json = jsonparser.postData(checkoutAPI, jsonObject);
                jsonObj = new JSONObject(str_json);
                status_code = jsonObj.getString("status_code");
                status = jsonObj.getString("status");

                // order_id, amount and the merchant params are read only when status_message is
                // present. They stay as activity fields for buildPayMentRequest to use. amount is
                // read as text, so a fractional value in the response is passed on as sent.
                if (jsonObj.has("status_message")) {
                    status_message = jsonObj.getString("status_message");
                    order_id = jsonObj.getString("order_id");
                    amount = jsonObj.getString("amount");
                    if (jsonObj.has("merchant_param1")) {
                        merchant_param1 = jsonObj.getDouble("merchant_param1");
                    }
                    if (jsonObj.has("merchant_param2")) {
                        merchant_param2 = jsonObj.getInt("merchant_param2");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /*
    Update Booking Status API
     */
    private class UpDateBlockedSeatStatus extends AsyncTask<String, Void, Boolean> {
        /**
         * Posts user_id and the seat IDs to updateSeatblock. On a 200 status it moves the IDs into
         * AppConstants, clears SeatLayoutActivity's copy, stops the countdown and opens payment.
         * Any other status shows the server's message, and the user stays here.
         */
        ProgressDialog dialog;
        String updateBlockSeatsdAPI = ApiConfigs.API_BASE_URL + "updateSeatblock";
        JSONObject jsonObject;
        JSONObject response_object;
        String message, user_email, status;
        DbHelper db;

        public UpDateBlockedSeatStatus(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CouponCodeApply.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response_object != null) {
                if (status != null && status.equalsIgnoreCase("200")) {
                    // The IDs are copied before SeatLayoutActivity's field is nulled, so they stay
                    // reachable through AppConstants after this screen closes.
                    AppConstants.BLOCKED_SEAT_IDS_APP_CONSTANT = SeatLayoutActivity.BLOCKED_SEAT_IDS;
                    SeatLayoutActivity.BLOCKED_SEAT_IDS = null;
                    stopCountDownTimer();
                    // buildPayMentRequest finishes this activity, but the method goes on, so the
                    // return flags below are still cleared.
                    buildPayMentRequest();
                    AppConstants.isReturnJourneyClicked = false;
                    AppConstants.RETURN_JOURNEY_CLEICKED = false;
                } else {
                    Toast.makeText(CouponCodeApply.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CouponCodeApply.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {
            String postString = "";
            try {
                Jsonparsewithobject jsonparser = new Jsonparsewithobject();
                postString = jsonparser.postData(updateBlockSeatsdAPI, jsonObject);
                response_object = new JSONObject(postString);
                if (response_object != null) {
                    status = response_object.getString("status_code");
                    message = response_object.getString("status_message");
                    // status and message are set before this line. If "datetimes" is missing, the
                    // exception only skips the date loop, and the 200 path still runs.
                    JSONArray jsonArray = response_object.getJSONArray("datetimes");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        BLOCKED_TIME_DATE = jsonArray.getJSONObject(i).getString("created");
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
     * The system back key goes to the discard dialog instead of closing the screen, so leaving
     * always goes through freeing the held seats.
     */
    @Override
    public void onBackPressed() {
        DiscardDialog();
    }
}

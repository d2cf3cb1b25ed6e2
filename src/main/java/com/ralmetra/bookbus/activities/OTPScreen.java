/*
 * Lets the user confirm a one-time code, either typed in or filled in from a local broadcast with
 * action "otp", and then posts it with device identifiers to the verify endpoint on a background
 * task. onCreate reads the user id, email and mobile from default shared preferences into fields
 * that both network tasks then use. A 60-second countdown starts once when the screen opens, and
 * the resend link posts the user id to a separate endpoint. On a "200" status the login flag is
 * saved and the screen finishes, opening the booking flow, the cancel screen or the main tabs
 * depending on static flags in AppConstants. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPScreen extends AppCompatActivity {

    /**
     * timer shows the remaining seconds; it is hidden on resend, when a code arrives by broadcast
     * and when the countdown ends.
     */
    private TextView timer, otpTv, timerHint, resendTv;
    private String user_mobile;
    private String user_email;
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    /**
     * valOTP holds the trimmed code last taken from the field; user_id comes from preferences and
     * goes into both request bodies.
     */
    String valOTP, user_id;

    /**
     * This screen and its OTP field, set in onCreate.
     */
    public OTPScreen otpScreen;
    public EditText input_otp;

    SharedPreferences prefs;

    Button btn_verify;
    ConnectDetector nw;

    Boolean netConnection = false;
    ProgressDialog prgDialog;

    TextInputLayout inputlayout_for_otp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_page_);
        otpScreen = OTPScreen.this;
        // Default preferences supply user_email, user_mobile and user_id, each null when not
        // stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        nw = new ConnectDetector(getApplicationContext());
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        inputlayout_for_otp = (TextInputLayout) findViewById(R.id.inputlayout_for_otp);
        input_otp = (EditText) findViewById(R.id.input_otp);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        resendTv = (TextView) findViewById(R.id.resendTv);
        resendTv.setPaintFlags(resendTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        otpTv = (TextView) findViewById(R.id.otpTv);
        timer = (TextView) findViewById(R.id.timer);
        timer.setVisibility(View.INVISIBLE);

        user_email = prefs.getString("user_email", null);
        user_mobile = prefs.getString("user_mobile", null);
        user_id = prefs.getString("user_id", null);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, and the
        // filter limits them to action "otp".
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));


        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only sets an error on the field; otherwise the
                // trimmed text goes into valOTP, which verifyOTP then passes to the task.
                if (input_otp.getText().toString().trim().length() == 0) {
                    input_otp.setError("Please enter valid mobile no.");
                } else {
                    valOTP = input_otp.getText().toString().trim();
                    verifyOTP();
                }
            }
        });

        otpTv.setText("Waiting for automatically detect SMS sent to this " + user_mobile + " number \nOR\nEnter otp manually");

        resendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.setVisibility(View.INVISIBLE);
                // The resend request starts only when ConnectDetector reports a network; otherwise
                // a toast is shown and nothing is sent.
                if (nw.isNetworkAvailable()) {
                    new resendOTP().execute();
                } else {
                    Toast.makeText(OTPScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The countdown runs once per onCreate; resend hides the timer but does not start a new
        // countdown, so the old one keeps ticking out of sight.
        timerCounter();
        changeStatusBarColor();

    }

    /**
     * Fills the code field from the "message" extra; nothing here calls verifyOTP, so the user
     * still presses verify.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                Log.d("Text", message);
                // GONE, unlike the INVISIBLE used elsewhere, also frees the timer's layout space.
                timer.setVisibility(View.GONE);
                input_otp.setText(message);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no broadcast reaches this receiver once the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21; for the colour to show, the
        // system-bar-background flag must be set and translucent status cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.splash_screen_bg));
        }
    }


    private void timerCounter() {
        timer.setVisibility(View.VISIBLE);
        // Runs 60000 ms with a tick every 1000 ms; integer division shows whole seconds, so 59500
        // ms left displays "59".
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String s = String.valueOf(millisUntilFinished / 1000);
                timer.setText(s);
            }

            public void onFinish() {
                timer.setVisibility(View.INVISIBLE);
            }
        }.start();
    }


    /**
     * valOTP is passed to the constructor, which builds the request body right away on the main
     * thread.
     */
    private void verifyOTP() {
        if (nw.isNetworkAvailable()) {
            new validateOTP(valOTP).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the error on the TextInputLayout rather than the EditText, and moves focus to the field
     * when it is empty.
     */
    private boolean validateOTP() {

        valOTP = input_otp.getText().toString().trim();

        if (valOTP.isEmpty()) {
            inputlayout_for_otp.setError("Invalid OTP");
            requestFocus(input_otp);
            return false;
        } else {
            inputlayout_for_otp.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts {"User_Id": user_id} to ApiConfigs.resendOtp; fields parsed on the worker thread are
     * read by onPostExecute on the main thread.
     */
    private class resendOTP extends AsyncTask<String, Void, Boolean> {

        String status_code, status, message, otp;
        JSONObject response_object;
        JSONObject jsonObject;
        ProgressDialog dialog;
        DbHelper db;
        String reOTP = ApiConfigs.resendOtp;

        public resendOTP() {
        }

        /**
         * A modal, non-cancelable dialog blocks input until onPostExecute dismisses it.
         */
        protected void onPreExecute() {

            dialog = ProgressDialog.show(OTPScreen.this, "",
                    "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                // response_object is set only when the reply parsed as JSON, and the server's
                // status_message is then shown; otherwise the generic network toast appears.
                if (response_object != null) {
                    Toast.makeText(OTPScreen.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OTPScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public Boolean doInBackground(String... params) {

            try {
                jsonObject = new JSONObject();
                jsonObject.put("User_Id", user_id);

                Jsonparsewithobject jParser = new Jsonparsewithobject();
                // postData runs on the worker thread; a reply that fails to parse throws, the
                // exception is caught below, and response_object stays null.
                String json = jParser.postData(reOTP, jsonObject);
                response_object = new JSONObject(json);
                if (response_object != null) {
                    // All three keys are read with getString, which throws JSONException on a
                    // missing key and leaves the later fields unset.
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute receives null and decides from response_object instead of this result.
            return null;
        }

    }


    private class validateOTP extends AsyncTask<String, Void, Boolean> {

        String status_code, status, message, otp;
        JSONObject response_object;
        JSONObject jsonObject;
        ProgressDialog dialog;
        DbHelper db;
        String verifyOTP = ApiConfigs.VERIFY_OTP_URL;

        /**
         * The body is built here: Otp, the ANDROID_ID as device_token, the stored FCM key as
         * gcm_id, device_type "1" and User_Id.
         */
        public validateOTP(String otp) {
            this.otp = otp;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("Otp", otp);
                jsonObject.put("device_token", getAndroidDeviceToken(OTPScreen.this));
                jsonObject.put("gcm_id", getFcmId());
                jsonObject.put("device_type", "1");
                jsonObject.put("User_Id", user_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {

            dialog = ProgressDialog.show(OTPScreen.this, "",
                    "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {

                if (response_object != null) {

                    Toast.makeText(OTPScreen.this, message, Toast.LENGTH_LONG).show();

                    // Only status_code "200" (compared as a string, ignoring case) counts as
                    // success; any other code only shows the server message and keeps the screen
                    // open.
                    if (status_code.equalsIgnoreCase("200")) {

                        SharedPreferences pref_log_status = PreferenceManager.getDefaultSharedPreferences(OTPScreen.this);
                        SharedPreferences.Editor editor = pref_log_status.edit();
                        // commit() writes synchronously, so the login flag is saved before the
                        // screen finishes.
                        editor.putBoolean("Login_Status", true);
                        editor.commit();

                        // Flags are checked in this order: a booking waiting on login first, then
                        // ticket cancellation, and otherwise the main tabs.
                        if (AppConstants.isUserLoggedinbeforePaymentChecked) {

                            String auth_token = pref_log_status.getString("auth_token", null);
                            // Reads user_id from preferences again into a local that shadows the
                            // field.
                            String user_id = pref_log_status.getString("user_id", null);

                            try {
                                JSONObject payment_object = new JSONObject();
                                payment_object.put("auth_token", auth_token);
                                payment_object.put("boardingPoints", SeatLayoutActivity.boarding_point_id);
                                payment_object.put("selected_seats", SeatLayoutActivity.user_selected_seats);
                                payment_object.put("busDetails", AppConstants.BUS_ID);
                                payment_object.put("totalfare", SeatLayoutActivity.seat_total_amt);
                                payment_object.put("doj", SeatLayoutActivity.date_if_journey);

                                // Each return-leg key is added only when this flag is set and its
                                // value is non-empty, so missing return data leaves the key out
                                // instead of sending an empty string.
                                if (AppConstants.OnlyOneWayJourneyClicked) {
                                    if (!(TextUtils.isEmpty(AppConstants.RETURN_BOARDING_POINT_ID))) {
                                        payment_object.put("rtnboardingPoints", AppConstants.RETURN_BOARDING_POINT_ID);
                                    }

                                    if (!(TextUtils.isEmpty(AppConstants.RETURN_SELECTED_SEAT))) {
                                        payment_object.put("rtnselected_seats", AppConstants.RETURN_SELECTED_SEAT);
                                    }

                                    if (!(TextUtils.isEmpty(AppConstants.RETURN_BUS_ID))) {
                                        payment_object.put("rtnbusDetails", AppConstants.RETURN_BUS_ID);
                                    }

                                    if (!(TextUtils.isEmpty(AppConstants.RETURN_SEAT_TOTAL_AMOUNT))) {
                                        payment_object.put("rtntotalfare", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
                                    }

                                    if (!(TextUtils.isEmpty(SeatLayoutActivity.return_date_if_journey))) {
                                        payment_object.put("dor", SeatLayoutActivity.return_date_if_journey);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            handlePageRedirection();
                        } else if (AppConstants.isCancelTicketClicked) {
                            // Clearing the flag before leaving keeps a later login from being sent
                            // to the cancel screen again.
                            AppConstants.isCancelTicketClicked = false;
                            finish();
                            Intent intentLogin = new Intent(OTPScreen.this, CancelTicketScreen.class);
                            startActivity(intentLogin);
                        } else {
                            // Finishing before the next screen starts keeps this screen off the
                            // back stack, so back from the tabs does not return here.
                            finish();
                            Intent intentLogin = new Intent(OTPScreen.this, TabActivity.class);
                            startActivity(intentLogin);
                        }

                    }
                } else {
                    Toast.makeText(OTPScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public Boolean doInBackground(String... params) {

            try {
                Jsonparsewithobject jParser = new Jsonparsewithobject();
                String json = jParser.postData(verifyOTP, jsonObject);
                response_object = new JSONObject(json);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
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
     * The passenger details screen opens for a one-way trip or the return leg. Only that branch
     * clears isUserLoggedinbeforePaymentChecked.
     */
    public void handlePageRedirection() {
        if (AppConstants.isOneWayJourneyClicked || AppConstants.RETURN_BORADING_POINT_CLICKED) {

            AppConstants.isUserLoggedinbeforePaymentChecked = false;
            AppConstants.isDrawerUiUPdatedAfterLogin = false;
            finish();
            Intent booking = new Intent(OTPScreen.this, PassangerDetailsScreen.class);
            startActivity(booking);
        } else {
            // This branch keeps isUserLoggedinbeforePaymentChecked set and marks the drawer as
            // updated before opening the tabs.
            AppConstants.isDrawerUiUPdatedAfterLogin = true;
            finish();
            Intent intentLogin = new Intent(OTPScreen.this, TabActivity.class);
            startActivity(intentLogin);
        }
    }


    /**
     * Settings.Secure.ANDROID_ID is a 64-bit value in hex text, fixed per device (and, from
     * Android 8, per app signing key).
     */
    public static String getAndroidDeviceToken(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads from "MyPrefs" in MODE_PRIVATE. Returns null when no FCM key was stored, and
     * gcm_id is then left out of the body.
     */
    public String getFcmId() {
        myPrefs = OTPScreen.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        String fcmId = myPrefs.getString("FCM_UNIQUE_KEY", null);
        return fcmId;
    }
}

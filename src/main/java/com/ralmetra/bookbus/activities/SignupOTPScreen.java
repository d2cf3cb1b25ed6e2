/*
 * Verifies the one-time code sent by SMS after signup, then marks the user as logged in and sends
 * them on to the next screen. onCreate reads the stored user id, email and mobile, starts a
 * visible 60-second countdown and listens for a local "otp" broadcast that fills the code field
 * automatically. The verify button posts the code through the validateOTP task, and the resend
 * link posts the user id through the resendOTP task. Both tasks parse the reply off the UI thread
 * and report back in onPostExecute. After a "200" status, static flags in AppConstants decide
 * whether the user goes to passenger details, ticket cancellation or the main tabs.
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

/**
 * Holds the views, the values read from preferences and the code typed or received. Both
 * background tasks read these fields, so they must be set in onCreate before either task runs.
 */
public class SignupOTPScreen extends AppCompatActivity {
    Button btn_verify;
    TextInputLayout inputlayout_for_otp;
    public EditText input_otp;
    SharedPreferences prefs;
    String valOTP;
    private TextView otpTv;
    private TextView timer;
    ConnectDetector nw;
    Boolean netConnection = false;
    ProgressDialog prgDialog;
    private String user_mobile;
    private String user_email;
    private TextView timerHint;
    private TextView resendTv;
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    String user_id;

    /**
     * This screen, set in onCreate.
     */
    public SignupOTPScreen signupOTPScreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_page_);
        signupOTPScreen=this;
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
        // These come from the default preferences and are null if no earlier step stored them;
        // user_id is sent as "User_Id" in both the verify and resend requests.
        user_email = prefs.getString("user_email", null);
        user_mobile = prefs.getString("user_mobile", null);
        user_id = prefs.getString("user_id", null);

        // Registered here and unregistered in onDestroy, so the receiver that writes into
        // input_otp and timer only runs while this activity's views exist.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a trimmed, non-empty entry is stored in valOTP and verified; a blank or
                // whitespace-only entry shows an error on the field instead.
                if (input_otp.getText().toString().trim().length() != 0) {
                    valOTP = input_otp.getText().toString().trim();
                    verifyOTP();
                } else {
                    input_otp.setError("Please enter valid mobile no.");
                }

            }
        });
        otpTv.setText("Waiting for automatically detect SMS sent to this " + user_mobile + " number " + "\nOR\n" + "Enter otp manually");
        // Resending hides the countdown. Only timerCounter makes it visible, so the old timer
        // keeps updating its text while hidden and then hides it again when it finishes.
        resendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.setVisibility(View.INVISIBLE);
                if (nw.isNetworkAvailable()) {
                    new resendOTP().execute();
                } else {
                    Toast.makeText(SignupOTPScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starts once per onCreate; the countdown is only a visual hint and does not block
        // verifying or resending.
        timerCounter();

        changeStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * setStatusBarColor only works on API 21 and later. It needs the window to draw system bar
     * backgrounds and must not be translucent, so the two flag changes come first; older versions
     * keep the default bar.
     */
    public void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.splash_screen_bg));
        }
    }

    // Fills in the OTP delivered through the local "otp" broadcast
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                Log.d("Text", message);
                timer.setVisibility(View.GONE);
                input_otp.setText(message);
            }
        }
    };

    private void timerCounter() {
        timer.setVisibility(View.VISIBLE);
        // Counts 60000 ms in 1000 ms steps. Integer division shows whole seconds, so a tick at
        // 59987 ms left shows "59" and a tick at 1500 ms shows "1". onFinish hides the view
        // instead of showing "0".
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                String count = String.valueOf((millisUntilFinished / 1000));

                timer.setText(count);

            }

            public void onFinish() {
                timer.setVisibility(View.INVISIBLE);
            }

        }.start();
    }

    /**
     * valOTP must already hold the code from the click handler, because the task constructor
     * builds its JSON body from it right away on the UI thread.
     */
    private void verifyOTP() {
        if (nw.isNetworkAvailable()) {
            new validateOTP(valOTP).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
        }
    }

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

    /**
     * Shows the soft keyboard only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * A one-way or return-leg booking goes to passenger details. Everything else goes to the tabs.
     * finish() only marks this activity for closing, so startActivity after it still runs.
     */
    public void handlePageRedirection() {
        // These static flags are shared across screens. A one-way or return-leg booking in
        // progress routes to passenger details and resets the two login-related flags; any other
        // case marks the drawer for a login update.
        if (AppConstants.isOneWayJourneyClicked || AppConstants.RETURN_BORADING_POINT_CLICKED) {
            AppConstants.isUserLoggedinbeforePaymentChecked = false;
            AppConstants.isDrawerUiUPdatedAfterLogin = false;
            finish();
            startActivity(new Intent(SignupOTPScreen.this, PassangerDetailsScreen.class));
        } else {
            AppConstants.isDrawerUiUPdatedAfterLogin = true;
            finish();
            Intent i = new Intent(this,
                    TabActivity.class);
            startActivity(i);

        }
    }

    /**
     * Posts the code with device identifiers to the verify endpoint. The body is built in the
     * constructor and the network call and parsing run in doInBackground. onPostExecute reads the
     * parsed fields and handles the redirect.
     */
    private class validateOTP extends AsyncTask<String, Void, Boolean> {
        DbHelper db;
        JSONObject jsonObject, response_object;
        ProgressDialog dialog;
        String otp, status_code, status, message, verifyOTP = ApiConfigs.VERIFY_OTP_URL;

        public validateOTP(String otp) {
            this.otp = otp;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("Otp", otp);
                // Uses the per-device ANDROID_ID from secure settings as the device token.
                jsonObject.put("device_token", getAndroidDeviceToken(SignupOTPScreen.this));
                // getFcmId returns null when no token was stored. org.json's put with a null value
                // removes the key, so the request then has no "gcm_id"; a null user_id likewise
                // leaves out "User_Id".
                jsonObject.put("gcm_id", getFcmId());
                jsonObject.put("device_type", "1");
                jsonObject.put("User_Id", user_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits for the reply; it is dismissed at
            // the start of onPostExecute whatever the outcome.
            dialog = ProgressDialog.show(SignupOTPScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any exception while handling the reply is caught and printed, so the dialog is
            // already dismissed and the screen stays open.
            try {
                // response_object stays null only when the reply could not be parsed, which is
                // reported as a network error; otherwise the server's status message is always
                // shown first.
                if (response_object != null) {
                    Toast.makeText(SignupOTPScreen.this, message, Toast.LENGTH_LONG).show();
                    // Only status code "200", compared as a string, logs the user in. Any other
                    // code leaves this screen open with just the server's message shown.
                    if (status_code.equalsIgnoreCase("200")) {
                        Toast.makeText(SignupOTPScreen.this,
                                "Account Successfully Created", Toast.LENGTH_LONG).show();
                        SharedPreferences prefs_login_status = PreferenceManager.getDefaultSharedPreferences(SignupOTPScreen.this);
                        SharedPreferences.Editor editor = prefs_login_status.edit();
                        // commit writes synchronously, so "Login_Status" is saved before the next
                        // activity starts and reads it.
                        editor.putBoolean("Login_Status", true);
                        editor.commit();
                        // When login was entered from the payment flow, handlePageRedirection
                        // picks the next screen from the booking flags.
                        if (AppConstants.isUserLoggedinbeforePaymentChecked) {
                            String auth_token = prefs_login_status.getString("auth_token", null);
                            String user_id = prefs_login_status.getString("user_id", null);
                            try {
                                JSONObject jsonObjectTicketPrices = new JSONObject();
                                jsonObjectTicketPrices.put("auth_token", auth_token);

                                jsonObjectTicketPrices.put("boardingPoints", SeatLayoutActivity.boarding_point_id);
                                jsonObjectTicketPrices.put("selected_seats", SeatLayoutActivity.user_selected_seats);
                                jsonObjectTicketPrices.put("busDetails", AppConstants.BUS_ID);
                                jsonObjectTicketPrices.put("totalfare", SeatLayoutActivity.seat_total_amt);
                                jsonObjectTicketPrices.put("doj", SeatLayoutActivity.date_if_journey);
                                if (AppConstants.OnlyOneWayJourneyClicked) {
                                    if (!TextUtils.isEmpty(AppConstants.RETURN_BOARDING_POINT_ID)) {
                                        jsonObjectTicketPrices.put("rtnboardingPoints", AppConstants.RETURN_BOARDING_POINT_ID);
                                    }
                                    if (!TextUtils.isEmpty(AppConstants.RETURN_SELECTED_SEAT)) {
                                        jsonObjectTicketPrices.put("rtnselected_seats", AppConstants.RETURN_SELECTED_SEAT);
                                    }
                                    if (!TextUtils.isEmpty(AppConstants.RETURN_BUS_ID)) {
                                        jsonObjectTicketPrices.put("rtnbusDetails", AppConstants.RETURN_BUS_ID);
                                    }
                                    if (!TextUtils.isEmpty(AppConstants.RETURN_SEAT_TOTAL_AMOUNT)) {
                                        jsonObjectTicketPrices.put("rtntotalfare", AppConstants.RETURN_SEAT_TOTAL_AMOUNT);
                                    }
                                    if (!TextUtils.isEmpty(SeatLayoutActivity.return_date_if_journey)) {
                                        jsonObjectTicketPrices.put("dor", SeatLayoutActivity.return_date_if_journey);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            handlePageRedirection();
                        } else if (AppConstants.isCancelTicketClicked) {
                            AppConstants.isCancelTicketClicked = false;

                            finish();
                            Intent i = new Intent(SignupOTPScreen.this,
                                    CancelTicketScreen.class);
                            startActivity(i);
                        } else {

                            // With no pending booking or cancellation, a new account goes straight
                            // to the tabs.
                            finish();
                            Intent i = new Intent(SignupOTPScreen.this,
                                    TabActivity.class);
                            startActivity(i);
                        }
                    }
                } else {
                    Toast.makeText(SignupOTPScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                // Runs on a background thread. If postData or parsing throws, the catch leaves
                // response_object null, and onPostExecute treats that as a network error.
                String strResult = jsonParser.postData(verifyOTP, jsonObject);
                response_object = new JSONObject(strResult);

                if (response_object != null) {
                    // getString throws if a key is missing; that happens after response_object is
                    // assigned, so later fields stay null.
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
     * Static so it needs only a Context; it gives the same value whenever it is called on the same
     * device.
     */
    public static String getAndroidDeviceToken(Context context) {

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the messaging token from the private "MyPrefs" file, which is separate from the
     * default preferences used elsewhere on this screen, and returns null when the
     * "FCM_UNIQUE_KEY" entry is absent.
     */
    public String getFcmId() {
        String fcm_id = null;
        myPrefs = this.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        fcm_id = myPrefs.getString(
                "FCM_UNIQUE_KEY", null);
        return fcm_id;
    }

    /**
     * Asks the server to send a new code for the stored user id. Unlike validateOTP, it builds its
     * JSON body inside doInBackground, and it only shows the reply message without changing any
     * state.
     */
    private class resendOTP extends AsyncTask<String, Void, Boolean> {
        DbHelper db;
        JSONObject jsonObject, response_object;
        ProgressDialog dialog;
        String otp, status_code, status, message, reOTP = ApiConfigs.resendOtp;

        public resendOTP() {
        }

        @Override
        protected void onPreExecute() {
            // Same non-cancelable wait dialog as verification; onPostExecute dismisses it before
            // showing the result.
            dialog = ProgressDialog.show(SignupOTPScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // A parsed reply shows the server's message whatever its status code, so a failed
                // resend is reported only by that text.
                if (response_object != null) {

                    Toast.makeText(SignupOTPScreen.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SignupOTPScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                jsonObject = new JSONObject();
                // Only the user id is sent; if it is null, org.json drops the key from the body.
                jsonObject.put("User_Id", user_id);
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                String strResult = jsonParser.postData(reOTP, jsonObject);
                response_object = new JSONObject(strResult);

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
}

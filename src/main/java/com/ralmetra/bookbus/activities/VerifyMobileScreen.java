/*
 * Shows a screen where the user confirms a mobile number and posts it, with the stored user id, to
 * the update-mobile endpoint. onCreate reads the saved email, mobile and id from default shared
 * preferences, prefills the input with the saved mobile, registers a local receiver that can
 * overwrite that input, and starts a one-minute countdown. Tapping verify checks connectivity and
 * then runs the validateMobile task. That task posts on a background thread and stores the parsed
 * reply in its own fields. Back on the UI thread it toasts the server message and opens OTPScreen
 * only for status code "200"; the receiver registered in onCreate is removed in onDestroy.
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileScreen extends AppCompatActivity {

    TextInputLayout inputlayout_for_otp;
    EditText input_otp;
    Button btn_verify;
    String valMobile;
    ProgressDialog prgDialog;
    SharedPreferences prefs;
    private String user_email, user_mobile;
    Boolean netConnection = false;
    private TextView resendTv;
    private TextView otpTv;
    private TextView timer, timerHint;
    ConnectDetector nw;
    String user_id;
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;

    /**
     * Listens for local broadcasts with action "otp" and copies their "message" extra into the
     * input field, replacing the prefilled number; it also sets the countdown text to GONE so it
     * stops taking layout space.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                Log.d("Text", message);
                timer.setVisibility(View.GONE);
                input_otp.setText(message);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile_page_);
        // Keys read below come from the app's default preferences; a missing key leaves the field
        // null, and a null user_mobile leaves the input empty.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        nw = new ConnectDetector(this.getApplicationContext());
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        inputlayout_for_otp = (TextInputLayout) findViewById(R.id.inputlayout_for_otp);
        input_otp = (EditText) findViewById(R.id.input_otp);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        resendTv = (TextView) findViewById(R.id.resendTv);
        resendTv.setPaintFlags(resendTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        otpTv = (TextView) findViewById(R.id.otpTv);
        timer = (TextView) findViewById(R.id.timer);
        // Hidden here but made visible again by timerCounter at the end of onCreate.
        timer.setVisibility(View.INVISIBLE);
        user_email = prefs.getString("user_email", null);
        user_mobile = prefs.getString("user_mobile", null);
        user_id = prefs.getString("user_id", null);
        input_otp.setText(user_mobile);
        // Registered for the activity's whole life; onDestroy unregisters this same receiver
        // instance, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank or whitespace input is rejected; any non-empty text is trimmed and
                // sent with no format check, for example " 98765 " is sent as "98765".
                if (input_otp.getText().toString().trim().length() != 0) {
                    valMobile = input_otp.getText().toString().trim();
                    verifyOTP();
                } else {
                    input_otp.setError("Please enter valid mobile no.");
                }

            }
        });
        otpTv.setText("Verify Your Mobile No.");
        resendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend only hides the countdown and warns when offline; it sends no request
                // itself.
                timer.setVisibility(View.INVISIBLE);
                if (!nw.isNetworkAvailable()) {
                    Toast.makeText(VerifyMobileScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();

                }
            }
        });
        timerCounter();

        changeStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.splash_screen_bg));
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks, writing the whole seconds left into timer; for
     * example 45,300 ms remaining shows "45" because of integer division, and the text is hidden
     * when the count ends.
     */
    private void timerCounter() {
        timer.setVisibility(View.VISIBLE);
        CountDownTimer cTimer;
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String seconds = String.valueOf(millisUntilFinished / 1000);
                timer.setText(seconds);
            }

            public void onFinish() {
                timer.setVisibility(View.INVISIBLE);
            }
        };
        cTimer.start();
    }

    // Function to verify the entered mobile number
    private void verifyOTP() {
        // Verify when Internet is connected else  Display error Message
        if (nw.isNetworkAvailable()) {
            // valMobile must be set before this call; the verify click handler assigns it from the
            // trimmed input just before calling verifyOTP.
            new validateMobile(valMobile).execute();
        }else {
        Toast.makeText(getApplicationContext(), "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
    }
    }

    // Function to focus the given view and show the keyboard
    private void requestFocus(View view) {
        // The soft-input mode is changed only when the view actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * Returns the platform's per-device ANDROID_ID string from secure settings; it needs only a
     * Context, so it is static.
     */
    public static String getAndroidDeviceToken(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the value stored under "FCM_UNIQUE_KEY" in the private "MyPrefs" file and returns null
     * when nothing has been saved; it also leaves the preferences and an editor in the activity's
     * fields.
     */
    public String getFcmId() {
        myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        String FCM_UDID = myPrefs.getString("FCM_UNIQUE_KEY", null);

        return FCM_UDID;
    }
    /**
     * Posts the number and user id to ApiConfigs.updateMobile. The Boolean result is always null;
     * the outcome travels from doInBackground to onPostExecute through the response_object,
     * status_code, status and message fields instead.
     */
    private class validateMobile extends AsyncTask<String, Void, Boolean> {

        String updateMobileAPI = ApiConfigs.updateMobile;
        ProgressDialog dialog;
        JSONObject jsonObject;
        String status_code, status, message;
        JSONObject response_object;
        DbHelper db;
        String mobile;

        /**
         * The request body is built once, on the UI thread, from the number passed in and the
         * activity's user_id as read in onCreate.
         */
        public validateMobile(String mobile) {
            this.mobile = mobile;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("Mobile", mobile);
                jsonObject.put("User_Id", user_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background post starts, and made non-cancelable so
            // the user cannot dismiss it mid-request.
            dialog = ProgressDialog.show(VerifyMobileScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean inserted) {
            // Dismissed before any result handling, so the dialog also closes when the reply is
            // missing or handling throws.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Every reply shows its message; only a "200" reply moves on to the OTP screen.
                if (response_object != null) {
                    Toast.makeText(VerifyMobileScreen.this, message, Toast.LENGTH_LONG).show();
                    if (status_code.equalsIgnoreCase("200")) {
                        // finish() only marks this activity to close, so startActivity still runs;
                        // this screen leaves the back stack and Back from OTPScreen does not
                        // return here.
                        finish();
                        Intent intent = new Intent(VerifyMobileScreen.this, OTPScreen.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(VerifyMobileScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Runs off the UI thread. If posting or parsing throws, response_object stays null
                // and onPostExecute shows the network-error toast; if parsing succeeds but a key
                // is missing, only the fields read before it are filled.
                String response = new Jsonparsewithobject().postData(updateMobileAPI, jsonObject);
                response_object = new JSONObject(response);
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

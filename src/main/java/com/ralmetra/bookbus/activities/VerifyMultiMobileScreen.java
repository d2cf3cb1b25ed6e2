/*
 * Shows a screen where the user enters an email and mobile number, requests an OTP, then submits
 * that OTP to verify the number. Get OTP runs validateMobile, which posts email and mobile and, on
 * a "200" reply, stores the returned user_id in the activity field. resendOTP and
 * submitvalidateMobile both send whatever user_id that last successful reply stored. Each task
 * shows a blocking progress dialog, posts in the background through Jsonparsewithobject, parses
 * the reply into its own fields and toasts the server message on the UI thread; a local "otp"
 * broadcast receiver fills the OTP field and is unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMultiMobileScreen extends AppCompatActivity {
    TextInputLayout inputlayout_for_otp;
    Button btn_verify;
    String valOTP;
    ProgressDialog prgDialog;
    SharedPreferences prefs;
    private String user_email, user_mobile;
    Boolean netConnection = false;
    private TextView resendTv;
    private TextView otpTv, timerHint;
    private TextView timer;
    ConnectDetector nw;
    MaterialEditText mobile_edt, otp_edt, email_edt;
    Button get_otp;
    ImageView back_passenger_page;
    /**
     * Starts empty and is set only by a validateMobile reply with status code "200"; the resend
     * handler treats an empty value as a number not yet verified.
     */
    String user_id = "";
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    /**
     * Copies the "message" extra of a local "otp" broadcast into the OTP field, so the code can be
     * filled in without typing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                Log.d("Text", message);
                // This screen never looks up the timer view
                if (timer != null) {
                    timer.setVisibility(View.GONE);
                }
                otp_edt.setText(message);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_multi_mobile_page_);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        nw = new ConnectDetector(this.getApplicationContext());
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        email_edt=(MaterialEditText)findViewById(R.id.email_edt);
        mobile_edt=(MaterialEditText)findViewById(R.id.mobile_edt);
        otp_edt=(MaterialEditText)findViewById(R.id.otp_edt);
        get_otp=(Button) findViewById(R.id.get_otp);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        resendTv = (TextView) findViewById(R.id.resendTv);
        back_passenger_page=(ImageView) findViewById(R.id.back_passenger_page);
        resendTv.setPaintFlags(resendTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Registered for the activity's lifetime; onDestroy removes this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
        get_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order email empty, email format, mobile empty, and only the
                // first failing check sets an error; the mobile number is only checked for being
                // non-blank.
                if(email_edt.getText().toString().trim().length()==0)
                {
                    email_edt.setError("Please enter email");
                }
                else if(isValidEmail(email_edt.getText().toString().trim()))
                {

                    if(mobile_edt.getText().toString().trim().length()==0)
                    {
                        mobile_edt.setError("Please enter mobile no");
                    }
                    else
                    {
                        String valEmail = email_edt.getText().toString().trim();
                        String valmobile = mobile_edt.getText().toString().trim();
                        if (nw.isNetworkAvailable()) {
                            new validateMobile(valEmail,valmobile).execute();
                        }else {
                            Toast.makeText(getApplicationContext(), "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                        }
                    }



                }
                else {
                    email_edt.setError("Please enter valid email");

                }

            }
        });
        // Repeats the email and mobile checks before the OTP check, though only the OTP text is
        // sent; email and mobile reach the server only through the earlier get-OTP call.
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(email_edt.getText().toString().trim().length()==0)
                {
                    email_edt.setError("Please enter email");
                }
                else if(isValidEmail(email_edt.getText().toString().trim()))
                {
                    if(mobile_edt.getText().toString().trim().length()==0)
                    {
                        mobile_edt.setError("Please enter mobile no");
                    }
                    else
                    {
                        if(otp_edt.getText().toString().trim().length()==0)
                        {
                            otp_edt.setError("Please enter OTP");
                        }
                        else
                        {
                            String sub_valOTP = otp_edt.getText().toString().trim();
                            if (nw.isNetworkAvailable()) {
                                // The task copies user_id in its constructor, so it sends the id
                                // from the most recent successful get-OTP reply, or an empty
                                // string if none has arrived.
                                new submitvalidateMobile(sub_valOTP).execute();
                            }else {
                                Toast.makeText(getApplicationContext(), "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                }
                else {
                    email_edt.setError("Please enter valid email");

                }

            }
        });
        resendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user_id means no get-OTP call has returned "200" yet, so no resend
                // request is sent.
                if(user_id.length()==0)
                {
                    Toast.makeText(VerifyMultiMobileScreen.this, "Please verify your mobile no", Toast.LENGTH_LONG).show();

                }
                else
                {
                    if (nw.isNetworkAvailable()) {
                        new resendOTP().execute();
                    } else {
                        Toast.makeText(VerifyMultiMobileScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();

                    }
                }

            }
        });
        back_passenger_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending any request.
                finish();
            }
        });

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
    private boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * Counts down 60 seconds in 1-second ticks, showing the whole seconds left; for example 12,800
     * ms left displays "12", and the text is hidden when the count ends.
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

    // Function to focus the given view and show the keyboard
    private void requestFocus(View view) {
        // The soft-input mode changes only when the view accepts focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }
    /**
     * Returns the platform's ANDROID_ID for the device from secure settings.
     */
    public static String getAndroidDeviceToken(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the value stored under "FCM_UNIQUE_KEY" in the private "MyPrefs" file, or null if
     * none; it also leaves the preferences and an editor in the activity fields.
     */
    public String getFcmId (){
        myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        String FCM_UDID = myPrefs.getString("FCM_UNIQUE_KEY", null);
        return FCM_UDID;
    }

    /**
     * Posts email and mobile to ApiConfigs.updateApiMobile to request an OTP. Its user_email field
     * shadows the activity's user_email, so inside this class that name refers to the value passed
     * in.
     */
    private class validateMobile extends AsyncTask<String, Void, Boolean> {

        String updateMobileAPI = ApiConfigs.updateApiMobile;
        ProgressDialog dialog;
        JSONObject jsonObject;
        String status_code, status, message;
        JSONObject response_object;
        DbHelper db;
        String user_email, mobile;

        /**
         * Builds the request body on the UI thread at construction; the JSON keys here are
         * lower-case "user_email" and "mobile", unlike the "User_Id" and "Otp" keys used by the
         * other two tasks.
         */
        public validateMobile(String email, String mobile) {
            this.user_email = email;
            this.mobile = mobile;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("user_email", user_email);
                jsonObject.put("mobile", mobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable dialog shown on the UI thread before the post; onPostExecute
            // dismisses it whatever the outcome.
            dialog = ProgressDialog.show(VerifyMultiMobileScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean inserted) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Every parsed reply, success or not, only shows its message; this screen stays
                // open so the user can type the OTP.
                if (response_object != null) {
                    Toast.makeText(VerifyMultiMobileScreen.this, message, Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(VerifyMultiMobileScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // On a "200" reply this background thread writes the activity-level user_id, which
                // the resend and verify handlers read later on the UI thread. If the "user_id" key
                // is missing, getString throws and user_id keeps its previous value; if posting or
                // parsing throws, response_object stays null and the network-error toast is shown.
                String response = new Jsonparsewithobject().postData(updateMobileAPI, jsonObject);
                response_object = new JSONObject(response);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    if(status_code.equalsIgnoreCase("200"))
                    {
                        user_id = response_object.getString("user_id");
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
     * Asks ApiConfigs.resendOtp to send a new OTP for the stored user_id; the resend click handler
     * runs it only when user_id is non-empty.
     */
    private class resendOTP extends AsyncTask<String, Void, Boolean> {

        String reOTP = ApiConfigs.resendOtp;
        ProgressDialog dialog;
        JSONObject jsonObject;
        String status_code, status, message;
        JSONObject response_object;
        DbHelper db;
        String otp;

        public resendOTP() {

        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(VerifyMultiMobileScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean inserted) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Shows the server's message for any parsed reply; nothing else on screen changes.
                if (response_object != null) {
                    Toast.makeText(VerifyMultiMobileScreen.this, message, Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(VerifyMultiMobileScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Unlike the other tasks, the body is built in doInBackground, so it reads user_id
                // when the task executes rather than when it is created.
                jsonObject = new JSONObject();
                jsonObject.put("User_Id", user_id);

                String response = new Jsonparsewithobject().postData(reOTP, jsonObject);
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
    /**
     * Sends the stored user_id and the typed OTP to ApiConfigs.verifyMobileOtp; a "200" reply
     * closes the screen.
     */
    private class submitvalidateMobile extends AsyncTask<String, Void, Boolean> {

        String verifyOTP = ApiConfigs.verifyMobileOtp;
        ProgressDialog dialog;
        JSONObject jsonObject;
        String status_code, status, message;
        JSONObject response_object;
        DbHelper db;
        String otp;

        /**
         * user_id is copied into the body here on the UI thread, so a get-OTP reply that arrives
         * after this task is created does not change the request.
         */
        public submitvalidateMobile(String otp) {
            this.otp = otp;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("User_Id", user_id);
                jsonObject.put("Otp", otp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(VerifyMultiMobileScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean inserted) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Every reply shows its message; only a "200" reply closes the screen.
                if (response_object != null) {
                    Toast.makeText(VerifyMultiMobileScreen.this, message, Toast.LENGTH_LONG).show();
                    if (status_code.equalsIgnoreCase("200")) {
                        finish();
                    }
                } else {
                    Toast.makeText(VerifyMultiMobileScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // As in the other tasks, a throw during the post or the parse leaves
                // response_object null, which onPostExecute reports as a network error; the null
                // Boolean returned is not used.
                String response = new Jsonparsewithobject().postData(verifyOTP, jsonObject);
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

/*
 * Collects name, email, mobile, password and gender, checks them in a fixed order that stops at
 * the first failure, and POSTs them as one JSON object from a background task.
 * AppConstants.USER_SIGNUP_TUPE, read once in onCreate, picks the normal form or the social one.
 * The social form hides the password and adds the ids from AppConstants.USER_SIGNUP_DATA.
 * UserSignupTask shows a blocking progress dialog and sends the request through
 * Jsonparsewithobject. On an "OK" status it saves the returned user in default shared preferences
 * and DbHelper, then replaces this screen with SignupOTPScreen; any other reply only shows its
 * status message.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registration, from LoginScreen's "Create account" or after a social login that found no account
 * (then pre-filled from AppConstants.USER_SIGNUP_DATA, without a password). On success the session
 * is stored and SignupOTPScreen checks the OTP sent to the mobile no.
 */
public class Signup extends AppCompatActivity {

    EditText etUserName, etUserEmail, etUserPhone, etPassword;
    RadioButton rdMale, rbfemale;
    Button btnSignup;
    /**
     * Set once in onCreate; it decides both whether a password is required and whether the social
     * ids are sent.
     */
    boolean isNormalSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setTitle("Create Account");
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(this);

        etUserName = (EditText) findViewById(R.id.input_name);
        etUserEmail = (EditText) findViewById(R.id.input_email);
        etUserPhone = (EditText) findViewById(R.id.input_mobile);
        etPassword = (EditText) findViewById(R.id.input_password);
        rdMale = (RadioButton) findViewById(R.id.radioButton);
        rbfemale = (RadioButton) findViewById(R.id.radioButton2);
        btnSignup = (Button) findViewById(R.id.submit_btn);

        // Any value other than "Normal", ignoring case, counts as a social signup, and that
        // includes null.
        isNormalSignup = "Normal".equalsIgnoreCase(AppConstants.USER_SIGNUP_TUPE);
        // Only name and email are pre-filled, so mobile and gender must still be entered.
        // optString gives "" for a missing key, which leaves the field empty.
        if (!isNormalSignup) {
            etPassword.setVisibility(View.GONE);
            etUserName.setText(AppConstants.USER_SIGNUP_DATA.optString("name"));
            etUserEmail.setText(AppConstants.USER_SIGNUP_DATA.optString("email"));
        }

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_name = etUserName.getText().toString().trim();
                String user_email = etUserEmail.getText().toString().trim();
                String user_phone = etUserPhone.getText().toString().trim();
                String user_password = etPassword.getText().toString().trim();

                // The checks run top to bottom and only the first failing field gets an error, so
                // the user fixes one problem per tap.
                if (TextUtils.isEmpty(user_name)) {
                    etUserName.setError("Please Enter your full name");
                } else if (TextUtils.isEmpty(user_email)) {
                    etUserEmail.setError("Please Enter your Email");
                } else if (!isValidEmail(user_email)) {
                    etUserEmail.setError("Please Enter a Valid Email");
                } else if (user_phone.length() < 10) {
                    etUserPhone.setError("Please enter a valid phone number");
                } else if (isNormalSignup && TextUtils.isEmpty(user_password)) {
                    etPassword.setError("Please enter password");
                } else if (!rdMale.isChecked() && !rbfemale.isChecked()) {
                    Toast.makeText(Signup.this, "Please select your gender", Toast.LENGTH_LONG).show();
                } else if (new ConnectDetector(Signup.this).isNetworkAvailable()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", user_name);
                        jsonObject.put("email", user_email);
                        jsonObject.put("mobile", user_phone);
                        jsonObject.put("password", user_password);
                        // The gender check above ensures one button is checked, so anything but
                        // male is sent as "F".
                        jsonObject.put("gender", rdMale.isChecked() ? "M" : "F");
                        jsonObject.put("provider", AppConstants.DATA_PROVIDER);
                        // The social ids come from the same data that pre-filled the form;
                        // optString sends "" for a missing id.
                        if (!isNormalSignup) {
                            jsonObject.put("google_id", AppConstants.USER_SIGNUP_DATA.optString("google_id"));
                            jsonObject.put("fb_id", AppConstants.USER_SIGNUP_DATA.optString("fb_id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // execute() runs onPreExecute at once on this thread, so the modal dialog is
                    // up before the user can tap again.
                    new UserSignupTask(jsonObject).execute();
                } else {
                    Toast.makeText(Signup.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Calligraphy wraps the base context so that views inflated later pick up its fonts, which is
     * why this must run before setContentView.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private boolean isValidEmail(String email) {
        String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(EMAIL_REGEX).matcher(email).matches();
    }

    /**
     * The outcome reaches onPostExecute through the fields set in doInBackground, which AsyncTask
     * makes visible on the main thread.
     */
    private class UserSignupTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog dialog;
        /**
         * These stay null when the request or its parsing fails; a null response_object is shown
         * as a network error.
         */
        String status, message;
        JSONObject response_object;
        String signupUserAPI = ApiConfigs.API_BASE_URL + "signup";
        JSONObject jsonObject;

        public UserSignupTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Signup.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Not cancelable, so the back key cannot close it while the request runs;
            // onPostExecute dismisses it before anything else.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Example: the server is unreachable, postData returns null, parsing that fails,
                // response_object stays null and this toast appears.
                if (response_object == null) {
                    Toast.makeText(Signup.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                } else if (status != null && status.equalsIgnoreCase("OK")) {
                    // Each getString below throws JSONException for a missing key. That skips the
                    // rest of the branch, so nothing is committed and the OTP screen does not
                    // open.
                    JSONObject object = response_object.getJSONObject("user_details");
                    String auth_token = response_object.getString("auth_token");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Signup.this).edit();
                    editor.putString("auth_token", auth_token);
                    editor.putString("user_id", object.getString("id"));
                    editor.putString("user_fullname", object.getString("name"));
                    editor.putString("user_email", object.getString("email"));
                    editor.putString("user_gender", object.getString("gender"));
                    editor.putString("user_mobile", object.getString("mobile"));
                    editor.putString("user_alt_mobile", object.getString("alternate_mobile"));
                    editor.putString("data_provider_type", AppConstants.DATA_PROVIDER);
                    // commit() writes synchronously, so the values are stored before the next
                    // screen starts.
                    editor.commit();
                    // The same user also goes to DbHelper; the alternate mobile is kept only in
                    // preferences.
                    new DbHelper(Signup.this).insertUserDetail(auth_token, object.getString("id"), object.getString("mobile"),
                            object.getString("name"), object.getString("email"), object.getString("gender"));

                    Toast.makeText(Signup.this, message, Toast.LENGTH_LONG).show();
                    // Finishing first takes this form off the back stack, so going back from the
                    // OTP screen does not return here.
                    finish();
                    startActivity(new Intent(Signup.this, SignupOTPScreen.class));
                } else {
                    Toast.makeText(Signup.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // This blocking network call is allowed here because doInBackground runs on a
                // worker thread.
                response_object = new JSONObject(new Jsonparsewithobject().postData(signupUserAPI, jsonObject));
                status = response_object.getString("status");
                message = response_object.getString("status_message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

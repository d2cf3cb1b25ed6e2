/*
 * Lets a signed-in user change their password using three password fields. Each field has an eye
 * icon at its right edge that toggles masking, and each has its own flag. The update button
 * validates the entries locally and then builds JSON that includes the stored user_id. That JSON
 * is posted to the changePassword endpoint on a background task. If the reply status_code is
 * "200", the server message is toasted and the screen closes. Otherwise only the message is shown.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity class that used to change the password.
 */
public class ChangePassword extends AppCompatActivity {

    ConnectDetector cd;
    ImageView btnBack;
    EditText etOldPwd, etNewPwd, etConfNewPwd;
    Button btnUpdate, showPassword;

    /**
     * Each flag is flipped on every toggle and passed to AppConstants.setPasswordVisibility, so it
     * must stay in step with the icon drawn on its field.
     */
    boolean isPasswordShowingOldPassword = false;
    boolean isPasswordShowingNewPassword = false;
    boolean isPasswordShowingNewConfirmPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        hideActionBar();
        initViews();
        StatusBarUtils.changeStatusBarColor(ChangePassword.this);
        AboutUs.setFontForPage();
        cd = new ConnectDetector(ChangePassword.this);

        // This button toggles only the old password field, using the same steps as that field's
        // touch listener.
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPasswordShowingOldPassword) {
                    isPasswordShowingOldPassword = false;
                    etOldPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_primary_18dp, 0);
                } else {
                    isPasswordShowingOldPassword = true;
                    etOldPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_primary_18dp, 0);
                }
                AppConstants.setPasswordVisibility(etOldPwd, isPasswordShowingOldPassword);
            }
        });

        etOldPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // getCompoundDrawables()[2] is the right-hand drawable, so the field must have
                    // one. Only a press within one icon width of the right edge toggles. For
                    // example, with getRight 1000 and a 48px icon, presses at x 952 or more
                    // toggle.
                    if (motionEvent.getRawX() >= (etOldPwd.getRight() - etOldPwd.getCompoundDrawables()[2].getBounds().width())) {
                        if (isPasswordShowingOldPassword) {
                            isPasswordShowingOldPassword = false;
                            etOldPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_primary_18dp, 0);
                        } else {
                            isPasswordShowingOldPassword = true;
                            etOldPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_primary_18dp, 0);
                        }
                        AppConstants.setPasswordVisibility(etOldPwd, isPasswordShowingOldPassword);
                        // Returning true consumes the press on the icon. A press anywhere else
                        // returns false and edits normally.
                        return true;
                    }
                }
                return false;
            }
        });

        etNewPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // Same hit test and toggle as the old password field, but with this field's
                    // own flag.
                    if (motionEvent.getRawX() >= (etNewPwd.getRight() - etNewPwd.getCompoundDrawables()[2].getBounds().width())) {
                        if (isPasswordShowingNewPassword) {
                            isPasswordShowingNewPassword = false;
                            etNewPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_primary_18dp, 0);
                        } else {
                            isPasswordShowingNewPassword = true;
                            etNewPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_primary_18dp, 0);
                        }
                        AppConstants.setPasswordVisibility(etNewPwd, isPasswordShowingNewPassword);
                        return true;
                    }
                }
                return false;
            }
        });


        etConfNewPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // Same hit test and toggle, using the flag for the confirm field.
                    if (motionEvent.getRawX() >= (etConfNewPwd.getRight() - etConfNewPwd.getCompoundDrawables()[2].getBounds().width())) {
                        if (isPasswordShowingNewConfirmPassword) {
                            isPasswordShowingNewConfirmPassword = false;
                            etConfNewPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_primary_18dp, 0);
                        } else {
                            isPasswordShowingNewConfirmPassword = true;
                            etConfNewPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_primary_18dp, 0);
                        }
                        AppConstants.setPasswordVisibility(etConfNewPwd, isPasswordShowingNewConfirmPassword);
                        return true;
                    }
                }
                return false;
            }
        });


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInputtedData();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //Disable copy option from Oldpassword Field
        etOldPwd.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the selection action mode from starting, so no cut, copy
                // or paste menu appears for the old password field. The other two fields keep the
                // menu.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initViews() {
        btnBack = (ImageView) findViewById(R.id.back);
        btnUpdate = (Button) findViewById(R.id.submit_btn);
        etOldPwd = (EditText) findViewById(R.id.etOldPassword);
        etNewPwd = (EditText) findViewById(R.id.etnewPassword);
        etConfNewPwd = (EditText) findViewById(R.id.etConfirmnewPassword);
        showPassword = (Button) findViewById(R.id.test);
    }

    public void hideActionBar() {
        // Assumes the theme provides a support action bar, since the call is made on the returned
        // object directly.
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a long, multi-line, swipe-dismissable snackbar. Its OK action listener does nothing.
     */
    public void setSnackBarMessage(String message) {
        SnackbarManager.show(
                Snackbar.with(this)
                        .text(message)
                        .actionLabel("OK")
                        .color(Color.parseColor("#19212C"))
                        .actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .type(SnackbarType.MULTI_LINE)
                        .swipeToDismiss(true)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                            }
                        }), ChangePassword.this);
    }

    public void getUserInputtedData() {
        String oldPassword = etOldPwd.getText().toString().trim();
        String newPassword = etNewPwd.getText().toString().trim();
        String confirmNewPassword = etConfNewPwd.getText().toString().trim();

        // Checks run in order and stop at the first failure with a toast. The match check compares
        // the trimmed text exactly and is case-sensitive, so "Abc " and "Abc" match but "abc" and
        // "Abc" do not.
        if (TextUtils.isEmpty(oldPassword)) {

            Toast.makeText(ChangePassword.this, "Please enter the old password", Toast.LENGTH_LONG).show();
        }

        else if (TextUtils.isEmpty(newPassword)) {

            Toast.makeText(ChangePassword.this, "Please enter the new Password", Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(confirmNewPassword)) {

            Toast.makeText(ChangePassword.this, "Please confirm you Password", Toast.LENGTH_LONG).show();
        }
        else if(!newPassword.equals(confirmNewPassword)){

            Toast.makeText(ChangePassword.this, "Password does not match", Toast.LENGTH_LONG).show();
        }
        else {

            JSONObject userPasswordData = buildJSONObject(oldPassword, newPassword, confirmNewPassword);

            // cd is created in onCreate before any click can reach this method.
            if (cd.isNetworkAvailable()) {

                new ChangeUserPassword(userPasswordData).execute();

            } else {

                Toast.makeText(ChangePassword.this, "Please connect to a working internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    public JSONObject buildJSONObject(String oldPassword, String newPassword, String confirmNewPassword) {
        JSONObject userData = new JSONObject();

        try {
            // If no user_id is stored, the value is null, and org.json's put then leaves the key
            // out of the request.
            userData.put("user_id", getStoredUserId());
            userData.put("cur_password", oldPassword);
            userData.put("password", newPassword);
            userData.put("confirm_password", confirmNewPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return userData;
    }

    public String getStoredUserId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChangePassword.this);
        prefs.getString("auth_token", null);
        // Reads the id saved under "user_id" in the default preferences, or null if none is
        // stored.
        String user_id = prefs.getString("user_id", null);

        return user_id;
    }

    public void removeDataFromClipBoard() {
        // Replaces the primary clip with an empty plain-text clip, overwriting whatever was copied
        // before.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
    }

    private class ChangeUserPassword extends AsyncTask<String, Void, Boolean> {

        String status_code, status, message;
        ProgressDialog dialog;
        DbHelper db;
        JSONObject jsonObject, response_object;
        JSONObject userChangePasswordData;

        private String changePasswordAPI = ApiConfigs.API_BASE_URL + "changePassword";

        public ChangeUserPassword(JSONObject userChangePasswordData) {

            try {

                // Only stores the JSON. The request is sent later in doInBackground.
                this.userChangePasswordData = userChangePasswordData;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // A modal dialog that cannot be cancelled blocks input until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(ChangePassword.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed before any result is shown, so a toast or finish never
            // leaves it on screen.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            try {

                if (response_object != null) {

                    // On success, finish returns to the previous screen after the server message
                    // is toasted. Any other code only toasts the message.
                    if (status_code != null && status_code.equalsIgnoreCase("200")) {

                        Toast.makeText(ChangePassword.this, message, Toast.LENGTH_LONG).show();

                        finish();


                    } else {

                        Toast.makeText(ChangePassword.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(ChangePassword.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... params) {

            String jsonStr;
            try {
                Jsonparsewithobject sh = new Jsonparsewithobject();
                jsonStr = sh.postData(changePasswordAPI, userChangePasswordData);
                // If posting or parsing throws, response_object stays null, and onPostExecute
                // shows the network error.
                response_object = new JSONObject(jsonStr);

                if (response_object != null) {

                    // The keys are read in this order. A missing key throws JSONException, caught
                    // below, and fields read before it keep their values.
                    status_code = response_object.getString("status_code");
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned value is not used by onPostExecute, which reads the fields instead.
            return null;
        }
    }
}

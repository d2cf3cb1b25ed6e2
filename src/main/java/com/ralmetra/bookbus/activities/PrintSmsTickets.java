/*
 * Collects a PNR number and a delivery choice (print, SMS or email), checks them, and posts them
 * as JSON to the ticketStatus endpoint on a background task. The radio-button listeners write
 * radion_btn_checked_status and isAlternateMobileNumberChecked, and the submit handler reads both.
 * Launch extras can prefill the PNR and preselect SMS or email. The task stores status_code,
 * status and status_message from the reply in its own fields so onPostExecute can pick an outcome:
 * a 200 with status OK reports the message and closes the screen, any other 200 or a 201 only
 * shows the message, and everything else shows a network error.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/*
    This activity is used to send ticket status to user
 */
public class PrintSmsTickets extends AppCompatActivity {
    //initialising variables
    EditText etPnrNymber, etAlternetMobile;
    LinearLayout alternetmobilelLayout;
    RadioButton printTicketRBtn, smsrBtn, emailrBtn;
    Button submitBtn;
    /**
     * True only after the SMS radio button is tapped; it controls both the visibility of the
     * alternate-number row and whether that number is validated on submit.
     */
    boolean isAlternateMobileNumberChecked = false;
    ImageView backBtn;
    String pnrnumber;
    /**
     * Read from the launch Intent in getIntentValue; both default to false when the extras are
     * absent.
     */
    boolean by_sms, by_email;

    /**
     * These three strings serve both as the selected-option state and as the action_type value
     * sent to the server.
     */
    public static String CONSTANT_PRINT_PARAMETER = "print";
    public static String CONSTANT_SMS_PARAMETER = "sms";
    public static String CONSTANT_EMAIL_PARAMETER = "email";

    /**
     * Stays null until a radio button is tapped or a launch extra preselects SMS or email, and
     * submit refuses to send while it is empty.
     */
    String radion_btn_checked_status = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_sms_tickets);
        hideActionBar();
        initUI();

        StatusBarUtils.changeStatusBarColor(PrintSmsTickets.this);

        //implementing back button to close this activity
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //implementing submit button to submit ticket details
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported: an empty
                // PNR, then a missing or wrong-length alternate number (SMS only), then no option
                // chosen.
                String pnr_number = etPnrNymber.getText().toString().trim();
                String alternate_mobile_number = etAlternetMobile.getText().toString().trim();
                if (TextUtils.isEmpty(pnr_number))
                    etPnrNymber.setError("Please Enter Pnr Number");
                else if (isAlternateMobileNumberChecked && TextUtils.isEmpty(alternate_mobile_number))
                    etAlternetMobile.setError("Please Enter the Alternate Mobile Number");
                else if (isAlternateMobileNumberChecked && alternate_mobile_number.length() != 10)
                    etAlternetMobile.setError("Please Enter a valid Mobile Number");
                else if (TextUtils.isEmpty(radion_btn_checked_status)) {
                    setSnackBarMessage("Please select a option to get the Bus ticket Status");
                } else {
                    // The alternate number is sent for every option, so text typed while SMS was
                    // chosen is still sent after switching to print or email, because hiding the
                    // row does not clear it.
                    JSONObject jsonObject = buildJSONObject(pnr_number,
                            alternate_mobile_number,
                            radion_btn_checked_status);
                    if (jsonObject != null) {
                        // A new task is created on each submit because an AsyncTask instance can
                        // be executed only once.
                        PrintBusTicketStatus printBusTicketStatus = new PrintBusTicketStatus(jsonObject);
                        printBusTicketStatus.execute();
                    } else {
                        setSnackBarMessage("Some thing went wrong");
                    }
                }
            }
        });

        //implementing print ticket button
        printTicketRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Print and email hide the alternate-number row but leave its text in place.
                isAlternateMobileNumberChecked = false;
                radion_btn_checked_status = CONSTANT_PRINT_PARAMETER;
                makeLayoutVisible(isAlternateMobileNumberChecked);
            }
        });

        //implementing sms ticket button
        smsrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlternateMobileNumberChecked = true;
                radion_btn_checked_status = CONSTANT_SMS_PARAMETER;
                makeLayoutVisible(isAlternateMobileNumberChecked);
            }
        });

        //implementing email button
        emailrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlternateMobileNumberChecked = false;
                radion_btn_checked_status = CONSTANT_EMAIL_PARAMETER;
                makeLayoutVisible(isAlternateMobileNumberChecked);
            }
        });
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes up no space in the layout.
     */
    public void makeLayoutVisible(boolean visibility) {
        if (visibility)
            alternetmobilelLayout.setVisibility(View.VISIBLE);
        else
            alternetmobilelLayout.setVisibility(View.GONE);
    }

    //setting snackbar
    public void setSnackBarMessage(String message) {
        // The OK action's listener is empty, so tapping it runs no code of this class.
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
                        }),
                PrintSmsTickets.this);

    }

    //initiallising the views
    public void initUI() {
        // Must run after setContentView so findViewById can resolve the views. getIntentValue is
        // called last because it writes into views bound here.
        backBtn = (ImageView) findViewById(R.id.back);
        submitBtn = (Button) findViewById(R.id.submit_data);
        printTicketRBtn = (RadioButton) findViewById(R.id.radioButton_print_ticket);
        smsrBtn = (RadioButton) findViewById(R.id.radioButton_get_ticket_by_sms);
        emailrBtn = (RadioButton) findViewById(R.id.radioButton_get_ticket_by_email);
        etPnrNymber = (EditText) findViewById(R.id.input_name);
        etAlternetMobile = (EditText) findViewById(R.id.input_alternate_mobile_number);
        alternetmobilelLayout = (LinearLayout) findViewById(R.id.alt_mob_lay);
        // The alternate-number row starts hidden because no option is selected yet.
        makeLayoutVisible(false);

        getIntentValue();
    }

    //resetting the views
    public void resetView() {
        // Clears only the views. radion_btn_checked_status and isAlternateMobileNumberChecked keep
        // their values, and on the success path finish follows straight after this call.
        etPnrNymber.setText(null);
        etAlternetMobile.setText(null);
        printTicketRBtn.setChecked(false);
        smsrBtn.setChecked(false);
        emailrBtn.setChecked(false);
        makeLayoutVisible(false);
    }

    //creating a json object
    public JSONObject buildJSONObject(String pnrNumber, String alternateMobileNumber, String actionType) {
        // The object is created before any put, so if a put throws, the partly filled object is
        // still returned rather than null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("pnr_number", pnrNumber);
            json.put("alt_mobile_number", alternateMobileNumber);
            json.put("action_type", actionType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * getCurrentFocus supplies the window token the input manager needs; with no focused view
     * there is nothing to hide.
     */
    public void hideKeyboard() {
        // Hide the keyboard only if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * If both by_sms and by_email are true, SMS wins because it is checked first. Only the radio
     * button and the option string are set here; isAlternateMobileNumberChecked stays false, so
     * the alternate-number row stays hidden until a radio button is tapped.
     */
    public void getIntentValue() {
        Intent intent = getIntent();
        pnrnumber = intent.getStringExtra("Pnr_Number");
        by_sms = intent.getBooleanExtra("by_sms", false);
        by_email = intent.getBooleanExtra("by_email", false);
        if (!TextUtils.isEmpty(pnrnumber)) {
            etPnrNymber.setText(pnrnumber);
        }
        if (by_sms) {
            radion_btn_checked_status = CONSTANT_SMS_PARAMETER;
            smsrBtn.setChecked(true);
        } else if (by_email) {
            radion_btn_checked_status = CONSTANT_EMAIL_PARAMETER;
            emailrBtn.setChecked(true);
        }
    }

    //implementing to get the status of sending ticket
    private class PrintBusTicketStatus extends AsyncTask<String, Void, Boolean> {
        /**
         * Full endpoint URL, built from the shared base URL plus the ticketStatus path.
         */
        String ticketStatusAPI = ApiConfigs.API_BASE_URL + "ticketStatus";
        String message;
        ProgressDialog dialog;
        /**
         * These response fields are written in doInBackground on a worker thread and read in
         * onPostExecute on the main thread. AsyncTask makes writes from the background step
         * visible to the post-execute step.
         */
        String status_code;
        String status;
        JSONObject jsonObject;
        JSONObject response_object;
        DbHelper db;

        public PrintBusTicketStatus(JSONObject json) {
            this.jsonObject = json;
        }

        //The below method is the function which will be executed before calling service
        @Override
        protected void onPreExecute() {
            // The dialog is non-cancelable, so the screen is blocked until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(PrintSmsTickets.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        //The below method is the function which will be executed after calling service
        @Override
        protected void onPostExecute(Boolean authenticated) {
            // The dismiss is guarded because the dialog may already be gone, for example after the
            // window was torn down.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Status codes are compared as strings. A reply of
                // {"status_code":"200","status":"OK",...} takes the success branch, while "200"
                // with any other status, or "201", only shows status_message.
                if (response_object != null && status_code != null
                        && status_code.equalsIgnoreCase("200")) {
                    if (status != null && status.equalsIgnoreCase("OK")) {
                        // A Toast is shown as well as the Snackbar because finish follows. The
                        // Snackbar is attached to this activity, but the Toast stays visible after
                        // the screen closes.
                        setSnackBarMessage(message);
                        Toast.makeText(PrintSmsTickets.this, message, Toast.LENGTH_LONG).show();
                        resetView();
                        hideKeyboard();
                        finish();
                    } else {
                        Toast.makeText(PrintSmsTickets.this, message, Toast.LENGTH_LONG).show();
                        setSnackBarMessage(message);
                        hideKeyboard();
                    }

                } else if (response_object != null && status_code != null
                        && status_code.equalsIgnoreCase("201")) {
                    setSnackBarMessage(message);
                    hideKeyboard();
                } else {
                    // Reached when the post or the parse failed before status_code was read, or
                    // when the code is neither 200 nor 201.
                    setSnackBarMessage("Network error!! please try after sometimes");
                    hideKeyboard();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //The below method is the function which will be executed in background in asynchronous manner
        @Override
        public Boolean doInBackground(String... params) {
            // Any failure in the post or the parse is printed and leaves the response fields null,
            // which sends onPostExecute to its network-error branch. The returned value is always
            // null and onPostExecute does not use it.
            try {
                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                String response = jsonParser.postData(ticketStatusAPI, jsonObject);
                response_object = new JSONObject(response);

                if (response_object != null) {
                    // getString throws if a key is missing, so a missing status skips the read of
                    // the message. A status_code read before the failure is kept.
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

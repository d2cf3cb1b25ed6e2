/*
 * Shows the amounts of a pending ticket cancellation, received as a JSON string in the
 * "confirm_cancel" extra, and lets the user confirm or abandon it. onCreate parses that string
 * into new_json_obj. updateUI reads it to fill the labels, and the confirm path later rewrites its
 * amounts and hands it to RefundAPI. The Cancel button, the back arrow and the system back key all
 * open the same dialog with status true, whose Confirm returns to MyTrip. The Confirm button
 * passes status false, which posts the refund; after any parsed server reply the screen closes and
 * MyTrip opens, whatever the status code.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CancelTicketConfirmationScreen extends AppCompatActivity {
    /**
     * The *_value strings hold formatted amounts for display. insurance_amt is also reused by the
     * confirm path to decide what to send as total_insurance.
     */
    String cancel_confirm_string, total_amt_value, cancel_amt_value, refund_amt_value, insurance_amt;

    TextView total_amt_txt, cancel_charges, refund_amt, total_amt_lay_val1;
    ImageView backBtn;
    Button btnConfirm, btnCancel;
    MaterialDialog mMaterialDialog;
    RelativeLayout total_amt_lay1;
    /**
     * Stays null when the extra is missing or not valid JSON; updateUI is then skipped and the
     * labels keep their layout text.
     */
    JSONObject new_json_obj = null;
    SharedPreferences prefs;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ticket_confirmation_screen);
        hideActionBar();
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(this);
        cancel_confirm_string = getIntent().getStringExtra("confirm_cancel");
        // Views must be bound before updateUI writes to them.
        initView();
        try {
            new_json_obj = new JSONObject(cancel_confirm_string);
            updateUI(new_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog("Are you sure? You want to cancel this ticket?", false);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog("Are you sure? You want to discard?", true);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog("Are you sure? You want to discard?", true);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void initView() {
        total_amt_txt = (TextView) findViewById(R.id.total_amt_lay_val);
        cancel_charges = (TextView) findViewById(R.id.cancellation_charge_val);
        refund_amt = (TextView) findViewById(R.id.refund_amt_val);
        backBtn = (ImageView) findViewById(R.id.back);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        total_amt_lay_val1 = (TextView) findViewById(R.id.total_amt_lay_val1);
        total_amt_lay1 = (RelativeLayout) findViewById(R.id.total_amt_lay1);

    }

    public void updateUI(JSONObject json_object) {
        try {
            // Each amount is parsed as a double and then formatted by AppConstants. A missing key
            // or non-numeric text throws, which skips everything after it in this method,
            // including setting the three labels.
            total_amt_value = AppConstants.getConvertedCurrensy(Double.parseDouble(json_object.getString("total_amount")));
            cancel_amt_value = AppConstants.getConvertedCurrensy(Double.parseDouble(json_object.getString("cancel_amnt")));
            insurance_amt = AppConstants.getConvertedCurrensy(Double.parseDouble(json_object.getString("insurance_amt")));
            // The insurance row is shown only when the formatted insurance amount is something
            // other than "0"; otherwise the whole row is hidden.
            if (insurance_amt != null && !insurance_amt.equalsIgnoreCase("0")) {
                total_amt_lay_val1.setText(insurance_amt);
                total_amt_lay1.setVisibility(View.VISIBLE);
            } else {
                total_amt_lay1.setVisibility(View.GONE);
            }

            String refund_val = json_object.getString("refundAmnt");

            // A raw refundAmnt of exactly "0" bypasses formatting, so the label reads "₹ 0.0". Any
            // other value goes through AppConstants, for example "150" becomes "₹ " followed by
            // its formatted form.
            if (refund_val != null && !refund_val.equalsIgnoreCase("0"))
                refund_amt_value = AppConstants.getConvertedCurrensy(Double.parseDouble(json_object.getString("refundAmnt")));
            else
                refund_amt_value = "0.0";


            total_amt_txt.setText("₹ " + total_amt_value);
            cancel_charges.setText("₹ " + cancel_amt_value);
            refund_amt.setText("₹ " + refund_amt_value);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Throws NumberFormatException for non-numeric text and NullPointerException for null; callers
     * rely on a surrounding try to absorb either.
     */
    public float converStringTOFloat(String value) {
        return Float.parseFloat(value);
    }

    /**
     * Finishing first keeps this screen off the back stack beneath MyTrip.
     */
    public void redirectUser() {
        finish();
        Intent myintent = new Intent(CancelTicketConfirmationScreen.this, MyTrip.class);
        startActivity(myintent);
    }

    /**
     * status true means "discard and leave"; false means "submit the refund". autoDismiss(false)
     * stops the buttons from closing the dialog themselves, which is why both callbacks dismiss
     * mMaterialDialog explicitly. A new dialog is built on every call.
     */
    public void WarningDialog(String message, final boolean status) {

        View viewInflated = LayoutInflater.from(this).inflate(R.layout.logintopay_layout, null);
        RelativeLayout main_lay = (RelativeLayout) viewInflated.findViewById(R.id.user_name_layout);
        TextView logout_text = (TextView) viewInflated.findViewById(R.id.logout_text);


        logout_text.setText(message);
        mMaterialDialog = new MaterialDialog.Builder(CancelTicketConfirmationScreen.this)
                .cancelable(false)
                .autoDismiss(false)
                .customView(main_lay, true)
                .positiveText("Confirm")
                .negativeText("Cancel")
                .positiveColor(getResources().getColor(R.color.black))
                .negativeColor(getResources().getColor(R.color.black))
                .titleColorRes(R.color.orange)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();

                        if (status) {

                            finish();
                            startActivity(new Intent(CancelTicketConfirmationScreen.this, MyTrip.class));

                        } else {
                            if (new ConnectDetector(CancelTicketConfirmationScreen.this).isNetworkAvailable()) {
                                try {
                                    // Rewrites the amounts as float strings, so "120" becomes
                                    // "120.0". If any conversion throws, the remaining puts are
                                    // skipped but the request below still goes out with the partly
                                    // updated object.
                                    new_json_obj.put("cancel_amnt", String.valueOf(converStringTOFloat(new_json_obj.getString("cancel_amnt"))));
                                    new_json_obj.put("refundAmnt", String.valueOf(converStringTOFloat(new_json_obj.getString("refundAmnt"))));
                                    // This uses the formatted insurance_amt computed in updateUI
                                    // to choose between the converted raw insurance value and a
                                    // literal "0".
                                    if (insurance_amt != null && !insurance_amt.equalsIgnoreCase("0"))
                                        new_json_obj.put("total_insurance", String.valueOf(converStringTOFloat(new_json_obj.getString("insurance_amt"))));
                                    else
                                        new_json_obj.put("total_insurance", "0");


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs regardless of whether the normalisation above succeeded.
                                new RefundAPI(new_json_obj).execute();

                            } else {
                                Toast.makeText(CancelTicketConfirmationScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mMaterialDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // The dialog decides whether to leave the screen
        WarningDialog("Are you sure? You want to discard?", true);
    }


    /**
     * Follows the same split as a rating upload: the dialog and the UI work run on the main
     * thread, the POST runs in doInBackground, and the results pass between them through fields.
     */
    private class RefundAPI extends AsyncTask<String, Void, Boolean> {

        String refundAPI = ApiConfigs.API_BASE_URL + "refund";
        ProgressDialog dialog;
        JSONObject response_object, jsonObject;
        String status_code, user_email, message;

        DbHelper db;


        public RefundAPI(JSONObject jsonObject) {

            try {
                this.jsonObject = jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CancelTicketConfirmationScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Dismissed before any redirect, because redirectUser finishes the activity that owns
            // the dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }

            if (response_object != null) {
                if (status_code != null && status_code.equalsIgnoreCase("200")) {
                    Toast.makeText(CancelTicketConfirmationScreen.this, message, Toast.LENGTH_LONG).show();
                    // Sets the shared static field in AppConstants to the cancellation marker
                    // before leaving the screen.
                    AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = "Cancel_TIcket";
                    redirectUser();

                } else {
                    // A non-200 reply also leaves the screen; the server's message is shown as a
                    // toast after the redirect starts.
                    redirectUser();
                    Toast.makeText(CancelTicketConfirmationScreen.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                // With no parsed reply, the user stays on this screen and can press Confirm again.
                Toast.makeText(CancelTicketConfirmationScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public Boolean doInBackground(String... params) {
            try {

                String response = new Jsonparsewithobject().postData(refundAPI, jsonObject);
                response_object = new JSONObject(response);
                if (response_object != null) {
                    status_code = response_object.getString("status_code");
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

    public void initializePreferance() {
        // Reads the preferences only once; later calls keep the first user_id, even if it was
        // null.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            user_id = prefs.getString("user_id", null);

        }
    }

}

/*
 * Collects a PNR and an email, checks them, and posts them as JSON to the getTicketdetails
 * endpoint on a background task. A reply whose status_code is "200" has its ticketDetails rows
 * turned into one TIcketDetailsModel each, which are kept in a static list that outlives this
 * activity, and then TicketDetailsScreen is opened. Any other reply shows the server's message in
 * a toast. After the views are bound, updateUI prefills and locks the email field from the stored
 * "user_email" preference and prefills the PNR from a "pnr_number" intent extra.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.TIcketDetailsModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CancelTicketScreen extends AppCompatActivity {

    ImageView backBtn;
    /**
     * Shared through the class rather than an instance. Each new GetTicketDetails swaps in a fresh
     * list, and until the first one is constructed the field is null.
     */
    static ArrayList<TIcketDetailsModel> ticketDetailsModelArray;

    EditText etPnrNumber, etEmail;
    SharedPreferences prefs;
    String pnr_number = null;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ticket_screen);

        // initVIews has to run before the listeners and updateUI below, because they all use the
        // view fields it assigns.
        hideActionBar();
        initVIews();
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(CancelTicketScreen.this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this screen off the back stack, so pressing back in
                // TabActivity does not return here.
                finish();
                Intent i = new Intent(CancelTicketScreen.this, TabActivity.class);
                startActivity(i);
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pnr_number = etPnrNumber.getText().toString().trim();
                String user_email = etEmail.getText().toString().trim();


                // The checks run in order and only the first failing field gets an error. For
                // example, an empty PNR with a malformed email marks only the PNR field.
                if (TextUtils.isEmpty(pnr_number)) {

                    etPnrNumber.setError("Enter Pnr Number");

                } else if (TextUtils.isEmpty(user_email)) {

                    etEmail.setError("Enter Email ID");

                } else if (!isValidEmail(user_email)) {

                    etEmail.setError("Enter Valid Email ID");

                } else {

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("pnr_number", pnr_number);
                        jsonObject.put("email_id", user_email);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ConnectDetector connectDetector = new ConnectDetector(CancelTicketScreen.this);
                    boolean isNetworkAvailable = connectDetector.isNetworkAvailable();
                    // The request is sent only when ConnectDetector reports a network. Otherwise a
                    // toast is the only result.
                    if (isNetworkAvailable) {

                        // The task's constructor replaces the static list, so rows from an earlier
                        // lookup are gone before the new request starts.
                        GetTicketDetails ticketDetails = new GetTicketDetails(jsonObject);
                        ticketDetails.execute();

                    } else {

                        Toast.makeText(CancelTicketScreen.this, "Please Connect to a Working internet connection!!", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        updateUI();

    }

    private boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    //Applies custom font to the page
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Hides Actionbar
    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    //initializes the xml variables
    public void initVIews() {
        backBtn = (ImageView) findViewById(R.id.back);
        etPnrNumber = (EditText) findViewById(R.id.et_pnrNumber);
        etEmail = (EditText) findViewById(R.id.et_email);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    public static void clearArray() {

        // Expects a GetTicketDetails to have created the list already, since before that the field
        // is null.
        if (ticketDetailsModelArray.size() > 0) {
            ticketDetailsModelArray.clear();
        }
    }

    public void updateUI() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String user_email = prefs.getString("user_email", null);

        if (!TextUtils.isEmpty(user_email)) {
            etEmail.setText(user_email);
            // Removing the key listener stops keyboard edits, so a stored email is the one sent
            // with the request.
            etEmail.setKeyListener(null);
        }

        getPnrNumber();
    }

    //Gets the pnr number
    public void getPnrNumber() {
        Intent intent = getIntent();
        String pnr=intent.getStringExtra("pnr_number");

        // Only a non-empty extra overwrites the field, so a launch without a PNR leaves it blank.
        if(!TextUtils.isEmpty(pnr))
            {
                etPnrNumber.setText(pnr);
            }

    }

    //Sends the details entered by the user to the ticket details api
    private class GetTicketDetails extends AsyncTask<String, Void, Boolean> {

        String message, status, status_code ,cancellation_charge;
        ProgressDialog dialog;
        DbHelper db;
        JSONObject jsonObject, response_object;
        private String getTicketDetailsdAPI = ApiConfigs.API_BASE_URL + "getTicketdetails";

        public GetTicketDetails(JSONObject jsonObject) {

            this.jsonObject = jsonObject;
            // Runs on the calling thread when the task is built, so the list is already empty
            // before doInBackground adds rows.
            ticketDetailsModelArray = new ArrayList<>();

        }

        @Override
        protected void onPreExecute() {
            // A modal dialog that cannot be cancelled blocks input until onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(CancelTicketScreen.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The result argument is not read. The outcome comes from the fields that
            // doInBackground set.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            // response_object stays null when posting or parsing fails, because the exception is
            // caught before the field is assigned. A parsed body then shows either the next screen
            // or status_message.
            if (response_object != null) {

                // status and status_code are read from the same "status_code" key, so they always
                // hold the same value.
                if (status != null && status.equalsIgnoreCase("200")) {

                    Intent intent = new Intent(CancelTicketScreen.this, TicketDetailsScreen.class);
                    startActivity(intent);

                } else {

                    Toast.makeText(CancelTicketScreen.this, message, Toast.LENGTH_LONG).show();

                }

            } else {

                Toast.makeText(CancelTicketScreen.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public Boolean doInBackground(String... params) {

            String jsonStr;
            try {

                Jsonparsewithobject jsonParser = new Jsonparsewithobject();
                jsonStr = jsonParser.postData(getTicketDetailsdAPI, jsonObject);
                // A malformed body makes this constructor throw. The catch blocks below then leave
                // every field unset.
                response_object = new JSONObject(jsonStr);

                if (response_object != null) {

                    status = response_object.getString("status_code");
                    message = response_object.getString("status_message");
                    status_code = response_object.getString("status_code");

                    if (status_code != null && status_code.equalsIgnoreCase("200")) {

                        JSONArray ticketDetailsArray = response_object.getJSONArray("ticketDetails");

                        for (int i = 0; i < ticketDetailsArray.length(); i++) {

                            JSONObject ticketDetailsObject;
                            // The try is per row, so a row with a missing key or a non-numeric
                            // net_price is skipped while the other rows are still added.
                            try {
                                ticketDetailsObject = ticketDetailsArray.getJSONObject(i);

                                String pnr_number = ticketDetailsObject.getString("pnr_number");
                                String passenger_name = ticketDetailsObject.getString("passenger_name");
                                String id = ticketDetailsObject.getString("id");
                                String passenger_gender = ticketDetailsObject.getString("passenger_gender");
                                String net_price = ticketDetailsObject.getString("net_price");
                                String seat_no = ticketDetailsObject.getString("seat_no");
                                String passenger_age = ticketDetailsObject.getString("passenger_age");
                                String order_id = ticketDetailsObject.getString("order_id");
                                String insurance_status=ticketDetailsObject.getString("insurance_status");
                                String insurance_price=ticketDetailsObject.getString("insurance_price");
                                // net_price is read a second time as a number. getDouble also
                                // accepts a numeric string, so "450.50" becomes 450.5f.
                                float netPrice=(float) ticketDetailsObject.getDouble("net_price");

                                // false and two nulls are passed as fixed arguments, together with
                                // cancellation_charge, which nothing in this task assigns.
                                TIcketDetailsModel tIcketDetailsModel = new TIcketDetailsModel(pnr_number, passenger_name, id, passenger_gender, net_price, seat_no, passenger_age, false, null, null, order_id, netPrice,cancellation_charge,insurance_status,insurance_price);

                                ticketDetailsModelArray.add(tIcketDetailsModel);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Boolean returned here is never checked by onPostExecute.
            return null;
        }
    }
}

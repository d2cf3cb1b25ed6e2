/*
 * Collects three star ratings and a free-text comment for a bus journey and posts them to the
 * server's rating endpoint. onCreate binds the views and then fills fields that the submit handler
 * reads later: the bus id, journey date and PNR come from the launching Intent, and the auth token
 * and full name come from default shared preferences. On submit, the ratings are checked in a
 * fixed order, the comment is URL-encoded, and everything is packed into a JSONObject.
 * PostReviewRating sends that object on a background thread. A "200" status code clears the form,
 * closes this screen and opens MyTrip; any other outcome only shows a snackbar message.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.AllAmenitieModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BusRatingAndReviewActivity extends Activity {


    /**
     * These are filled by getJourneyTicketData and getUserInfo and can be null when an extra or
     * preference is absent; JSONObject.put with a null value removes that key, so the posted body
     * simply omits it.
     */
    String journey_date, user_id, auth_token, bus_id, user_name, pnr_number, commentQuery;
    RatingBar mRatingbar_Quality, mRatingbar_Panctuality, mRatingbar_behaviour;
    EditText etPostComment;
    Button btnSubmit;
    /**
     * A value of 0 means the bar was never touched, and the submit handler treats that as "not
     * rated".
     */
    float ratingQuality, ratingPanctuality, ratingbehaviour;
    SharedPreferences prefs;
    ConnectDetector cd;
    ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_rating_and_review);

        AboutUs.setFontForPage();
        // Must run before any listener is attached below, otherwise the view fields are still null
        // and setOnClickListener throws.
        initViews();
        StatusBarUtils.changeStatusBarColor(this);
        cd = new ConnectDetector(this);
        // The submit handler re-reads every bar itself, so these stored values are only
        // provisional.
        mRatingbar_Quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ratingQuality = mRatingbar_Quality.getRating();
            }
        });

        mRatingbar_Panctuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingPanctuality = mRatingbar_Panctuality.getRating();
            }
        });

        mRatingbar_behaviour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingbehaviour = mRatingbar_behaviour.getRating();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          /*
          * Validation here
          * */

                ratingQuality = mRatingbar_Quality.getRating();
                // Ratings are re-read at submit time so the posted values match what is on screen,
                // whether or not the click listeners ever fired.
                ratingPanctuality = mRatingbar_Panctuality.getRating();
                ratingbehaviour = mRatingbar_behaviour.getRating();
                commentQuery = etPostComment.getText().toString().trim();

                // Only the first unrated bar is reported; for example, quality 4 with punctuality
                // 0 shows "Please select Bus Punctuality" and never reaches the behaviour check.
                if (ratingQuality == 0) {
                    StatusBarUtils.setSnackBarMessage("Please select Bus quality",BusRatingAndReviewActivity.this);
                } else if (ratingPanctuality == 0) {
                    StatusBarUtils.setSnackBarMessage("Please select Bus Punctuality",BusRatingAndReviewActivity.this);
                } else if (ratingbehaviour == 0) {
                    StatusBarUtils.setSnackBarMessage("Please select Bus staff behaviour",BusRatingAndReviewActivity.this);

                } else {
                    // Stays empty if UTF-8 encoding is unsupported. URLEncoder turns spaces into
                    // "+", so "good bus" is sent as "good+bus" inside the JSON string.
                    String encodeText = "";
                    try {
                        encodeText = URLEncoder.encode(commentQuery, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Ratings go out as float strings, so four stars becomes "4.0" and three and a
                    // half becomes "3.5".
                    JSONObject object = buildJsonObject(String.valueOf(ratingQuality), String.valueOf(ratingPanctuality), String.valueOf(ratingbehaviour), auth_token, pnr_number, bus_id, user_name, journey_date, encodeText);
                    if (cd.isNetworkAvailable()) {
                      if (object!=null)  new PostReviewRating(object).execute();
                      else  StatusBarUtils.setSnackBarMessage("Something went wrong",BusRatingAndReviewActivity.this);
                    } else {
                        StatusBarUtils.setSnackBarMessage("Please Connect to a Working internet connection!!",BusRatingAndReviewActivity.this);
                    }
                }


            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These run after the listeners are set but before any click can arrive, because clicks
        // are dispatched only after onCreate returns.
        getJourneyTicketData();
        getUserInfo();


        hideSoftKeyboard();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initViews() {
        mRatingbar_Quality = (RatingBar) findViewById(R.id.quality_rating_lay);
        mRatingbar_Panctuality = (RatingBar) findViewById(R.id.punctiality_rating_lay);
        mRatingbar_behaviour = (RatingBar) findViewById(R.id.behaviour_rating_lay);
        etPostComment = (EditText) findViewById(R.id.input_help);
        btnSubmit = (Button) findViewById(R.id.submit_query);
        btnBack = (ImageView) findViewById(R.id.back);
    }

    /**
     * Every value is a String or null, and a null value removes its key rather than storing JSON
     * null; the returned object is never null, even if a put fails.
     */
    public JSONObject buildJsonObject(String quality, String punct, String behaviour, String auth_token, String pnr, String bus_id, String user_name, String date, String comment) {
        JSONObject object = new JSONObject();
        try {
            object.put("quality", quality);
            object.put("punctuality", punct);
            object.put("behaviour", behaviour);
            object.put("auth_token", auth_token);
            object.put("pnr_number", pnr);
            object.put("bus_id", bus_id);
            object.put("user_name", user_name);
            object.put("journey_date", date);
            object.put("comment", comment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }


    public void getJourneyTicketData() {

        Intent mJourneyData = getIntent();

        bus_id = mJourneyData.getStringExtra("bus_id");
        journey_date = mJourneyData.getStringExtra("journey_date");
        pnr_number = mJourneyData.getStringExtra("pnr_number");
    }

    public void getUserInfo() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        auth_token = prefs.getString("auth_token", null);
        user_name = prefs.getString("user_fullname", null);
    }

    /**
     * Called just before finish() after a successful post, so the bars and comment box are back at
     * empty.
     */
    public void resetView() {
        mRatingbar_Quality.setRating(0.0f);
        mRatingbar_Panctuality.setRating(0.0f);
        mRatingbar_behaviour.setRating(0.0f);
        etPostComment.setText(null);

    }

    /**
     * Keeps the soft keyboard hidden when the screen opens, even though the comment box can take
     * focus.
     */
    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * onPreExecute shows a blocking dialog on the UI thread, and doInBackground performs the POST
     * and stores the parsed fields. onPostExecute then reads those fields back on the UI thread;
     * it decides by inspecting them rather than by the returned Boolean.
     */
    private class PostReviewRating extends AsyncTask<String, Void, Boolean> {

        String ratingAPI = ApiConfigs.API_BASE_URL + "rating";
        JSONObject response_object, jsonObject;
        ArrayList<AllAmenitieModel> allAmenitiesModel;
        ProgressDialog dialog;
        String status, status_code, message;

        public PostReviewRating(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(BusRatingAndReviewActivity.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // response_object stays null when the request throws or the reply is not JSON. A reply
            // missing a key leaves status_code null, which falls through to the else branch.
            if (response_object != null) {
                if (status_code != null && status_code.equalsIgnoreCase("200")) {
                    StatusBarUtils.setSnackBarMessage(message,BusRatingAndReviewActivity.this);
                    Toast.makeText(BusRatingAndReviewActivity.this, message, Toast.LENGTH_LONG).show();
                    resetView();
                    // finish() comes before starting MyTrip so that pressing back from MyTrip does
                    // not return to this filled-in form.
                    finish();
                    Intent mIntent=new Intent(BusRatingAndReviewActivity.this, MyTrip.class);
                    startActivity(mIntent);
                } else StatusBarUtils.setSnackBarMessage(message,BusRatingAndReviewActivity.this);
            } else
                StatusBarUtils.setSnackBarMessage("Network error!! please try after sometimes",BusRatingAndReviewActivity.this);
            // Runs after every branch above, so the progress dialog is always cleared once a
            // result arrives.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {

                String response = new Jsonparsewithobject().postData(ratingAPI, jsonObject);
                response_object = new JSONObject(response);
                if (response_object != null) {
                    // getString throws if a key is missing, which skips the remaining assignments;
                    // message and status_code can therefore stay null.
                    status = response_object.getString("status");
                    message = response_object.getString("status_message");
                    status_code = response_object.getString("status_code");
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
     * Rejects the whole inserted chunk if any character is a surrogate or an "other symbol".
     * Returning "" drops the insertion and returning null accepts it unchanged; for example,
     * pasting text that contains an emoji (a surrogate pair) inserts nothing.
     */
    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int type;
            for (int i = start; i < end; i++) {
                type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE
                        || type == Character.OTHER_SYMBOL)
                    return "";
            }
            return null;
        }
    };
}

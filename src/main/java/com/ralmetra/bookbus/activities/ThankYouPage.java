/*
 * Shows the outcome of a payment. On create it reads an order id from the intent and a user id
 * from default shared preferences. It then posts them, along with the blocked seat ids and
 * insurance values held in AppConstants, to the orderDetails endpoint on a background task. When
 * the task finishes it fills in either the success or the failure layout. The task's worker thread
 * stores the response fields, including the activity's pnr_number, which the print, view-ticket
 * and cancel buttons pass on to other screens. Every exit path resets the shared static booking
 * state in AppConstants and Consatant; the back icon and the back key then reopen TabActivity.
 */
package com.ralmetra.bookbus.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  <p>
 *     Shows the thank you page
 * </p>
 * */
public class ThankYouPage extends AppCompatActivity {

    ImageView back_payment_page,success_icon;
    Intent mainIntent;
    String order_id;
    TextView bank_ref_number_txt,payment_amt_txt,success_txt,order_cummary_txt, success_txt_complimentary, departure_to_arrival_text;
    Button btn_take_printout, view_ticket_btn;
    SharedPreferences prefs;
    /**
     * user_id is read in getUserInfo and is null if preferences hold none. pnr_number stays null
     * until PaymentDetails reads it from a response with status_code 200, so the ticket buttons
     * pass null if pressed before that or after a failed lookup.
     */
    String user_id,pnr_number;
    ConnectDetector cd;
    Dialog ticket_dialog;
    ScrollView scrollview_layout;
    Button btnBookAgain;
    Button btnCancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thank_you_page);
        mainIntent = getIntent();
        order_id=mainIntent.getStringExtra("order_id");
        cd=new ConnectDetector(ThankYouPage.this);

        // This flag is set true on entry and set back to false by the back icon, the cancel button
        // and onBackPressed.
        AppConstants.isUserenteredToPaymentDetailsPage=true;

        // The views must be bound before the request starts, because onPostExecute writes to them.
        initView();
        hideActionBar();
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(this);
        // This must run before the request is built, since buildJSONObject reads user_id.
        getUserInfo();
        if(cd.isNetworkAvailable()) {
            // The order id sent is the intent's, else AppConstants.ORDER_ID, which onPostExecute
            // clears. Without a network no request is made and the screen keeps its layout defaults.
            new PaymentDetails(buildJSONObject((order_id != null ? order_id : AppConstants.ORDER_ID),(user_id))).execute();
        }else {
            Toast.makeText(this,"Please Connect to a Working internet connection!!",Toast.LENGTH_LONG).show();
        }
        // The print button opens the bottom sheet that offers SMS or email delivery for the
        // current PNR.
        btn_take_printout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTicketRetrievalDialog(pnr_number);
            }
        });
        view_ticket_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ThankYouPage.this,TicketDetailsPage.class);
                intent .putExtra("Pnr_Number",pnr_number);
                startActivity(intent);
            }
        });
        // The back icon does the same reset as onBackPressed: it clears the static booking state
        // so the next booking starts empty, then replaces this screen with TabActivity.
        back_payment_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.isUserenteredToPaymentDetailsPage=false;
                Consatant.ClearConstantVariables();

                finish();
                Intent intent = new Intent(ThankYouPage.this,TabActivity.class);
                startActivity(intent);
            }
        });
        // Cancelling clears the booking state before leaving. The PNR goes under the lowercase key
        // "pnr_number", unlike the "Pnr_Number" key used for the other screens.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.isUserenteredToPaymentDetailsPage=false;
                Consatant.ClearConstantVariables();

                finish();
                Intent intent = new Intent(ThankYouPage.this,CancelTicketScreen.class);
                intent.putExtra("pnr_number",pnr_number);

                startActivity(intent);
            }
        });

}

    /**
     * Builds the orderDetails request body. The blocked seat ids and insurance fields come from
     * static AppConstants values set earlier in the booking flow, so they must still be populated
     * when this runs. If put throws, the exception is printed and the partly filled object is
     * returned.
     */
    public JSONObject buildJSONObject(String order_id,String user_id){
        JSONObject jsonobject=null;
        try {
            jsonobject =new JSONObject();
            jsonobject.put("order_id",order_id);
            jsonobject.put("user_id",user_id);
            jsonobject.put("blocked_ids",AppConstants.BLOCKED_SEAT_IDS_ARRAY);
            jsonobject.put("is_insured",AppConstants.isurance_selected);
            jsonobject.put("insurance_price",AppConstants.Total_Payment_Insurance_Price);
        }catch (Exception e){

            e.printStackTrace();
        }

        return jsonobject;
    }
    public void hideActionBar(){

        getSupportActionBar().hide();
    }
    /**
     * Binds the views and writes the route label. When the return boarding point flag is set, the
     * cities are swapped: a trip from A to B is shown as "B to A".
     */
    public void initView(){
        bank_ref_number_txt=(TextView)findViewById(R.id.tracking_id_val);
        payment_amt_txt=(TextView)findViewById(R.id.payment_amt_val);
        btn_take_printout=(Button)findViewById(R.id.take_a_printout);
        view_ticket_btn=(Button)findViewById(R.id.view_ticket_btn);
        scrollview_layout=(ScrollView)findViewById(R.id.scrollview_layout);
        success_txt_complimentary=(TextView)findViewById(R.id.success_txt_complimentary);
        success_txt=(TextView)findViewById(R.id.success_txt);
        order_cummary_txt=(TextView)findViewById(R.id.order_cummary_txt);
        // The order summary stays hidden until a success response reveals it in setOrderValues.
        order_cummary_txt.setVisibility(View.GONE);
        back_payment_page=(ImageView)findViewById(R.id.back_payment_page);
        success_icon=(ImageView)findViewById(R.id.success_icon);
        btnCancel = (Button) findViewById(R.id.btn_cancel_ticket);
        departure_to_arrival_text = (TextView) findViewById(R.id.departure_to_arrival_text);
        if(AppConstants.RETURN_BORADING_POINT_CLICKED){
            departure_to_arrival_text.setText(Consatant.selected_to_city_name +" to " +Consatant.selected_from_city_name);
        }else{
            departure_to_arrival_text.setText(Consatant.selected_from_city_name +" to " + Consatant.selected_to_city_name);
        }
    }
    /**
     * Switches the screen to its success state. Of the values passed in, only the bank reference
     * and the amount are displayed.
     */
    public void setOrderValues(String order_id,String order_status,String bank_ref_number,String payment_mode,String payment_amt){

        success_icon.setImageResource(R.mipmap.transaction_success_icon);
        bank_ref_number_txt.setText(bank_ref_number);
        payment_amt_txt.setText(payment_amt);
        success_txt.setText("Success");
        order_cummary_txt.setVisibility(View.VISIBLE);
        success_txt_complimentary.setText("Thank you for shopping with us. Your transaction is successful. Please check your mail for details.");
    }

    /**
     * <p>Shows the failed payment state and hides the ticket actions.
     *
     * */
    public  void updateUI(){

        // The three ticket buttons are set INVISIBLE rather than GONE, so the layout keeps their
        // space.
        order_cummary_txt.setVisibility(View.GONE);
        success_icon.setImageResource(R.drawable.cross);
        success_txt.setText("Failure");
        success_txt.setTextColor(Color.parseColor("#f71823"));
        success_txt_complimentary.setText("Sorry we didn't proceed payment request ");
        btn_take_printout.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
        view_ticket_btn.setVisibility(View.INVISIBLE);
    }
    public void getUserInfo(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        user_id=prefs.getString("user_id", null);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConstants.isUserenteredToPaymentDetailsPage=false;
        Consatant.ClearConstantVariables();

        finish();
        Intent intent = new Intent(ThankYouPage.this,TabActivity.class);
        startActivity(intent);
    }
    /**
     * Builds a bottom-anchored, full-width dialog with a transparent background. Because it is not
     * cancelable, only its buttons close it. The SMS and email buttons both open PrintSmsTickets
     * with the PNR and a boolean flag, by_sms or by_email, that tells the two paths apart.
     */
    public void showTicketRetrievalDialog(final String pnr_number){
        try{
            ticket_dialog = new Dialog(ThankYouPage.this);
            ticket_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ticket_dialog.setCancelable(false);
            ticket_dialog.setContentView(R.layout.ticket_retrival_dialog);
            ticket_dialog.getWindow().setGravity(Gravity.BOTTOM);
            ticket_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ticket_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ticket_dialog.getWindow().getAttributes().windowAnimations =R.style.DialogAnimation;
            Button by_sms_btn=(Button)ticket_dialog.findViewById(R.id.from_camera_edit);
            Button by_email_btn=(Button)ticket_dialog.findViewById(R.id.from_gallery_edit);
            Button cancel_btn=(Button)ticket_dialog.findViewById(R.id.cancel_edit_photo);
            Button view_ticket_details=(Button)ticket_dialog.findViewById(R.id.view_ticket_details);
            // The dialog's view-details button is hidden here, so its listener below is never
            // reached from this screen.
            view_ticket_details.setVisibility(View.GONE);
            by_sms_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();
                    ticket_dialog.dismiss();
                    Intent intent = new Intent(ThankYouPage.this,PrintSmsTickets.class);
                    intent.putExtra("Pnr_Number",pnr_number);
                    intent.putExtra("by_sms",true);

                    startActivity(intent);
                }
            });
            by_email_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();
                    Intent intent = new Intent(ThankYouPage.this,PrintSmsTickets.class);
                    intent.putExtra("Pnr_Number",pnr_number);
                    intent.putExtra("by_email",true);
                    startActivity(intent);
                }
            });
            view_ticket_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();
                    Intent intent = new Intent(ThankYouPage.this,TicketDetailsPage.class);
                    intent .putExtra("Pnr_Number",pnr_number);
                    startActivity(intent);
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();

                }
            });
            ticket_dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * <p>
     *     Fetches the order details of the payment and shows the result
     * </p>
     *
     * */
    private class PaymentDetails extends AsyncTask<String, Void,Boolean>
    {
        /**
         * These fields are written by doInBackground on the worker thread and read by
         * onPostExecute on the UI thread.
         */
        String message,status_code,status;
        ProgressDialog dialog;
        String str_json;
        String orderDetailsAPI = ApiConfigs.API_BASE_URL+"orderDetails";
        JSONObject json = null,jsonObject ;
        String payment_amt;
        String order_status_txt,payment_mode,bank_ref_number;



        public PaymentDetails(JSONObject jsonobject) {
            this.jsonObject=jsonobject;
        }

        @Override
        protected void onPreExecute() {

            // The progress dialog is non-cancelable, so the screen stays blocked until
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(ThankYouPage.this, "", "Please wait...");

            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {

            try {
                if(dialog!=null){
                    dialog.dismiss();
                }
                // The stored order id is cleared whatever the outcome. A later request without an
                // intent order id therefore sends a null order_id.
                AppConstants.ORDER_ID = null;

                // Success needs both a response body and status_code 200. Only on success are the
                // blocked seats cleared, so they are not sent with the next request. Any other
                // result shows the failure state and sets the return-journey flag.
                if(str_json!=null && status_code.equalsIgnoreCase("200")){
                    AppConstants.BLOCKED_SEAT_IDS_APP_CONSTANT = null;
                    AppConstants.BLOCKED_SEAT_IDS_ARRAY=new JSONArray();
                    // The displayed order id is taken from the request object, not from the
                    // response.
                    setOrderValues(jsonObject.getString("order_id"), order_status_txt ,bank_ref_number,payment_mode, payment_amt);

                }else{
                    updateUI();
                    AppConstants.isReturnJourneyClicked =true;

                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(String... arg0) {

            try {
                // The request is posted and the response is parsed here. getString throws on any
                // missing key, and the catch then leaves the later fields unset. The returned
                // Boolean is always null, and onPostExecute does not read it.
                str_json= new Jsonparsewithobject().postData(orderDetailsAPI, jsonObject);
                JSONObject     jsonObject_status  = new JSONObject(str_json);
                status_code=jsonObject_status.getString("status_code");
                status=jsonObject_status.getString("status");

                if(status_code!=null && status_code.equalsIgnoreCase("200")
                        ){
                    order_status_txt=jsonObject_status.getString("order_status");
                    payment_amt=jsonObject_status.getString("amount");
                    payment_mode=jsonObject_status.getString("payment_mode");
                    bank_ref_number=jsonObject_status.getString("bank_ref_number");
                    // This writes the activity's pnr_number field from the background thread; the
                    // click handlers read it later on the UI thread.
                    pnr_number=jsonObject_status.getString("pnr_number");

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}

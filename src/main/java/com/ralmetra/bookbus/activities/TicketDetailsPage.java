/*
 * Shows the details of a booked ticket for a PNR. onCreate wraps the PNR from the "Pnr_Number"
 * intent extra in a JSON request and posts it to the ticketDetails endpoint on a background task.
 * When the response has status_code 200, getIcketDetailsArray turns each ticket_info entry into a
 * ModelTicketDetails. updateUI then fills the journey and payment header from the first entry and
 * adds one passenger row per entry. The from and to city names travel from parsing to display
 * through static fields. attachBaseContext wraps the context with Calligraphy so the page's fonts
 * apply to every inflated view.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.ModelTicketDetails;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TicketDetailsPage extends AppCompatActivity {
    ImageView img_back;

    /**
     * These are static, so they are shared by every instance. Parsing overwrites them for each
     * ticket entry, so the last entry's cities are the ones shown; they stay "" if parsing fails
     * before reaching them.
     */
    static String from_city = "";
    static String to_city = "";

    TextView text_busname, text_bustype,text_boardingpoint,booking_date, text_username,text_seat_number,
            text_boarding_address,text_payment_from,text_card_name,text_cardtype,text_card_details,
            text_base_fare,text_basefare_details,text_discount_details,total_amt_details,text_confirmed,text_seat_details,
            text_userdetails;
    Button booking_btn;
    ConnectDetector cd;
    /**
     * The list is created in onCreate before the task starts. getIcketDetailsArray appends to this
     * same list and returns it.
     */
    ArrayList<ModelTicketDetails> ticketDetailsArray;
    LinearLayout passenger_info;
    /**
     * Set by getCurrentYear from the device calendar during onCreate.
     */
    static int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details_page);
        AboutUs.setFontForPage();
        hideActionBar();
        init();
        getCurrentYear();
        StatusBarUtils.changeStatusBarColor(this);
        cd=new ConnectDetector(this);
        // The request is built before the network check, but it is sent only when a network is
        // available.
        JSONObject json_object=getIntentData();
        ticketDetailsArray=new ArrayList<>();
        if(cd.isNetworkAvailable()){
            new TicketDetails(json_object).execute();
        }else {
            Toast.makeText(this,"Please Connect to a Working internet connection!!",Toast.LENGTH_LONG).show();

        }
        // The booking button closes this screen and opens the main tabs.
        booking_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(TicketDetailsPage.this,TabActivity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void 	hideActionBar(){
        getSupportActionBar().hide();
    }

    /**
     * Every key read here must be present, because getString and getJSONObject throw when one is
     * missing. A throw ends the loop, but the entries parsed so far stay in the list. For example,
     * with three tickets where the second lacks BusDetails, the list holds one entry. Since this
     * appends to the activity's list, a second call would add duplicates.
     */
    public  ArrayList<ModelTicketDetails> getIcketDetailsArray(JSONObject jsonObject){

        try{
            JSONArray array=jsonObject.getJSONArray("ticket_info");
            for(int ic=0;ic<array.length();ic++){
                JSONObject jsonObject_mine =array.getJSONObject(ic);
                String passenger_name=jsonObject_mine.getString("passenger_name");
                String seat_numb=jsonObject_mine.getString("seat_no");
                String journey_date=jsonObject_mine.getString("journey_date");
                String passenger_age=jsonObject_mine.getString("passenger_age");
                String passenger_gender=jsonObject_mine.getString("passenger_gender");
                String ticket_price=jsonObject_mine.getString("ticket_price");
                String is_insured=jsonObject_mine.getString("is_insured");

                //getBusdetails object
                JSONObject busdetails_object = jsonObject_mine.getJSONObject("BusDetails");
                String bus_name = busdetails_object.getString("bus_name");
                String sleeper_available = busdetails_object.getString("sleeper_available");
                // get Seat architecture object
                JSONObject seatarchitecture_obj=jsonObject_mine.getJSONObject("SeatArchitectures");
                String seat_type=seatarchitecture_obj.getString("seat_type");
                // get Transaction details object
                JSONObject transactiondetails_obj=jsonObject_mine.getJSONObject("TransactionDetails");
                String payment_from=transactiondetails_obj.getString("payment_mode");
                String payment_card_name=transactiondetails_obj.getString("card_name");
                String total_amount=transactiondetails_obj.getString("amount");
                String order_status=transactiondetails_obj.getString("order_status");
                //bus logo is required in the response
                jsonObject_mine.getString("bus_logo");

                //getBoarding details object
                JSONObject boardingdetails_ob=jsonObject_mine.getJSONObject("BoardingRoutes");
                String stop_point=boardingdetails_ob.getString("stop_points");
                String journey_time=boardingdetails_ob.getString("time");
                // getCity objext
                JSONObject cities_object=jsonObject_mine.getJSONObject("Cities");
                from_city=cities_object.getString("name");
                JSONObject city_object=jsonObject_mine.getJSONObject("Citie");
                to_city=city_object.getString("name");
                ModelTicketDetails ticketDetails=new ModelTicketDetails(bus_name, sleeper_available, seat_type, stop_point, journey_date, journey_time,
                passenger_name, passenger_gender, passenger_age, seat_numb,order_status, payment_card_name, payment_from, null, null, total_amount,ticket_price,is_insured);
                 ticketDetailsArray.add(ticketDetails);
            }

        }catch (Exception e){

            e.printStackTrace();
        }
        return ticketDetailsArray;
    }

    /**
     * Builds the ticketDetails request. When the extra is absent, put receives null and the
     * request carries no pnr_number key.
     */
    public JSONObject getIntentData(){
        Intent intent = getIntent();

        String Pnr_Number = intent.getStringExtra("Pnr_Number");
        JSONObject jsonObject_data = null;
        try{
            jsonObject_data =new JSONObject();
            jsonObject_data.put("pnr_number",Pnr_Number);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject_data;
    }
    public void init(){
        img_back=(ImageView)findViewById(R.id.img_back);
        text_busname=(TextView)findViewById(R.id.busname_txt);
        text_bustype=(TextView)findViewById(R.id.bustype_txt);
        text_boardingpoint=(TextView)findViewById(R.id.boarding_point_txt);
       text_boarding_address=(TextView)findViewById(R.id.boarding_time);
        text_confirmed=(TextView)findViewById(R.id.confirmed_txt);
        text_payment_from=(TextView)findViewById(R.id.text_payment_from);
        text_cardtype=(TextView)findViewById(R.id.text_cardtype);
        text_card_name=(TextView)findViewById(R.id.text_card_name);
        text_card_details=(TextView)findViewById(R.id.text_card_details);
        text_base_fare=(TextView)findViewById(R.id.text_base_fare);
        text_basefare_details=(TextView)findViewById(R.id.text_basefare_details);
            text_discount_details=(TextView)findViewById(R.id.text_discount_details);
        total_amt_details=(TextView)findViewById(R.id.text_amount_details);
        booking_btn=(Button) findViewById(R.id.booking_btn);
        booking_date=(TextView)findViewById(R.id.booking_date);
        passenger_info = (LinearLayout)findViewById(R.id.passenger_info);


    }
    /**
     * The header fields all come from the first entry, so an empty list throws at get(0); the
     * catch then leaves the layout untouched. The bus type "1" means AC, so a seat type of Sleeper
     * gives "AC Sleeper"; any other value gives "Non AC Sleeper". "Confirmed" is written only when
     * the order status equals Success, ignoring case; otherwise the layout's own text remains. The
     * discount is always shown as 0.0.
     */
    public void updateUI(ArrayList<ModelTicketDetails> ticketDetailsArray){

        try{
            text_busname.setText(ticketDetailsArray.get(0).getBusName());
            String bus_seat_type=ticketDetailsArray.get(0).getBusSeatArc();
            if(ticketDetailsArray.get(0).getBusType().equalsIgnoreCase("1")){

                text_bustype.setText("AC" + " "+bus_seat_type);
            }else {
                text_bustype.setText("Non AC"+ " "+bus_seat_type );
            }

            String board_point=ticketDetailsArray.get(0).getBoardPoint();
            text_boardingpoint.setText(board_point);
            if(ticketDetailsArray.get(0).getOrderStatus().equalsIgnoreCase("Success")){
                text_confirmed.setText("Confirmed");
            }

            text_payment_from.setText(ticketDetailsArray.get(0).getPaymentFrom());
            text_card_details.setText(ticketDetailsArray.get(0).getPaymentCardName());
            total_amt_details.setText(ticketDetailsArray.get(0).getTicketTotalAmount());
            text_basefare_details.setText(ticketDetailsArray.get(0).getBaseFare());
            text_discount_details.setText("0.0");
           text_boarding_address.setText(ticketDetailsArray.get(0).getJourneyTime());
            booking_date.setText(processDate(ticketDetailsArray.get(0).getJoutneyDate()));

            TextView text_source_from=(TextView)findViewById(R.id.from_txt);
            TextView text_destnation_to=(TextView)findViewById(R.id.to_txt);
            text_source_from.setText(from_city);
            text_destnation_to.setText(to_city);
            for(int i=0;i<ticketDetailsArray.size();i++){
                // Each passenger row shows its own ticket's insurance flag.
                String is_insured = ticketDetailsArray.get(i).getIs_insured();

                // Each row is inflated with no parent and appended to passenger_info, so calling
                // this twice would list every passenger twice.
                View view  =getLayoutInflater().inflate(R.layout.passenger_info_lay,null);

                 text_username = (TextView)view.findViewById(R.id.passenger_name);
                 text_seat_number=(TextView)view.findViewById(R.id.passenger_seat_no);
                TextView is_insured_txt =(TextView)view.findViewById(R.id.is_insured);
                text_username.setText(ticketDetailsArray.get(i).getPassengerName());
                text_seat_number.setText(ticketDetailsArray.get(i).getSeatNumber());
                // Only the value "1", ignoring case, shows Yes; anything else, including "0",
                // shows No.
                if(is_insured.equalsIgnoreCase("1")) {
                    is_insured_txt.setText("Yes");
                }else {
                    is_insured_txt.setText("No");
                }
                passenger_info.addView(view);
            }





        } catch(Exception e){
                e.printStackTrace();
        }



    }

    /**
     * Keeps only the text before the first space, so a value such as "yyyy-MM-dd HH:mm:ss" is
     * reduced to its date part before formatting. A null date throws here; updateUI catches that.
     */
    public String processDate(String date)
    {
        String dateTime[]=date.split(" ");
        String DepartDate=dateTime[0];
        String From_date=formatDate(DepartDate.trim());

        return From_date;

    }

    /**
     * Parses yyyy-MM-dd with the English locale and formats it as a weekday, day, full month name
     * and year, using the default locale for the output names. Input that does not parse returns
     * null, which setText shows as empty.
     */
    public String formatDate(String date)
    {
        String From_date = null;DateFormat inputFormat;
        try {

            inputFormat	= new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            SimpleDateFormat parseFormat=new SimpleDateFormat("EEE, dd MMMM, yyyy");
            Date journey= inputFormat.parse(date);
            From_date= parseFormat.format(journey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return From_date;

    }
    /**
     * Uses the same parsing as formatDate but gives a shorter form: day, short month and weekday,
     * for example "05 Mar, Tue". It returns null on failure.
     */
    public String formatDateWithDay(String date)
    {
        String From_date = null;DateFormat inputFormat;
        try {

            inputFormat	= new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            SimpleDateFormat parseFormat=new SimpleDateFormat("dd MMM, EEE");
            Date journey= inputFormat.parse(date);
            From_date= parseFormat.format(journey);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return From_date;

    }

    public void getCurrentYear(){
        Calendar calendar = Calendar.getInstance();
        currentYear= calendar.get(Calendar.YEAR);
    }

    private class TicketDetails extends AsyncTask<String, Void,Boolean>
    {

        /**
         * These fields are filled on the worker thread in doInBackground and read in
         * onPostExecute.
         */
        String message,status;
        ProgressDialog dialog;
        String ticketDetailsAPI =ApiConfigs.API_BASE_URL + "ticketDetails";
        JSONObject jsonObject;
        JSONObject response_object;
        DbHelper db;
        String user_email;
        public TicketDetails( JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(TicketDetailsPage.this, "","Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {

            // The dialog is dismissed only while it is showing, which avoids dismissing a window
            // that is already gone.
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Details are shown only when the response parsed and its status_code is 200. A failed
            // post, unparseable JSON, a missing status_code or any other code all end in the same
            // network-error toast.
            if(response_object!=null&&status!=null&&status.equalsIgnoreCase("200")){
                try{
                    ArrayList<ModelTicketDetails> array_ticket_details = getIcketDetailsArray(response_object);
                    updateUI(array_ticket_details);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {

                Toast.makeText(TicketDetailsPage.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();


            }

        }

        @Override
        public Boolean doInBackground(String... arg0) {

            String responce;
            try {
                // If the body cannot be parsed, response_object stays null. If status_code or
                // status_message is missing, status or message stays null. Either case leads to
                // the toast path in onPostExecute.
                responce = new Jsonparsewithobject().postData(ticketDetailsAPI, jsonObject);
                response_object	=new JSONObject(responce);
                if(response_object!=null) {

                    status = response_object.getString("status_code");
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

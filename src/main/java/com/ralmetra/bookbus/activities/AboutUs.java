/*
 * Shows an information screen whose back arrow and back key both finish it and whose map icon
 * opens CancelTicketScreen. Its static setFontForPage helpers, called from this and other screens,
 * each install a new process-wide Calligraphy default font, and attachBaseContext wraps the
 * context so Calligraphy can apply fonts to inflated views. GetBusAmenities is an AsyncTask that
 * shows a blocking progress dialog, posts a bus id to the amenities endpoint on a worker thread,
 * and parses the reply into amenity models. Back on the UI thread it warns of a network error when
 * no reply could be parsed.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.AllAmenitieModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutUs extends AppCompatActivity {
    ImageView img_back,showMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The default set here is process-wide, so it stays in force for screens inflated later
        // until another setFontForPage helper replaces it.
        setFontForPage();

        img_back = (ImageView)findViewById(R.id.back);
        showMap = (ImageView)findViewById(R.id.showMap);

        // change mStatusBarColor
        StatusBarUtils.changeStatusBarColor(AboutUs.this);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map icon leads to CancelTicketScreen rather than to any map view.
                Intent intent = new Intent(AboutUs.this,CancelTicketScreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed by returning true with no further action; every other item
        // goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the three helpers builds a fresh config and installs it as the single global
     * default, so the last one called wins; the fontPath attribute lets an individual view name
     * its own font instead.
     */
    public static void setFontForPage() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Poppins-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    public static void setFontForPageForCouponPage() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Poppins-SemiBold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    public static void setFontForPageBold() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Poppins-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }


    /**
     * Posts {"bus_id": bus_id} to getBusamenities and gathers the returned amenities into
     * allAmenitiesModel.
     */
    private class GetBusAmenities extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        String bus_id;

        /**
         * The endpoint is formed by appending the method name to the shared base URL.
         */
        String busAmenitiesAPI = ApiConfigs.API_BASE_URL+"getBusamenities";

        String message,status_code;

        /**
         * Stays null unless the reply parses as JSON; onPostExecute treats that null as a network
         * failure.
         */
        JSONObject response_object;

        JSONObject jsonObject;
        ArrayList<AllAmenitieModel> allAmenitiesModel;

        public GetBusAmenities(String bus_id) {
            this.bus_id = bus_id;
            // If bus_id is null, put removes the key, so the request is sent without bus_id.
            try{
                jsonObject = new JSONObject();
                jsonObject.put("bus_id", this.bus_id);
            }catch(Exception e){
                e.printStackTrace();
            }
            allAmenitiesModel = new ArrayList<AllAmenitieModel>();

        }

        /**
         * The dialog cannot be cancelled by the user, so it stays on screen until onPostExecute
         * dismisses it.
         */
        protected void onPreExecute() {
            dialog = ProgressDialog.show(AboutUs.this, "", "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
        }

        protected void onPostExecute(Boolean result) {
            if (this.response_object == null){
                Toast.makeText(AboutUs.this, "Network error!! please try after sometimes", Toast.LENGTH_LONG).show();
            }else if (this.status_code != null && this.status_code.equalsIgnoreCase("200")) {
            }
            // Only a dialog that is still showing is dismissed.
            if ((this.dialog != null) && (this.dialog.isShowing()))this.dialog.dismiss();
        }

        public Boolean doInBackground(String... params)
        {
            try {
                Jsonparsewithobject jParser = new Jsonparsewithobject();
                String jsonStr = jParser.postData(busAmenitiesAPI,jsonObject);
                // An empty reply or one that is not valid JSON throws here and is caught below,
                // leaving response_object null.
                response_object = new JSONObject(jsonStr);

                if (response_object != null) {
                    // getString throws if status_code or status_message is missing, which skips
                    // the amenity loop.
                    this.status_code = response_object.getString("status_code");
                    this.message = response_object.getString("status_message");

                    JSONArray comment = response_object.getJSONArray("bus_amenities");

                    // Each entry yields one model from its numeric amenity_id and the nested
                    // amenity.name; an exception part-way through leaves the entries already read
                    // in the list.
                    for (int i = 0; i < comment.length(); i++) {

                        JSONObject jsonObject = comment.getJSONObject(i);

                        int amenities_id = jsonObject.getInt("amenity_id");

                        JSONObject amenity_OBJ = jsonObject.getJSONObject("amenity");
                        String amenities_name = amenity_OBJ.getString("name");

                        AllAmenitieModel allAmenitieModel = new AllAmenitieModel(amenities_id,amenities_name);
                        allAmenitiesModel.add(allAmenitieModel);

                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            // The Boolean result carries nothing; onPostExecute decides from response_object and
            // status_code instead.
            return null;
        }
    }
}

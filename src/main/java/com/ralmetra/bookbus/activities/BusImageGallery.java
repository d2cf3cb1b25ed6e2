/*
 * Shows the selected bus's photos in a swipeable pager and, on request, fetches that bus's route
 * before opening the route map. Header texts and the bus id come from static fields in Consatant
 * and AppConstants. The photo list is SeatLayoutActivity.busimageArray, so it must be filled
 * before this activity starts. The route task posts the bus id, copies the first and last geo
 * points into static AppConstants fields, and then starts ShowBusRouteMap, which reads those
 * fields.
 */
package com.ralmetra.bookbus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.BusImageModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.ConnectDetector;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.network.Jsonparsewithobject;
import com.ralmetra.bookbus.utils.ApiConfigs;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BusImageGallery extends AppCompatActivity {
    ImageView backBtn;
    ViewPager busImageVIewer;
    CustomPagerAdapter customPagerAdapter;

    TextView busname, bus_type;
    TextView destination_txt,show_route;
    ConnectDetector cd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_image_gallery);
        AboutUs.setFontForPage();
        hideActionBar();
        initView();
        StatusBarUtils.changeStatusBarColor(BusImageGallery.this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        show_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs before a task is created, so no request and no
                // progress dialog happen while offline.
                if(cd.isNetworkAvailable())
                {
                    // A new task is built on each tap because an AsyncTask instance can only
                    // execute once. The return flag picks RETURN_BUS_ID over BUS_ID.
                    new getbusMapRoute(AppConstants.RETURN_BORADING_POINT_CLICKED ? AppConstants.RETURN_BUS_ID : AppConstants.BUS_ID).execute();
                }
                else
                {
                    Toast.makeText(BusImageGallery.this,
                            "Please Connect to a Working internet connection!!",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initView()
    {

        // cd is created here, inside onCreate and before the route listener that reads it is
        // attached.
        cd = new ConnectDetector(this);

        backBtn=(ImageView)findViewById(R.id.back);
        busImageVIewer=(ViewPager)findViewById(R.id.pager);

        destination_txt=(TextView)findViewById(R.id.destination_txt);
        busname = (TextView) findViewById(R.id.bus_name);
        busname.setText(Consatant.BUSNAME);
        bus_type = (TextView) findViewById(R.id.bus_type);
        bus_type.setText(Consatant.BUSTYPE);
        show_route = (TextView) findViewById(R.id.bus_route_image);
        // On the return leg the cities are swapped, so a trip from A to B is shown as "B - A".
        if(AppConstants.RETURN_BORADING_POINT_CLICKED)
        {
            destination_txt.setText(Consatant.selected_to_city_name + " - " + Consatant.selected_from_city_name);
        }
        else
            destination_txt.setText(Consatant.selected_from_city_name + " - " + Consatant.selected_to_city_name);



        // The adapter is attached only after the pager has been looked up above.
        setViewPagerAdapter();
    }
    public void setViewPagerAdapter()
    {
        // The adapter keeps a reference to the shared static list itself. A null list would make
        // getCount throw a NullPointerException.
        customPagerAdapter = new CustomPagerAdapter(this,SeatLayoutActivity.busimageArray);
        busImageVIewer.setAdapter(customPagerAdapter);
    }
    public void hideActionBar()
    {
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }
    public void finishActivity()
    {
        this.finish();
    }
    public void setSnackBarMessage(String message)
    {
        // The snackbar has a dark background, a red "OK" action and can be swiped away. The action
        // listener has an empty body, so tapping OK runs no code of its own.
        SnackbarManager.show(
                Snackbar.with(this)
                        .text(message).actionLabel("OK")
                        .color(Color.parseColor("#19212C")).actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG).type(SnackbarType.MULTI_LINE).swipeToDismiss(true).actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {

                    }
                }), this);

    }
    /**
     * Builds one page per list entry, inflated from pager_item with its image loaded from the
     * entry's URL.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<BusImageModel> busImageArrayList;
        public CustomPagerAdapter(Context context,ArrayList<BusImageModel> arrayList) {
            mContext = context;
            busImageArrayList = arrayList;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return busImageArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast assumes the root of pager_item is a RelativeLayout; any other root type
            // would throw a ClassCastException here and in destroyItem.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            String image_url = busImageArrayList.get(position).getImage_url();
            // A null URL leaves the page's image empty. Picasso loads the image asynchronously
            // into the view.
            if(image_url!=null)
            {
                Picasso.with(mContext).load(image_url).into(imageView);
            }
            // The page must be added to the container and returned, because the returned object is
            // what isViewFromObject compares against.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view once the pager drops that position.
            container.removeView((RelativeLayout) object);
        }
    }
    /**
     * Runs in three steps. onPreExecute shows a blocking dialog, doInBackground posts the request
     * and parses the reply into fields, and onPostExecute reads those fields on the UI thread.
     */
    private class getbusMapRoute extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        String bus_id;
        private DbHelper db;
        JSONObject response_object;
        String status_code, message;
        /**
         * The endpoint is the configured base URL followed by "getBusroute".
         */
        String getBusRouteAPI = ApiConfigs.API_BASE_URL+"getBusroute";
        JSONObject jObject;
        JSONObject location_object;

        public getbusMapRoute(String busId) {
            this.bus_id = busId;
            try {
                jObject = new JSONObject();
                // The request body is {"bus_id": <id>}. It is built once, when the task is
                // created.
                jObject.put("bus_id",bus_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(BusImageGallery.this, "",
                    "Please wait ...");
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Making the dialog non-cancelable keeps the user on this screen until onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Boolean resultMain) {
            if (response_object != null) {
                // The status is compared as the text "200", ignoring case. Only this branch opens
                // the map screen.
                if (status_code != null && status_code.equalsIgnoreCase("200")) {

                    setSnackBarMessage(message);
                    Intent intent = new Intent(BusImageGallery.this, ShowBusRouteMap.class);
                    startActivity(intent);

                } else {
                    setSnackBarMessage(message);
                }
            } else {
                // response_object stays null when the post or the JSON parse fails before it is
                // assigned.
                Toast.makeText(BusImageGallery.this,
                        "Network error!! please try after sometimes",
                        Toast.LENGTH_LONG).show();
            }

            // The dialog is dismissed after either branch, including the network-error case.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                String json = new Jsonparsewithobject().postData(
                        getBusRouteAPI, jObject);
                // A null or malformed reply makes this constructor throw, which lands in the catch
                // blocks below.
                response_object = new JSONObject(json);
                if (response_object != null) {
                    // A missing key throws here and the catch clears status_code, so
                    // onPostExecute takes the non-200 branch even though response_object is set.
                    status_code = response_object.getString("status_code");
                    message = response_object.getString("status_message");
                    // If geo_data is missing, the throw comes after status_code has been set. The
                    // catch then clears it, so even a "200" reply does not open the map.
                    JSONArray geo_data = response_object.getJSONArray("geo_data");
                    // An empty array changes none of the JRNY fields, so they keep whatever values
                    // an earlier route lookup stored.
                    if (geo_data.length() > 0) {
                        // First point is the journey start, the last point becomes the destination
                        for (int i = 0; i < geo_data.length(); i++) {
                            // Index 0 sets the start and the last index the destination. With
                            // three points, index 0 is the start and index 2 the destination. With
                            // a single point it is both.
                            location_object = geo_data.getJSONObject(i);
                            if (i == 0) {
                                AppConstants.JRNY_START_LAT = location_object.getDouble("lat");
                                AppConstants.JRNY_START_LNG = location_object.getDouble("lng");
                                AppConstants.JRNY_START_TITLE = location_object.getString("title");
                            }
                            if (i == geo_data.length() - 1) {
                                AppConstants.JRNY_DEST_LAT = location_object.getDouble("lat");
                                AppConstants.JRNY_DEST_LNG = location_object.getDouble("lng");
                                AppConstants.JRNY_DEST_TITLE = location_object.getString("title");
                            }

                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing the status means a partly parsed reply is never treated as a success in
                // onPostExecute.
                status_code = null;
            } catch (Exception e) {
                e.printStackTrace();
                status_code = null;
            }
            // The return value is always null. onPostExecute ignores resultMain and decides from
            // the fields set above.
            return null;

        }

    }
}

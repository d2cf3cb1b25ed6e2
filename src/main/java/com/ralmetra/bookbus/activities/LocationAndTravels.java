/*
 * Shows one filter list (bus operators, pickup points, drop points or amenities), chosen by the
 * "STATUS" intent extra, and records which entries the user checks. The entries are built from
 * intent arrays into static lists in AppConstants, but only while those lists are empty, so they
 * are built once and reused on later visits. The checked names come from the shared Consatant
 * checkbox lists, which are written to SharedPreferences under the STATUS key on open and again
 * when the done button is pressed, which also closes the screen.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralmetra.bookbus.Adapter.FilterAmenitiesAdapter;
import com.ralmetra.bookbus.Model.AmenitiesFilterModel;
import com.ralmetra.bookbus.Model.model_location_travels;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.adapters.Adapter_location_travels;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LocationAndTravels extends Activity {
    Context context = LocationAndTravels.this;
    public FilterAmenitiesAdapter filterAmenitiesAdapter;
    public Adapter_location_travels adapter_location_travels;
    public ListView listView;
    SharedPreferences prefs;
    /**
     * Entry names come from the "BUNDLE" extra; AMENITIES_ID and amenitiesValues come from
     * "AMENITIES_ID" and "AMENITIES_VAL" and are paired by index.
     */
    String[] subcategoryitem,AMENITIES_ID,amenitiesValues;
    static String[] subcategoryitem_staticarray;
    Button btn_done;
    /**
     * STATUS picks which list is shown and is also the SharedPreferences key the checked names are
     * stored under.
     */
    String STATUS;
    ArrayList<model_location_travels> myList = new ArrayList<>();
    ArrayList<AmenitiesFilterModel> amenites_id_array;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_and_travels);

        AboutUs.setFontForPage();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        StatusBarUtils.changeStatusBarColor(LocationAndTravels.this);
        btn_done =(Button)findViewById(R.id.done_btn);
        listView = (ListView) findViewById(R.id.listview);

        Intent in = getIntent();
        subcategoryitem = in.getStringArrayExtra("BUNDLE");
        // getDataInList reads this static copy rather than the instance field.
        subcategoryitem_staticarray = subcategoryitem;
        AMENITIES_ID= in.getStringArrayExtra("AMENITIES_ID");
        amenitiesValues= in.getStringArrayExtra("AMENITIES_VAL");
        STATUS = in.getStringExtra("STATUS");

        Set<String> checkedItems = new HashSet<>();
        checkedItems.addAll(Consatant.checkbox_item_array);

        // The current shared selection is stored as soon as the screen opens, so the key holds a
        // value even if the user leaves without pressing done.
        editor.putStringSet(STATUS, checkedItems);
        editor.commit();

        // Fill the shared list for this filter type only if it is still empty
        if(STATUS!=null && STATUS.equalsIgnoreCase("operator") && AppConstants.travels_array.size()==0){
            getDataInList();
        }else if(STATUS!=null && STATUS.equalsIgnoreCase("pickups") && AppConstants.boarding_pont_array.size()==0){
            getDataInList();
        }else if(STATUS!=null && STATUS.equalsIgnoreCase("drops") && AppConstants.dropping_point_array.size()==0){
            getDataInList();
        }else if(STATUS!=null && STATUS.equalsIgnoreCase("amenities") && AppConstants.amenities_array.size()==0){
            setAmenitiesId();
        }

        // amenites_id_array is null here unless setAmenitiesId ran in this same onCreate, which
        // happens only for "amenities" when its list was empty.
        if(STATUS!=null && STATUS.equalsIgnoreCase("operator")){

            adapter_location_travels = new Adapter_location_travels(context,AppConstants.travels_array,amenites_id_array,STATUS);
            listView.setAdapter(adapter_location_travels);
            adapter_location_travels.notifyDataSetChanged();

        }else if(STATUS!=null && STATUS.equalsIgnoreCase("pickups")){

            adapter_location_travels = new Adapter_location_travels(context,AppConstants.boarding_pont_array,amenites_id_array,STATUS);
            listView.setAdapter(adapter_location_travels);
            adapter_location_travels.notifyDataSetChanged();
            
        }else if(STATUS!=null && STATUS.equalsIgnoreCase("drops")){
            adapter_location_travels = new Adapter_location_travels(context,AppConstants.dropping_point_array,amenites_id_array,STATUS);
            listView.setAdapter(adapter_location_travels);
            adapter_location_travels.notifyDataSetChanged();
        }
        else if(STATUS!=null && STATUS.equalsIgnoreCase("amenities")){

            // Amenities use a separate adapter over the static amenities list and ignore
            // amenites_id_array.
            filterAmenitiesAdapter = new FilterAmenitiesAdapter(this, AppConstants.amenities_array);
            listView.setAdapter(filterAmenitiesAdapter);
            filterAmenitiesAdapter.notifyDataSetChanged();
        }
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shared checkbox lists are copied into HashSets, so repeated names or ids
                // are stored once.
                Set<String> set = new HashSet<>();
                set.addAll(Consatant.checkbox_item_array);
                Set<String> amenities_id = new HashSet<>();
                amenities_id.addAll(Consatant.checkbox_amenities_id_item_array);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet(STATUS, set);
                editor.putStringSet("Amenities_ID", amenities_id);
                // commit writes synchronously, so both sets are saved before finish closes the
                // screen.
                editor.commit();
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by Calligraphy so the layout inflated in onCreate gets its
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void getDataInList() {


        // For example, BUNDLE ["A","B"] with STATUS "operator" appends two unchecked items, A and
        // B, to both myList and AppConstants.travels_array.
        for (int i = 0; i < subcategoryitem_staticarray.length; i++) {
            model_location_travels item = new model_location_travels();
            item.setCategoryname(subcategoryitem_staticarray[i]);
            // Every new entry starts unchecked, and the static list keeps its items for later
            // visits.
            item.setCheckStatus(false);
            myList.add(item);
            if(STATUS!=null && STATUS.equalsIgnoreCase("operator")) {
                AppConstants.travels_array.add(item);
            }else if(STATUS!=null && STATUS.equalsIgnoreCase("pickups")){
                AppConstants.boarding_pont_array.add(item);
            }else if(STATUS!=null && STATUS.equalsIgnoreCase("drops")){
                AppConstants.dropping_point_array.add(item);
            }
        }
    }  public void setAmenitiesId() {
        amenites_id_array = new ArrayList<>();
        // The loop length comes from amenitiesValues, so AMENITIES_ID must have at least as many
        // entries or indexing it throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < amenitiesValues.length; i++) {
            AmenitiesFilterModel model = new AmenitiesFilterModel();
            model.setAmenities_id(AMENITIES_ID[i]);
            model.setAmenities_name(amenitiesValues[i]);
            model.setChecked(false);
            amenites_id_array.add(model);
            // Adding to the static list is what stops onCreate from rebuilding the amenities on
            // later visits.
            AppConstants.amenities_array.add(model);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything; all other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

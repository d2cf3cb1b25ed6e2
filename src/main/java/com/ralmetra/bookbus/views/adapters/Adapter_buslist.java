/*
 * Binds a list of bus results into rows showing name, times, seat count, fare and bus type, and
 * turns a row tap into the selection state the seat screen reads. Each getView call reuses a
 * recycled row through its holder and fills it from the model at that position. It then attaches a
 * click listener that writes the chosen bus's deoj, partial journey, bus id, type and name into
 * static fields of AppConstants and Consatant. SeatLayoutActivity is started only after those
 * shared fields are written, so the writes must stay ahead of the startActivity call.
 */
package com.ralmetra.bookbus.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.BusListingModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.Filter;
import com.ralmetra.bookbus.activities.SeatLayoutActivity;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_buslist extends BaseAdapter {

    /**
     * The list passed to the constructor replaces this empty default, and rows read it by position
     * both when they are bound and when they are tapped.
     */
    ArrayList<BusListingModel> myList = new ArrayList<BusListingModel>();
    Context context;
    LayoutInflater inflater;
    int item_pos;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;


    public Adapter_buslist(Context context, ArrayList<BusListingModel> myList) {

        this.myList = myList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Each new adapter empties the shared boarding point name list, so names gathered for an
        // earlier result set do not carry over.
        Consatant.boarding_point_name_list = new ArrayList<String>();
        sharedpreferences = context.getSharedPreferences(AppConstants.SHARED_PREFERANCE_NAME, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

    }

    /* *********************************
     * We use the holder pattern
     * It makes the view faster and avoid finding the component
     * **********************************/
    private class MyViewHolder {

        TextView name, deparature_time, arrival_time, seats_available, ticket_rate, bus_type;
        TextView ratings;


        public MyViewHolder(View item) {

            name = (TextView) item.findViewById(R.id.bus_name);
            deparature_time = (TextView) item.findViewById(R.id.deparature_time);
            arrival_time = (TextView) item.findViewById(R.id.arrival_time);
            seats_available = (TextView) item.findViewById(R.id.seats_available);
            ticket_rate = (TextView) item.findViewById(R.id.ticket_rate);
            bus_type = (TextView) item.findViewById(R.id.bus_type);
        }
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder;

        // Only a freshly inflated row gets a new holder; a recycled row reuses the one kept in its
        // tag, so that tag must always be a MyViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bus_listview_item, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        BusListingModel currentListData = (BusListingModel) getItem(position);

        mViewHolder.name.setText(currentListData.getBus_name());
        mViewHolder.deparature_time.setText(currentListData.getDeparture_time());
        mViewHolder.arrival_time.setText(currentListData.getArrival_time());
        // The seat count is shown as the model's raw text with " Seats" appended, with no parsing.
        mViewHolder.seats_available.setText(currentListData.getTotal_seats() + " Seats");
        String generalRates = currentListData.getGeneral_ticket_rate();
        // The fare must be numeric text, because parseDouble throws on anything else and no catch
        // surrounds this call; the number is formatted by getConvertedCurrensy and prefixed with a
        // fixed symbol.
        mViewHolder.ticket_rate.setText("\u20B9" + AppConstants.getConvertedCurrensy(Double.parseDouble(generalRates)));

        String ratingString = "0";
        double converRatingsToDouble = 0.0;
        String givenRatings = currentListData.getOverall_rating();
        // The rating text must also be numeric, since Double.valueOf runs outside the try below.
        double finalRating = Double.valueOf(givenRatings);

        try {

            // The pattern "#.#" keeps at most one decimal and drops a trailing zero, so 4.26
            // becomes "4.3" and 4.0 becomes "4". Where the locale uses a comma as decimal
            // separator the text reads "4,3", and the replace turns it back into "4.3" so
            // Double.valueOf can read it.
            DecimalFormat precision = new DecimalFormat("#.#");

            ratingString = precision.format(finalRating);
            if (ratingString.contains(",")) {
                ratingString = ratingString.replace(",", ".");
            }
            converRatingsToDouble = Double.valueOf(ratingString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewHolder.bus_type.setText(currentListData.getBus_type());


        // A new listener is set on every bind, so a recycled row always acts on the position it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Filter.resetAllData();
                item_pos = position;

                boolean isReturnJourney=AppConstants.isReturnJourneyClicked;

                // With RETURN_JOURNEY_CLEICKED set, isReturnJourneyClicked decides the target:
                // true writes deoj and partial_journey, false writes rdeoj and rpartial_journey.
                // Without that flag the plain fields are always written.
                if(AppConstants.RETURN_JOURNEY_CLEICKED){
                    if(isReturnJourney){
                       AppConstants.deoj=myList.get(position).getDeoj();
                       AppConstants.partial_journey=myList.get(position).getPartial_journey();
                    }else {
                        AppConstants.rdeoj=myList.get(position).getDeoj();
                        AppConstants.rpartial_journey=myList.get(position).getPartial_journey();
                    }
                }else{

                    AppConstants.deoj=myList.get(position).getDeoj();
                    AppConstants.partial_journey=myList.get(position).getPartial_journey();
                }

                // The bus id goes to BUS_ID when isReturnJourneyClicked is set. Otherwise it goes
                // to RETURN_BUS_ID only if RETURN_BORADING_POINT_CLICKED is set, and to BUS_ID if
                // not.
                if(AppConstants.isReturnJourneyClicked){

                    AppConstants.BUS_ID = myList.get(position).getBus_id();
                }else {

                    if(AppConstants.RETURN_BORADING_POINT_CLICKED){
                        AppConstants.RETURN_BUS_ID = myList.get(position).getBus_id();

                    }else{
                        AppConstants.BUS_ID = myList.get(position).getBus_id();

                    }
                }


                Consatant.BUSTYPE = myList.get(position).getBus_type();
                Consatant.BUSNAME = myList.get(position).getBus_name();
                // A seat count of exactly "0" shows a toast with the selected date instead of
                // opening the seat layout; any other text opens it.
                if (!myList.get(position).getTotal_seats().equalsIgnoreCase("0")) {
                    Filter.resetAllData();
                    Intent i = new Intent(context, SeatLayoutActivity.class);
                    context.startActivity(i);

                } else {
                    Toast.makeText(context, "There is no seat available in this bus on" + "  " + Consatant.SLECTED_DATE, Toast.LENGTH_SHORT).show();

                }

            }
        });

        return convertView;
    }

    /**
     * Returns true as soon as one character is a digit, so "Stop 12" gives true at the '1'. Null
     * or empty input gives false.
     */
    public final boolean containsDigit(String boarding_point) {
        boolean containsDigit = false;

        if (boarding_point != null && !boarding_point.isEmpty()) {
            for (char c : boarding_point.toCharArray()) {
                // The assignment sits inside the condition: each character overwrites the flag,
                // and the break keeps the first true.
                if (containsDigit = Character.isDigit(c)) {
                    break;
                }
            }
        }
        return containsDigit;
    }

}

/*
 * Lists the user's booked trips for one tab, chosen by the upcoming, past and cancelled flags
 * passed in, and routes each row's buttons to other screens. getView fills a recycled row through
 * its holder, sets which action buttons show for that tab, and attaches listeners. Those listeners
 * start the cancel, rebook or review screens with the trip's PNR and details. Tapping a row that
 * is neither past nor cancelled opens a bottom dialog offering the ticket by SMS, by email or as a
 * details page, all keyed by the same PNR. Date text from the model is expected as day/month/year
 * with slashes and is reformatted for display.
 */
package com.ralmetra.bookbus.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmetra.bookbus.Model.MyTripModel;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.activities.BusRatingAndReviewActivity;
import com.ralmetra.bookbus.activities.CancelTicketScreen;
import com.ralmetra.bookbus.activities.PrintSmsTickets;
import com.ralmetra.bookbus.activities.TabActivity;
import com.ralmetra.bookbus.activities.TicketDetailsPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Adapter_mytrip extends BaseAdapter {

    ArrayList<MyTripModel> myList = new ArrayList<MyTripModel>();
    Context context;
    LayoutInflater inflater;
    /**
     * These flags fix the tab for the adapter's whole life; the holder reads them when a row is
     * first built and getView reads them on every bind.
     */
    boolean is_past, is_upcoming, isCancelled;
    /**
     * Holds only the most recently built dialog; its button listeners dismiss it through this
     * field.
     */
    Dialog ticket_dialog;
    /**
     * Set to the tapped position just before the cancel and review handlers read the model.
     */
    int pos = 0;
    /**
     * Static and written by every constructor, so all instances share the year of the latest one
     * built.
     */
    static int currentYear;

    public Adapter_mytrip(Context context, ArrayList<MyTripModel> myList, boolean is_upcoming, boolean is_past, boolean isCancelled) {

        this.myList = myList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.is_upcoming = is_upcoming;
        this.is_past = is_past;
        this.isCancelled = isCancelled;
        getCurrentYear();
    }

    /* *********************************
     * We use the holder pattern
     * It makes the view faster and avoid finding the component
     * **********************************/
    private class MyViewHolder {

        TextView bus_name, travel_place_name, journey_date, rating_txt, book_againg_txt, cancel_tickrt_txt,
                ticket_amt, boarding_point, seats, boarding_time, ticket_no, review_ticket_txt;

        public MyViewHolder(View item) {
            bus_name = (TextView) item.findViewById(R.id.busname);
            travel_place_name = (TextView) item.findViewById(R.id.travel_place_name);
            journey_date = (TextView) item.findViewById(R.id.jrny_date);
            rating_txt = (TextView) item.findViewById(R.id.rating_txt);
            book_againg_txt = (TextView) item.findViewById(R.id.book_again);
            cancel_tickrt_txt = (TextView) item.findViewById(R.id.cancel_ticket);
            review_ticket_txt = (TextView) item.findViewById(R.id.Review);
            // These starting visibilities apply only when a row is first inflated; getView then
            // resets the cancel and book again buttons on every bind.
            review_ticket_txt.setVisibility(View.INVISIBLE);
            if (is_past) {
                cancel_tickrt_txt.setVisibility(View.INVISIBLE);

            }

            if (!is_past && !is_upcoming) {
                cancel_tickrt_txt.setVisibility(View.INVISIBLE);
                review_ticket_txt.setVisibility(View.INVISIBLE);
            }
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mytrip_listview_item, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        MyTripModel currentListData = (MyTripModel) getItem(position);
        mViewHolder.bus_name.setText(currentListData.getBus_name());
        mViewHolder.travel_place_name.setText(currentListData.getTravel_from() + " - " + currentListData.getTravel_to());
        mViewHolder.journey_date.setText(formatDate(currentListData.getJourney_date()));
        // The rating is shown as the model's raw text over 5, so "0" reads "Rating : 0/5".
        mViewHolder.rating_txt.setText("Rating : " + currentListData.getIs_rated() + "/5");
        String is_rated = currentListData.getIs_rated();
        System.out.print("RATED" + is_rated);
        // The upcoming tab shows cancel and hides book again; every other tab does the reverse.
        // GONE frees the hidden button's space, while INVISIBLE keeps it.
        if (is_upcoming) {
            mViewHolder.cancel_tickrt_txt.setVisibility(View.VISIBLE);
            mViewHolder.book_againg_txt.setVisibility(View.GONE);

        } else {
            mViewHolder.cancel_tickrt_txt.setVisibility(View.GONE);
            mViewHolder.book_againg_txt.setVisibility(View.VISIBLE);
        }


        if (is_past) {

            // In the past tab an is_rated value of "0", in any case, shows the review button. The
            // value must not be null, since equalsIgnoreCase is called on it.
            if (currentListData.getIs_rated().equalsIgnoreCase("0")) {

                mViewHolder.review_ticket_txt.setVisibility(View.VISIBLE);
            } else {
                // recycled rows may still show the review button of a previous item
                mViewHolder.review_ticket_txt.setVisibility(View.INVISIBLE);
            }
        }

        mViewHolder.book_againg_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Book again opens TabActivity without extras, so the user starts a new search
                // rather than copying this trip.
                Intent i = new Intent(context, TabActivity.class);
                context.startActivity(i);
            }
        });
        mViewHolder.cancel_tickrt_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks is_upcoming again, so the handler does nothing in other tabs even if
                // the button were shown.
                if (is_upcoming) {
                    pos = position;
                    String pnr_number = myList.get(pos).getPnr_number();
                    Intent i = new Intent(context, CancelTicketScreen.class);
                    // The key here is lowercase "pnr_number", unlike the "Pnr_Number" key used by
                    // the dialog's screens, so each receiving screen must read the key its sender
                    // uses.
                    i.putExtra("pnr_number", pnr_number);
                    context.startActivity(i);

                }

            }
        });


        mViewHolder.review_ticket_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pos = position;
                String pnr_number = myList.get(pos).getPnr_number();
                String bus_id = myList.get(pos).getBus_id();
                // The journey date is passed as the model's raw text, not the formatted form shown
                // in the row.
                String journey_date = myList.get(pos).getJourney_date();
                Intent i = new Intent(context, BusRatingAndReviewActivity.class);
                i.putExtra("pnr_number", pnr_number);
                i.putExtra("bus_id", bus_id);
                i.putExtra("journey_date", journey_date);
                context.startActivity(i);

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rows in the past or cancelled tabs ignore taps; only a trip that is upcoming and
                // not cancelled opens the retrieval dialog.
                if (!is_past && !isCancelled) {
                    String pnr_number = myList.get(position).getPnr_number();
                    showTicketRetrievalDialog(pnr_number);
                }
            }
        });


        return convertView;
    }

    /**
     * Parses day/month/year with an English locale and returns the day, a spaced dash and the
     * short month name in the default locale. Any parse failure, including null input, is printed
     * and yields null.
     */
    public String formatDate(String inputTxt) {
        String formatedDate = null;
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date date = inputFormat.parse(inputTxt);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd - MMM");
            formatedDate = outputFormat.format(date);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return formatedDate;
    }

    /**
     * Same parsing as formatDate, but the output adds a comma and the short weekday name after the
     * day and month.
     */
    public String formatDateWithDay(String inputTxt) {
        String formatedDate = null;
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date date = inputFormat.parse(inputTxt);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, EEE");
            formatedDate = outputFormat.format(date);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return formatedDate;
    }

    public void getCurrentYear() {
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);

    }

    /**
     * Builds a non-cancelable dialog, so it closes only through its buttons. It sits at the
     * bottom, spans the full width, has a transparent background and uses the DialogAnimation
     * style. Any exception while building is printed and no dialog is shown.
     */
    public void showTicketRetrievalDialog(final String pnr_number) {
        try {
            ticket_dialog = new Dialog(context);
            ticket_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ticket_dialog.setCancelable(false);
            ticket_dialog.setContentView(R.layout.ticket_retrival_dialog);
            ticket_dialog.getWindow().setGravity(Gravity.BOTTOM);
            ticket_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ticket_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ticket_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            final Button from_camera_edit = (Button) ticket_dialog.findViewById(R.id.from_camera_edit);
            final Button from_gallery_edit = (Button) ticket_dialog.findViewById(R.id.from_gallery_edit);
            final Button cancel_edit_photo = (Button) ticket_dialog.findViewById(R.id.cancel_edit_photo);
            final Button view_ticket_details = (Button) ticket_dialog.findViewById(R.id.view_ticket_details);
            from_camera_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();

                    ticket_dialog.dismiss();
                    Intent i = new Intent(context, PrintSmsTickets.class);
                    i.putExtra("Pnr_Number", pnr_number);
                    // The camera button asks PrintSmsTickets for SMS delivery with by_sms; the
                    // gallery button below asks for email with by_email.
                    i.putExtra("by_sms", true);
                    context.startActivity(i);


                }
            });
            from_gallery_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ticket_dialog.dismiss();
                    Intent i = new Intent(context, PrintSmsTickets.class);
                    i.putExtra("Pnr_Number", pnr_number);
                    i.putExtra("by_email", true);
                    context.startActivity(i);
                }
            });



            view_ticket_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ticket_dialog.dismiss();
                    Intent i = new Intent(context, TicketDetailsPage.class);
                    i.putExtra("Pnr_Number", pnr_number);
                    context.startActivity(i);
                }
            });

            cancel_edit_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and starts no screen.
                    ticket_dialog.dismiss();
                }
            });

            ticket_dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

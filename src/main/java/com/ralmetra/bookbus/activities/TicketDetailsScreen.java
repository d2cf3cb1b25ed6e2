/*
 * Shows a list of ticket detail rows under a back icon and a done icon. onCreate inflates the
 * layout, hides the action bar, binds the views, sets the page font and status bar colour, and
 * then builds a TicketDetails adapter over the static ticketDetailsModelArray held by
 * CancelTicketScreen. Tapping the back icon closes the screen.
 */
package com.ralmetra.bookbus.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralmetra.bookbus.Adapter.TicketDetails;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.StatusBarUtils;

public class TicketDetailsScreen extends AppCompatActivity {

    ListView ticketDetailsLidt;
    TicketDetails td;
    ImageView backbtn,doneTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details_screen);
        hideActionBar();
        initView();
        //set font for this page.
        AboutUs.setFontForPage();


        StatusBarUtils.changeStatusBarColor(this);
        setAdapter();
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView(){

        backbtn = (ImageView) findViewById(R.id.back);
        ticketDetailsLidt = (ListView) findViewById(R.id.ticket_details_list);
        doneTxt = (ImageView) findViewById(R.id.done);

    }

    public void hideActionBar(){
        this.getSupportActionBar().hide();
    }

    public void setAdapter(){

        // The rows come from CancelTicketScreen's static array, so that screen must fill it before
        // this one opens. The done icon view is passed to the adapter along with the rows.
        td= new TicketDetails(TicketDetailsScreen.this,CancelTicketScreen.ticketDetailsModelArray,doneTxt);
        ticketDetailsLidt.setAdapter(td);
        td.notifyDataSetChanged();
    }
}

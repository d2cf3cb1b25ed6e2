/*
 * Hosts the main screen: a navigation drawer whose header shows the signed-in user's name and
 * photo, and a content frame holding the home fragment. Login state is the presence of the
 * Login_Status key in default shared preferences; it decides which drawer entries are listed and
 * what each tapped position does. Taps are shifted past the header, passed to selectItem and then
 * displayView, which swaps in HomeFragment or starts another activity. Static AppConstants flags
 * set elsewhere make onResume refresh the header, drawer or home content once, and a push message
 * read in onCreate can redirect position 0 to MyTrip.
 */
package com.ralmetra.bookbus.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.bookbus.Model.ModelNavigation;
import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.managers.DbHelper;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.ralmetra.bookbus.views.adapters.AdapterNavigation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mDrawerLabels;
    public static BaseActivity baseActivity;
    public String image_path;
    /**
     * Static so other classes can reach the toolbar and its title view; they point at the views of
     * the most recently created instance.
     */
    public static Toolbar toolbar;
    public static TextView toolbartitle;
    SharedPreferences prefs;
    TextView user_fullname;
    ImageView user_pofile_pic_imgview;
    /**
     * One entry list per login state; setNavigationDrawerItems fills the one matching the current
     * state and hands it to a new adapter.
     */
    List<ModelNavigation> dataList_beforelogin, dataList_afterlogin;
    AdapterNavigation adapter;
    private long lastBackPressTime = 0;
    DbHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        AboutUs.setFontForPage();

        dataList_afterlogin = new ArrayList<>();
        dataList_beforelogin = new ArrayList<>();

        // The activity's own action bar is hidden; the toolbar and title text view found below
        // show the title instead.
        getSupportActionBar().hide();

        //get push data if it was a push
        getBundleData();

        // change mStatusBarColor
        StatusBarUtils.changeStatusBarColor(BaseActivity.this);
        db = new DbHelper(this);
        // Both titles start as the activity title; mTitle later follows the selected item, while
        // mDrawerTitle is shown whenever the drawer is open.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLabels = getResources().getStringArray(R.array.nav_drawer_labels);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbartitle = (TextView) findViewById(R.id.titletool);

        // Add a new header to your list view
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list for its layout params but not attached; addHeaderView then
        // makes it non-selectable list position 0, and it is added before setNavigationDrawerItems
        // sets the adapter.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header, mDrawerList, false);
        mDrawerList.addHeaderView(header, null, false);


        user_fullname = (TextView) header.findViewById(R.id.tv_email);
        user_pofile_pic_imgview = (ImageView) header.findViewById(R.id.user_profile_img);

        // Login is detected by the key's presence alone, so any stored value counts as logged in;
        // logoutUser removes it by clearing all preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);

        if (prefs.contains("Login_Status")) {

            String Full_Name = prefs.getString("user_fullname", null);
            String profile_pic = prefs.getString("user_profile_img", null);

            if (!TextUtils.isEmpty(Full_Name)) {
                user_fullname.setText(Full_Name);
            }

            // A stored literal "null" string is treated like a missing photo URL, so Picasso is
            // not asked to load it.
            if (!TextUtils.isEmpty(profile_pic) && !profile_pic.equalsIgnoreCase("null")) {
                Picasso.with(BaseActivity.this).load(profile_pic).into(user_pofile_pic_imgview);
            }
            mDrawerLabels = getResources().getStringArray(R.array.nav_drawer_labels_after_login);
        }

        // After this line mDrawerLabels holds the after-login labels whatever the login state, and
        // selectItem indexes into it.
        mDrawerLabels = getResources().getStringArray(R.array.nav_drawer_labels_after_login);

        // Logged-in users go to their profile and the drawer is reopened; everyone else is sent to
        // the login screen.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.contains("Login_Status")) {
                    Intent intent = new Intent(BaseActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                    open();
                } else {
                    Intent intent = new Intent(BaseActivity.this, LoginScreen.class);
                    startActivity(intent);
                }
            }
        });
        setNavigationDrawerItems();

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        //ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {
            // Puts the selected item's title back once the drawer closes.
            public void onDrawerClosed(View view) {

                toolbartitle.setText(mTitle);
            }
            @Override
            public void onDrawerOpened(View drawerView) {

                // Name and photo are re-read on every open, so profile changes made on other
                // screens show without recreating this activity.
                toolbartitle.setText(mDrawerTitle);

                if (prefs.contains("Login_Status")) {

                    String Full_Name = prefs.getString("user_fullname", null);
                    String profile_pic = prefs.getString("user_profile_img", null);

                    if (!TextUtils.isEmpty(Full_Name)) {
                        user_fullname.setText(Full_Name);
                    }

                    if (!TextUtils.isEmpty(profile_pic) && !profile_pic.equalsIgnoreCase("null")) {
                        Picasso.with(BaseActivity.this).load(profile_pic).into(user_pofile_pic_imgview);
                    }
                }
            }
        };
        // Registering the toggle as the drawer listener drives the title callbacks above and the
        // toolbar icon; syncState matches that icon to the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Only a fresh start selects Home; after recreation the fragment manager restores the
        // previous content.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    /**
     * Opens the drawer from the left edge; the header click uses it after launching the profile
     * screen.
     */
    public void open() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is reset after it is handled, so its refresh runs once per setting. After a
        // login the labels and drawer entries are rebuilt with the after-login set.
        if (prefs.contains("Login_Status") && AppConstants.isDrawerUiUPdatedAfterLogin) {
            String Full_Name = prefs.getString("user_fullname", null);
            if (!TextUtils.isEmpty(Full_Name)) {
                user_fullname.setText(Full_Name);
            }
            String profile_pic = prefs.getString("user_profile_img", null);
            if (!TextUtils.isEmpty(profile_pic) && !profile_pic.equalsIgnoreCase("null")) {
                Picasso.with(BaseActivity.this).load(profile_pic).into(user_pofile_pic_imgview);
            }
            mDrawerLabels = getResources().getStringArray(R.array.nav_drawer_labels_after_login);
            setNavigationDrawerItems();
            AppConstants.isDrawerUiUPdatedAfterLogin = false;
        }
        // After a profile edit only the header is refreshed; the drawer entries stay as they are.
        if (prefs.contains("Login_Status") && AppConstants.isDrawerUiUPdatedAfterProfileEdit) {
            String Full_Name = prefs.getString("user_fullname", null);
            if (!TextUtils.isEmpty(Full_Name)) {
                user_fullname.setText(Full_Name);
            }

            String profile_pic = prefs.getString("user_profile_img", null);
            if (!TextUtils.isEmpty(profile_pic) && !profile_pic.equalsIgnoreCase("null")) {
                Picasso.with(BaseActivity.this).load(profile_pic).into(user_pofile_pic_imgview);
            }
            AppConstants.isDrawerUiUPdatedAfterProfileEdit = false;
        }

        // The flag is cleared before reloading, so one request from another screen causes exactly
        // one selectItem(0).
        if (AppConstants.HOME_NEED_TO_REFRESH) {
            AppConstants.HOME_NEED_TO_REFRESH = false;
            selectItem(0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(int position) {
        // update the main content by replacing fragments
        displayView(position);

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // position must be within mDrawerLabels, the after-login label array in both login states.
        setTitle(mDrawerLabels[position]);
        // Closing the drawer fires onDrawerClosed, which writes mTitle back into the toolbar
        // title.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept in mTitle so onDrawerClosed can restore it, and written to the toolbar text view
        // because the action bar is hidden.
        mTitle = title;
        toolbartitle.setText(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Only the Home entry produces a fragment; every other position starts an activity or logs out
     * and leaves the current content in place.
     */
    private void displayView(int position) {

        // update the main content by replacing fragments
        HomeFragment fragment = null;
        if (prefs.contains("Login_Status")) {

            // Logged-in positions follow the dataList_afterlogin order: 0 Home, 1 My Trips, 2
            // Cancel Ticket, 3 Print/SMS, 4 Write To Us, 5 About Us, 6 Contact Us, 7 Logout.
            switch (position) {
                case 0:
                    // A push message of PayMent, Upcoming_Trip, Cancel_TIcket or Bus_Cancellation,
                    // compared ignoring case, opens MyTrip instead of Home; null, empty or any
                    // other value loads HomeFragment. For example, MSG "upcoming_trip" starts
                    // MyTrip and leaves the content frame unchanged.
                    String push_status = AppConstants.GET_PUSH_NOTIFICATION_RECIEVER;
                    if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED") && push_status.equalsIgnoreCase("PayMent"))
                    {
                        startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    } else if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED") && push_status.equalsIgnoreCase("Upcoming_Trip")) {
                        startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    } else if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED") && push_status.equalsIgnoreCase("Cancel_TIcket")) {
                        startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    } else if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED") && push_status.equalsIgnoreCase("Bus_Cancellation")) {
                        startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    } else if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED") && push_status.equalsIgnoreCase("Bus_Cancellation")) {
                        startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    }
                    else {

                        fragment = new HomeFragment();
                        // selectItem then calls setTitle with mDrawerLabels[position], which
                        // replaces this value.
                        mTitle = "Business List";
                    }
                    break;
                case 1:
                    startActivity(new Intent(BaseActivity.this, MyTrip.class));
                    break;
                case 2:
                    startActivity(new Intent(BaseActivity.this, CancelTicketScreen.class));
                    break;
                case 3:
                    startActivity(new Intent(BaseActivity.this, PrintSmsTickets.class));
                    break;
                case 4:
                    startActivity(new Intent(BaseActivity.this, Write_to_us.class));
                    break;
                case 5:
                    startActivity(new Intent(BaseActivity.this, AboutUs.class));
                    break;
                case 6:
                    startActivity(new Intent(BaseActivity.this, ContactUs.class));
                    break;
                case 7:
                    logoutUser();
                    break;
                default:
                    break;
            }
        }
        else {

            // Logged-out positions follow the dataList_beforelogin order: 0 Home, 1 Cancel Ticket,
            // 2 Write To Us, 3 About Us, 4 Contact Us.
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    mTitle = "Business List";
                    break;
                case 1:
                    // Cancel Ticket needs a login, so it opens the login screen and sets
                    // AppConstants.isCancelTicketClicked for other code to read.
                    startActivity(new Intent(BaseActivity.this, LoginScreen.class));
                    AppConstants.isCancelTicketClicked = true;
                    break;
                case 2:
                    startActivity(new Intent(BaseActivity.this, Write_to_us.class));
                    break;
                case 3:
                    startActivity(new Intent(BaseActivity.this, AboutUs.class));
                    break;
                case 4:
                    startActivity(new Intent(BaseActivity.this, ContactUs.class));
                    break;
                default:
                    break;
            }
        }


        if (fragment != null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.content_frame, fragment);
            // commit is asynchronous; the replacement is applied on a later pass of the main
            // thread.
            trans.commit();

        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the device home screen instead of finishing, so this activity
        // stays in its task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }



    public void logoutUser() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
        SharedPreferences.Editor editor = settings.edit();
        // Clears every default preference, not just the login keys; this removes Login_Status, so
        // all later checks see a logged-out user.
        editor.clear();
        editor.commit();



        // Resets the shared city selections so the next session starts with placeholder labels.
        Consatant.city_satatus = "";
        Consatant.selected_from_city_name = "Enter City";
        Consatant.selected_to_city_name = "Enter City";
        // Finishes this screen and starts TabActivity in its place.
        BaseActivity.this.finish();
        Intent intent = new Intent(BaseActivity.this, TabActivity.class);
        startActivity(intent);
        Toast.makeText(BaseActivity.this, "Successfully Logged out", Toast.LENGTH_LONG).show();

    }



    public void changeStatusBarColor() {
        // setStatusBarColor exists from Lollipop on; the translucent flag is cleared and the
        // system-bar-background flag added so the colour actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = BaseActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(BaseActivity.this.getResources().getColor(R.color.splash_screen_bg));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.print("EXICIURTE");
    }



    public void setNavigationDrawerItems(){
        // Entry order must match the position cases in displayView. The after-login list is
        // cleared first because onResume calls this again after a login.
        if (prefs.contains("Login_Status")) {
            dataList_afterlogin.clear();
            dataList_afterlogin.add(new ModelNavigation("Home", R.drawable.home_icon));
            dataList_afterlogin.add(new ModelNavigation("My Trips", R.drawable.trip));
            dataList_afterlogin.add(new ModelNavigation("Cancel Ticket", R.drawable.cancel_ticket));
            dataList_afterlogin.add(new ModelNavigation("Print/SMS Ticket", R.drawable.print_ticket));
            dataList_afterlogin.add(new ModelNavigation("Write To Us", R.drawable.write_to_us));
            dataList_afterlogin.add(new ModelNavigation("About Us", R.drawable.about_us));
            dataList_afterlogin.add(new ModelNavigation("Contact Us", R.drawable.contact_us));
            dataList_afterlogin.add(new ModelNavigation("Logout", R.drawable.logout_user));

            // A new adapter is set on each call, replacing whatever list the drawer showed.
            adapter = new AdapterNavigation(this, R.layout.drawer_list_item, dataList_afterlogin);
            mDrawerList.setAdapter(adapter);
        } else
            {
            dataList_beforelogin.add(new ModelNavigation("Home", R.drawable.home_icon));
            dataList_beforelogin.add(new ModelNavigation("Cancel Ticket", R.drawable.cancel_ticket));
            dataList_beforelogin.add(new ModelNavigation("Write To Us", R.drawable.write_to_us));
            dataList_beforelogin.add(new ModelNavigation("About Us", R.drawable.about_us));
            dataList_beforelogin.add(new ModelNavigation("Contact Us", R.drawable.contact_us));
            adapter = new AdapterNavigation(this, R.layout.drawer_list_item, dataList_beforelogin);
            mDrawerList.setAdapter(adapter);
        }
    }

    //get bundle data if it was a push notification
    public void getBundleData() {

        // If Push notification comes
        Bundle extras = getIntent().getExtras();
        // Runs from onCreate before selectItem(0), so a notification's message is already in
        // AppConstants when displayView checks it for position 0.
        if (extras != null)
        {
            if (extras.containsKey("Notification_MyTrip")) {
                extras.getBoolean("Notification_MyTrip", false);
                // MSG may be absent, leaving null in AppConstants; displayView's isEmpty check
                // then falls through to Home.
                String push_status = extras.getString("MSG", null);

                // ok it is my push message
                AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = push_status;
                Log.d("Push", String.valueOf(AppConstants.GET_PUSH_NOTIFICATION_RECIEVER));
            }
        }
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Example: with the header at position 0, tapping the second entry arrives as position 2
         * and calls selectItem(1), which opens My Trips when logged in.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the drawer header takes list position 0
            selectItem(position - 1);
        }
    }
}

/*
 * Main tab host. onCreate saves this instance in the static tabActivity and copies a push message
 * from the intent extras into AppConstants.GET_PUSH_NOTIFICATION_RECIEVER. Trip related messages
 * open MyTrip, and all other cases show HomeFragment in frame_layout. The home and settings icons
 * replace the fragment and add it to the back stack, the profile icon starts UserProfileActivity,
 * and changeColor marks the tapped icon. Touches outside a focused EditText hide the keyboard, and
 * Back sends the user to the device home screen.
 */
package com.ralmetra.bookbus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.fragments.Fragment_Setting;
import com.ralmetra.bookbus.fragments.HomeFragment;
import com.ralmetra.bookbus.utils.AppConstants;

import java.util.ArrayList;

public class TabActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView home_img, coupon_img, profile_img, setting_img;
    /**
     * Points to the most recently created instance; onCreate sets it.
     */
    public static TabActivity tabActivity;

    ArrayList<Integer> arr_text_widget_id;
    ArrayList<Integer> arr_image_widget_id;
    /**
     * Records the tapped tab indices in order. initializeView creates a new list on each onCreate.
     */
    public static ArrayList<Integer> getcount;
    public static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        getSupportActionBar().hide();
        tabActivity = this;
        // Must run before the push check below, which reads the value this call stores. That
        // constant is static and is written only when the extra is present, so a value from an
        // earlier intent can remain.
        getBundleData();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        initializeView();
        initializeViewClick();

        // A trip related push notification opens My Trips instead of the home tab
        String push_status = AppConstants.GET_PUSH_NOTIFICATION_RECIEVER;
        if (!TextUtils.isEmpty(push_status) && !push_status.equalsIgnoreCase("PUSH_NOTIFICATION_NOT_RECIEVED")
                && (push_status.equalsIgnoreCase("PayMent") || push_status.equalsIgnoreCase("Upcoming_Trip")
                || push_status.equalsIgnoreCase("Cancel_TIcket") || push_status.equalsIgnoreCase("Bus_Cancellation")
                || push_status.equalsIgnoreCase("Bus_Cancellation"))) {
            // When MyTrip is started, no fragment is committed to frame_layout here.
            Intent intent = new Intent(this, MyTrip.class);
            startActivity(intent);
        } else {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_layout, HomeFragment.newInstance());
            ft.commit();
        }
    }


    private void initializeView() {
        home_img = (ImageView) findViewById(R.id.home_img);
        profile_img = (ImageView) findViewById(R.id.profile_img);
        setting_img = (ImageView) findViewById(R.id.setting_img);
        getcount = new ArrayList<Integer>();
    }

    private void initializeViewClick() {
        home_img.setOnClickListener(this);
        profile_img.setOnClickListener(this);
        setting_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment fr = null;
        switch (v.getId()) {
            case R.id.home_img:
                // Home records 0, profile 2 and settings 4.
                getcount.add(0);
                changeColor(R.id.home_img);
                fr = HomeFragment.newInstance();
                break;
            case R.id.profile_img:
                getcount.add(2);
                changeColor(R.id.profile_img);
                Intent intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_img:
                getcount.add(4);
                changeColor(R.id.setting_img);
                fr = Fragment_Setting.newInstance();
                break;
        }
        // Profile leaves fr null, so no transaction runs for it.
        if (fr != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_layout, fr);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void changeColor(int id) {
        if (id == R.id.home_img) {
            setting_img.setImageResource(R.mipmap.setting_tab_gray);
            profile_img.setImageResource(R.mipmap.profile_tab_gray);
            home_img.setImageResource(R.mipmap.home_tab_color);
        } else if (id == R.id.profile_img) {
            setting_img.setImageResource(R.mipmap.setting_tab_gray);
            profile_img.setImageResource(R.mipmap.profile_tab_color);
            home_img.setImageResource(R.mipmap.home_tab_gray);
        } else if (id == R.id.setting_img) {
            setting_img.setImageResource(R.mipmap.setting_tab_color);
            profile_img.setImageResource(R.mipmap.profile_tab_gray);
            home_img.setImageResource(R.mipmap.home_tab_gray);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Checks only on UP or MOVE while an EditText has focus, and skips classes from the
        // android.webkit package.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the view's parent coordinates. Example: left 20,
            // on screen at x 50, raw x 60 gives 60 + 20 - 50 = 30, which is inside when right is
            // above 30.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(this);
            }
        }
        // The event is always passed on, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(ev);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The decor view's window token lets the keyboard close whichever view has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("Notification_MyTrip")) {
                bundle.getBoolean("Notification_MyTrip", false);
                String push_status = bundle.getString("MSG", null);
                // Stores MSG in the shared constant that onCreate reads. It is null when the extra
                // is absent, which is logged as "null".
                Log.d("Push", String.valueOf(AppConstants.GET_PUSH_NOTIFICATION_RECIEVER = push_status));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen instead of calling super. This activity stays alive, and Back
        // never pops fragments added to the back stack in onClick.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }
}

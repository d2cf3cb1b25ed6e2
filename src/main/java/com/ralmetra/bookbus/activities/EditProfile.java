/*
 * Shows the edit-profile layout with the support action bar hidden and the shared status bar
 * colour applied, and attaches no listeners or data.
 */
package com.ralmetra.bookbus.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.utils.StatusBarUtils;

public class EditProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().hide();
        // Set status bar color
        StatusBarUtils.changeStatusBarColor(this);

    }
}

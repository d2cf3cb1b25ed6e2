package com.ralmetra.bookbus.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Registration screen, opened from LoginScreen. Its screen is still to be written.
 */
public class Signup extends AppCompatActivity {
}

// Stand-in for Firebase Analytics: the type only.
package com.google.firebase.analytics;

public class FirebaseAnalytics {
}

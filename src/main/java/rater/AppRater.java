package rater;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** The rate-this-app prompt of the main screen: the activity it opens from and the dialog shown. */
public class AppRater {
    public final Activity activity;
    public AlertDialog dialog;

    public AppRater(Activity activity) {
        this.activity = activity;
    }
}

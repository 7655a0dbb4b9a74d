/*
 * Runs one of two actions when a settings entry is tapped, picked by the mode fixed at
 * construction: the email helper gets the app name and data, or a channel web page whose path ends
 * with data opens.
 */
package app.listeners;

import androidx.preference.Preference;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.SettingsActivity;

import ads.ActivityUtils;

/** Settings entries: mode 0 writes feedback to the address in data, mode 1 opens the YouTube channel data. */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final String data;
    public final int mode;

    public PreferenceClickListener(SettingsActivity.SettingsFragment fragment, String data, int mode) {
        this.fragment = fragment;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any mode other than 0, not only 1, takes the channel branch.
        if (mode == 0) {
            ActivityUtils.sendEmail(fragment.requireActivity(), fragment.getString(R.string.app_name), null, data);
        } else {
            ActivityUtils.openUrl(fragment.requireActivity(), "https://www.youtube.com/channel/" + data);
        }
        // Returning true marks the click as handled.
        return true;
    }
}

/*
 * Shows the app themes as a single-choice dialog, with the stored theme's index among
 * theme_app_values checked. Picking a row writes that row's value under theme_app in the default
 * shared preferences and closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

import ads.AppPrefs;
import com.jalnenex.app.R;

/** The theme picker of the drawer: the chosen theme is stored under theme_app (the main screen then recreates). */
public class ThemeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] values = getResources().getStringArray(R.array.theme_app_values);
        // indexOf gives -1 when the stored theme is not among the values, and then no row starts
        // checked.
        int checked = Arrays.asList(values).indexOf(AppPrefs.getAppTheme(requireContext()));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_theme)
                .setSingleChoiceItems(R.array.theme_app_titles, checked, (dialog, which) -> {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                            .putString("theme_app", values[which]).apply();
                    dialog.dismiss();
                })
                .create();
    }
}

/*
 * Handles a row pick in the font-size dialog that BannerDetailActivity builds, where value is the
 * picked row index.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// Stores the picked entry font size; picking the current size again only cancels the dialog.
public final class FontSizeClickListener implements DialogInterface.OnClickListener {

    public final BannerDetailActivity activity;
    public final int selectedSize;

    @Override
    public final void onClick(DialogInterface dialog, int value) {
						// With selectedSize 2, picking row 2 cancels, while picking row 3 stores
						// "3" and dismisses.
						if (selectedSize == value) {
							dialog.cancel();
						} else {
							SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(activity);
							// Stored as a string because it is read back with parseInt.
							prefs.edit().putString("entry_detail_font_size", String.valueOf(value)).apply();
							dialog.dismiss();
						}
    }

    public FontSizeClickListener(BannerDetailActivity activity, int selectedSize) {
        this.activity = activity;
        this.selectedSize = selectedSize;
    }
}

/*
 * A dialog fragment that shows either the privacy policy or the YouTube terms, chosen by a flag
 * stored in its arguments. Creating it through newInstance is required, because onCreateDialog
 * reads the flag with requireArguments.
 */
package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalnenex.app.R;

/** The legal documents dialog: the app's privacy policy (settings) or the YouTube terms (YouTube search). */
public class LegalDocsFragment extends DialogFragment {

    public static LegalDocsFragment newInstance(boolean isPrivacy) {
        Bundle args = new Bundle();
        // The flag is kept in the arguments so the choice survives the fragment being recreated.
        args.putBoolean("is_privacy", isPrivacy);
        LegalDocsFragment fragment = new LegalDocsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean privacy = requireArguments().getBoolean("is_privacy");
        // The OK button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(privacy ? R.string.legal_privacy_title : R.string.youtube_terms)
                .setMessage(privacy ? R.string.legal_privacy_message : R.string.legal_youtube_terms_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

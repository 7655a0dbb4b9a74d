/*
 * A share sheet. newInstance nests the caller's share bundle in the fragment arguments, and
 * onCreateView reads it back. Each button is wired to a listener class with its own kind number.
 * shareTo builds and starts the intent for one target from the bundle's title and link.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalnenex.app.R;

import ads.ActivityUtils;
import ads.AppConfigs;
import app.listeners.ClickDispatcher;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.AdButtonClickListener;
import app.ui.listeners.OptionClickListener;
import share.ShareTarget;

/**
 * Share dialog for a bundle made by ActivityUtils.createShareBundle; each button shares to one
 * target. "show_report_button" false hides the report button.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and null until the view has been created.
     */
    public Bundle shareData;

    public static ShareDialogFragment newInstance(Bundle shareData) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putBundle("share_data", shareData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made without newInstance has no arguments, and requireArguments throws.
        shareData = requireArguments().getBundle("share_data");
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        view.findViewById(R.id.share_facebook).setOnClickListener(new AdButtonClickListener(this, 1));
        view.findViewById(R.id.share_twitter).setOnClickListener(new ClickDispatcher(this, 2));
        view.findViewById(R.id.share_message).setOnClickListener(new ActionClickListener(this, 3));
        View report = view.findViewById(R.id.share_report);
        report.setOnClickListener(new OptionClickListener(this, 3));
        // A bundle without the key keeps the button visible.
        report.setVisibility(shareData.getBoolean("show_report_button", true) ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Sends the title and link to the target; an app that isn't there gives the system's choice. */
    public void shareTo(Context context, Bundle data, ShareTarget target) {
        // A missing title or b_url becomes an empty string, so with neither present the text is
        // just a newline.
        String text = data.getString("title", "") + "\n" + data.getString("b_url", "");
        Intent intent;
        if (target == ShareTarget.REPORT) {
            // The report goes out as an email to the configured contact address, with the report
            // string as its subject.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfigs.getContactEmail()))
                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_report)).putExtra(Intent.EXTRA_TEXT, text);
        } else if (target == ShareTarget.MESSAGE) {
            // smsto with no number opens a messaging app with only the body filled in.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            // The app is targeted directly only when the target names a package and that package
            // is installed; otherwise the system chooser is shown.
            if (target.packageName != null && ActivityUtils.isPackageInstalled(context, target.packageName)) {
                intent.setPackage(target.packageName);
            } else {
                intent = Intent.createChooser(intent, context.getString(R.string.share));
            }
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can take the intent, nothing is started.
        if (ActivityUtils.canHandleIntent(context, intent)) context.startActivity(intent);
    }
}

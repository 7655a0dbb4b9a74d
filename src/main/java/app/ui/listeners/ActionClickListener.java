/*
 * Routes a click to one screen action chosen by kind, casting target to the type that case
 * expects, so a mismatched pair passed to the constructor makes onClick throw ClassCastException.
 * Kind 1 and any value outside 2 to 6 do nothing.
 */
package app.ui.listeners;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.ads.rewarded.BaseAdFragment;
import app.rallanor.ArticleFragment;
import share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import app.ui.muv.IxraRenSearchFragment;

import com.jalnenex.app.ui.activities.NoneActivity;
import android.text.Editable;

public final class ActionClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 2 -> ((NoneActivity) target).onBackPressed();
            case 3 -> {
                ShareDialogFragment f = (ShareDialogFragment) target;
                // The local target declared here shadows the field for the rest of this case.
                // getDialog() can be null when the fragment is not shown as a dialog, so the
                // dismiss is guarded.
                var target = ShareTarget.valueOf(ShareTarget.MESSAGE.name());
                f.shareTo(f.requireActivity(), f.shareData, target);
                if (f.getDialog() != null) f.getDialog().dismiss();
            }
            case 4 -> {
                NestedScrollView scrollView = ((BaseAdFragment) target).scrollView;
                scrollView.smoothScrollTo(0, 0);
            }
            case 5 -> ((ArticleFragment) target).refreshPosts();
            case 6 -> ((IxraRenSearchFragment) target).updateSearchView(true);
            default -> {
            }
        }
    }
}

package app.ui.listeners;

import android.text.Editable;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.ads.rewarded.BaseAdFragment;
import app.rallanor.ArticleFragment;
import app.share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import app.ui.muv.IxraRenSearchFragment;

import com.jalnenex.app.ui.activities.NoneActivity;

/**
 * The kind chooses both the action and the type the target is cast to. The constructor does not
 * check that the two match.
 */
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
            case 0 -> androidx.media3.ui.c_2.a((androidx.media3.ui.c_2) target);
            case 1 -> ViewClickHandler.handleClick((ViewClickHandler) target, v);
            case 2 -> ((NoneActivity) target).onBackPressed();
            case 3 -> {
                ShareDialogFragment f = (ShareDialogFragment) target;
                // valueOf on the constant's own name yields MESSAGE itself.
                var target = ShareTarget.valueOf(ShareTarget.MESSAGE.name());
                f.share(f.c0(), f.shareData, target);
                if (f.j0 != null) f.j0.dismiss();
            }
            case 4 -> {
                NestedScrollView scrollView = ((BaseAdFragment) target).scrollView;
                // The deltas are the negated current offsets, for example (0, -640) when scrolled
                // to y 640.
                scrollView.t(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY(), false);
            }
            case 5 -> ((ArticleFragment) target).onButtonClick();
            case 6 -> ((IxraRenSearchFragment) target).updateSearchView(true);
            default -> {
                // Nothing happens while i is null. Otherwise any text is cleared before q() runs.
                if (((tb.e_2) target).i == null) return;
                Editable editable = ((tb.e_2) target).i.getText();
                if (editable != null) editable.clear();
                ((tb.e_2) target).q();
            }
        }
    }
}

package app.listeners;

import android.view.View;

import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;

import app.ads.RelatedPostsFragment;
import app.rallanor.MubPostSearchFragment2;
import app.rallanor.SavePostFragment;

/**
 * Click picked by kind: 1 and 2 open the save sheet of the MAV and MUB player's post (its favourite
 * button); 5 repeats the MUB search.
 */
public final class ClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1 -> {
                MavPlayerExoActivity a = (MavPlayerExoActivity) target;
                RelatedPostsFragment.newInstance(a.extras).show(a.getSupportFragmentManager(), "mav_save_post");
            }
            case 2 -> {
                MubPlayerExoActivity a = (MubPlayerExoActivity) target;
                SavePostFragment.newInstance(a.extras).show(a.getSupportFragmentManager(), "mub_save_post");
            }
            default -> {
                MubPostSearchFragment2 f = (MubPostSearchFragment2) target;
                MubPostSearchFragment2.search(f, f.getSearchQuery());
            }
        }
    }
}

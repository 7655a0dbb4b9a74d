/*
 * Popup-menu listener that switches a PlayerActivity to another quality entry. The clicked item's
 * id is used as an index into qualityItems, and that entry becomes the only media item. The player
 * is then released and prepared again.
 */
package app.player;

import android.content.Context;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final PlayerActivity host;

    public final int itemId;

    public final Context context;

    public MenuItemClickListener(PlayerActivity host, int itemId, Context context) {
        this.host = host;
        this.itemId = itemId;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int index = item.getItemId();
        // Picking the current entry (itemId) or an id at or past the end of the list leaves
        // playback untouched and reports the click as unhandled.
        if (index == itemId || index >= host.qualityItems.size()) {
            return false;
        }
        host.mediaItems = new ArrayList<>(Collections.singletonList(host.qualityItems.get(index)));
        host.releasePlayer();
        host.preparePlayer();
        host.updateControlVisibility();
        return true;
    }

}

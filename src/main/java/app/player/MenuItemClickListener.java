package app.player;

import android.content.Context;

import androidx.appcompat.widget.h1_2;

/**
 * Stores the host, the menu item id and a context for one menu item.
 */
public final class MenuItemClickListener implements h1_2.a_2 {
    public final PlayerActivity host;

    public final int itemId;

    public final Context context;

    public MenuItemClickListener(PlayerActivity host, int itemId, Context context) {
        this.host = host;
        this.itemId = itemId;
        this.context = context;
    }

}

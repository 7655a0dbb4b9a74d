/*
 * Orders Server objects by ascending position, treating a null server as position 0. The owner
 * takes part only through a null check, which throws if it is null.
 */
package app.player;

import com.jalnenex.app.model.streaming.Server;

import java.util.Comparator;

public final class ServerPositionComparator
implements Comparator {
    public final BaseActivity owner;

    public ServerPositionComparator(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Server left = (Server)obj;
        Server right = (Server)obj2;
        this.owner.getClass();
        int p1 = left != null ? left.position : 0;
        int p2 = right != null ? right.position : 0;
        // Positions 2 and 5 give -3, so the server at 2 sorts first; equal positions give 0.
        return p1 - p2;
    }
}

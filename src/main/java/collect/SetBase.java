/*
 * Abstract set whose final size() forwards to count(), which subclasses must supply.
 */
package collect;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SetBase<E> extends AbstractSet<E> implements Set<E> {
    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}

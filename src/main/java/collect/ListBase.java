package collect;

import java.util.AbstractList;
import java.util.List;

/**
 * size() is final and always forwards to count(); subclasses supply count() and removeAt().
 */
public abstract class ListBase<E> extends AbstractList<E> implements List<E> {

    public abstract E removeAt(int position);

    @Override
    public final E remove(int location) {
        return removeAt(location);
    }

    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}

/*
 * Adapts a Java Iterable to a Kotlin Sequence; every iterator() call asks the wrapped Iterable for
 * a new iterator.
 */
package collect;

import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class IterableWrapper implements Sequence<Object> {
    public final Iterable iterable;

    public IterableWrapper(Iterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator<Object> iterator() {
        return iterable.iterator();
    }
}

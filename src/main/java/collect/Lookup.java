/*
 * Extends Map with unwrap(), which returns an Object whose meaning is left to implementations.
 */
package collect;

import java.util.Map;

/** Lookup table */
public interface Lookup<K, V> extends Map<K, V> {
    Object unwrap();
}

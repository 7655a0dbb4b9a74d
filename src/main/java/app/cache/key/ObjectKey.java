package app.cache.key;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * Key wrapping an arbitrary object; the digest, equality and hash code all come from that object.
 *
 * @see #equals(Object)
 * @see #hashCode()
 */
public final class ObjectKey implements Key {
    public final Object obj;

    public ObjectKey(Object object) {
        Preconditions.checkNotNull(object);
        this.obj = object;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        // Only the object's toString text reaches the digest, so two objects that print alike
        // digest alike even when equals tells them apart.
        String uri = obj.toString();
        digest.update(uri.getBytes(CHARSET));
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey objectKey = (ObjectKey) o;
            // Equality and hashCode both delegate to the wrapped object, keeping them consistent
            // with each other.
            return obj.equals(objectKey.obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + obj + '}';
    }
}

package app.cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Key that adds nothing to the digest.
 */
public final class EmptySignature implements Key {
    /**
     * Shared instance; the class holds no state, so any instance feeds the digest nothing and
     * prints the same text.
     */
    public static final EmptySignature instance = new EmptySignature();

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        // Do nothing.
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}

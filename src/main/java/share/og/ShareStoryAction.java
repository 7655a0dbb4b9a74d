/*
 * Single enum constant that reports a fixed version number and the SHARE_STORY platform action
 * string.
 */
package share.og;

public enum ShareStoryAction implements com.facebook.internal.f_2 {
    SHARE_STORY_ASSET;

    public final int version = 20170417;

    @Override
    public final int a() {
        return version;
    }

    @Override
    public final String b() {
        return "com.facebook.platform.action.request.SHARE_STORY";
    }
}

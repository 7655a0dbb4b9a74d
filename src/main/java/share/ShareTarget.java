package share;

/** Where a share goes; packageName is the app that takes it (null: the system's choice). */
public enum ShareTarget {
    ANDROID(null),
    WHATSAPP("com.whatsapp"),
    FACEBOOK("com.facebook.katana"),
    TELEGRAM("org.telegram.messenger"),
    TWITTER("com.twitter.android"),
    MESSAGE(null),
    REPORT(null);

    public final String packageName;

    ShareTarget(String packageName) {
        this.packageName = packageName;
    }
}

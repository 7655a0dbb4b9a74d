/*
 * Runs each check on static build properties or fixed file paths and keeps no state.
 * isDeviceAllowed passes only a Play install on a device that looks neither emulated nor rooted.
 * isEnvironmentFlagged and isRuntimeFlagged just return the emulator and root checks.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Device checks behind the block screen: install source, emulator and root, by their plainest signals. */
public final class DeviceSecurityChecks {
    /**
     * If any one of these files exists, the device counts as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    private DeviceSecurityChecks() {
    }

    /** True when Google Play installed this app. */
    public static boolean isPlayStoreInstall(Context context) {
        String installer;
        try {
            // getInstallSourceInfo exists from Android 11 (R); older versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName())
                        .getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
        } catch (Exception e) {
            // A failed lookup counts as not a Play install.
            return false;
        }
        // A null installer, as for a sideloaded app, fails this check.
        return "com.android.vending".equals(installer);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }

    public static boolean isRooted() {
        // A build signed with test keys counts as rooted without checking any files.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isDeviceAllowed(Context context) {
        return isPlayStoreInstall(context) && !isEmulator() && !isRooted();
    }

    public static boolean isEnvironmentFlagged() {
        return isEmulator();
    }

    public static boolean isRuntimeFlagged() {
        return isRooted();
    }
}

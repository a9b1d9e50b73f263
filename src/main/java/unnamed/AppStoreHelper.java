/*
 * Compares the installer package name that the package manager reports for this app with Amazon's
 * store; calling equals on the constant makes a null installer give false instead of throwing.
 */
package unnamed;

import android.content.Context;

/** Which store installed the app. */
public class AppStoreHelper {

    /** True when Amazon's app store installed this app. */
    public static boolean isAmazonStore(Context context) {
        return "com.amazon.venezia".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}

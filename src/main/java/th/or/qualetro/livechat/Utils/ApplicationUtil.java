package th.or.qualetro.livechat.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

import th.or.qualetro.livechat.LiveChatApplication;

/**
 * Facts about the installed app, read from the package manager.
 */
public class ApplicationUtil {

    /**
     * The version name of the manifest, e.g. "1.0".
     */
    public static String getApplicationVersion() {
        Context context = LiveChatApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Not reached: the app's own package is always installed.
            return "";
        }
    }
}

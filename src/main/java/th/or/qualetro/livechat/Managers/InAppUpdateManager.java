/*
 * Asks the Play update service whether a newer build exists. When an immediate update is allowed,
 * or one is already in progress, it starts the immediate update flow on the given Activity. The
 * single instance is built eagerly with the application Context and keeps the last update info
 * fetched for the flow to use.
 */
package th.or.qualetro.livechat.Managers;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import th.or.qualetro.livechat.LiveChatApplication;

import timber.log.Timber;

public class InAppUpdateManager {
    private static final InAppUpdateManager ourInstance = new InAppUpdateManager();
    /**
     * Passed to startUpdateFlowForResult, so the outcome of the update flow comes back to the
     * Activity's onActivityResult under this code.
     */
    public static final int REQUEST_UPDATE_APP_CODE = 987;

    public static InAppUpdateManager getInstance() {
        return ourInstance;
    }

    private final AppUpdateManager appUpdateManager;
    private AppUpdateInfo mAppUpdateInfo;

    private InAppUpdateManager() {
        appUpdateManager = AppUpdateManagerFactory.create(LiveChatApplication.getContext());
    }

    public void getAppUpdateInfo(Activity activity) {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            mAppUpdateInfo = appUpdateInfo;
            // The flow starts in one of two cases: a new version exists and may be installed as an
            // immediate update, or an immediate update started earlier is still running and its
            // flow is resumed.
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                startImmediateUpdate(activity);
            }
        });
    }

    private void startImmediateUpdate(Activity activity) {
        // This is only set inside the success listener, so before any successful lookup this
        // method does nothing.
        if (mAppUpdateInfo != null) {
            try {
                appUpdateManager.startUpdateFlowForResult(mAppUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        REQUEST_UPDATE_APP_CODE);
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e);
            }
        }
    }
}

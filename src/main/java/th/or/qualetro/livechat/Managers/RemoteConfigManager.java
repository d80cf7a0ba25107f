/*
 * Reads two values from Firebase Remote Config, a force update flag and a register domain. Until a
 * fetch is activated, both come from defaults in an XML resource. The single instance sets a one
 * hour minimum fetch interval on creation. fetchIsForceDownload fetches, activates and reports the
 * flag, while fetch refreshes the values without telling anyone.
 */
package th.or.qualetro.livechat.Managers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import th.or.qualetro.livechat.R;

public class RemoteConfigManager {

    private static final String IS_FORCE_UPDATE_KEY = "is_force_update";
    private static final String REGISTER_DOMAIN_KEY = "register_domain";

    public interface FetchIsForceDownloadListener {
        void onSuccess(boolean isForceUpdate);
    }

    private static final RemoteConfigManager ourInstance = new RemoteConfigManager();
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static RemoteConfigManager getInstance() {
        return ourInstance;
    }

    private RemoteConfigManager() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void fetchIsForceDownload(FetchIsForceDownloadListener listener) {

        // Passed to fetch as the cache expiration in seconds, which matches the minimum interval.
        long cacheExpiration = 3600;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    // The listener is called only when the fetch succeeds, once the fetched values
                    // are active. On failure the caller hears nothing.
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activate()
                                .addOnCompleteListener(activated -> listener.onSuccess(isForceUpdate()));
                    }
                });
    }

    public void fetch() {
        long cacheExpiration = 3600;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Runs a second fetch and then activates; the outcome of this task is not
                        // observed.
                        mFirebaseRemoteConfig.fetchAndActivate();
                    }
                });
    }

    public boolean isForceUpdate() {
        // Returns the active value, or the XML default before any activation.
        return mFirebaseRemoteConfig.getBoolean(IS_FORCE_UPDATE_KEY);
    }

    public String getRegisterDomain() {
        return mFirebaseRemoteConfig.getString(REGISTER_DOMAIN_KEY);
    }

}

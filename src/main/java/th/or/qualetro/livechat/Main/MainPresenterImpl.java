/*
 * Does the main screen's background work: it builds the tab adapter and redecorates the tabs when
 * the adapter changes, feeds location into a shared UserLocationManager once permission is
 * granted, and refreshes the stored user from the API. mUser starts as the user loaded from
 * preferences and is replaced by the API response. Its remote image paths are then downloaded,
 * rewritten to local file names and saved after each download result. onDestroy detaches the
 * location listener that requestLocationUpdate registered.
 */
package th.or.qualetro.livechat.Main;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Managers.UserLocationManager;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.Utils.NotificationUtil;

public class MainPresenterImpl implements MainPresenter {
    private String TAG = getClass().getSimpleName();
    private MainView mView;
    /**
     * Kept so onDestroy can remove the same listener instance. It stays null until
     * requestLocationUpdate runs.
     */
    private UserLocationManager.Listener userLocationManagerListener;
    /**
     * downloadImage reads this field. getPersonalizeDataFromApi sets it from preferences right
     * away, before the API call returns.
     */
    private User mUser;

    MainPresenterImpl(MainView view) {
        mView = view;
    }

    @Override
    public void initViewPager(FragmentManager fragmentManager) {
        MainActivityFragmentAdapter adapter = new MainActivityFragmentAdapter(mView.getContext(), fragmentManager);
        adapter.setMainActivityAdapterListener(new MainActivityFragmentAdapter.MainActivityAdapterListener() {
            @Override
            public void onNotifyDataSetChanged() {
                // Any change in the adapter's data makes the view rebuild the custom tab views.
                mView.initTabTextAndIcon();
            }
        });
        mView.setMainPagerAdapter(adapter);
    }

    @Override
    public void requestLocationUpdate() {
        // Each call builds a new listener and overwrites the field. Each location received is
        // stored in the UserLocationManager singleton.
        userLocationManagerListener = new UserLocationManager.Listener() {
            @Override
            public void onLocationUpdate(LocationImpl location) {
                UserLocationManager.getInstance(mView.getContext()).setLocation(location);
            }
        };
        // Updates are requested only from onGrant. MainActivity calls this method again when the
        // location permission result is a grant.
        new PermissionManager(mView.getContext()).checkIsAccessLocationGrant(new PermissionManager.Listener() {
            @Override
            public void onGrant() {
                UserLocationManager.getInstance(mView.getContext()).requestLocationUpdates(userLocationManagerListener);
            }
        });
    }

    @Override
    public void getPersonalizeDataFromApi() {
        mUser = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        new ApiClient().getPersonalize(mUser, new Api.GetPersonalizeListener() {
            @Override
            public void onSuccess(User user) {
                // The server's user replaces the local one and is saved before any download.
                // Images are fetched only when storage permission is granted.
                mUser = user;
                MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(mUser);
                new PermissionManager(mView.getContext()).checkIsWriteExternalStorageGrant(new PermissionManager.Listener() {
                    @Override
                    public void onGrant() {
                        downloadImage();
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void downloadImage() {
        final Api api = new ApiClient();
        // Only paths starting with "http" are downloaded. Success replaces the path with the local
        // file name and failure clears it, so a later call skips it either way.
        if (mUser.getProfileImagePath().startsWith("http")) {
            api.download(mUser.getProfileImagePath(), new Api.DownloadListener() {
                @Override
                public void onSuccess(String fileName) {
                    mUser.setProfileImagePath(fileName);
                    MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(mUser);
                }

                @Override
                public void onFail() {
                    mUser.setProfileImagePath("");
                    MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(mUser);
                }
            });
        }

        final ArrayList<PersonalizeLocation> locations = mUser.getLocations();
        // Each location with a remote image downloads on its own. Each callback writes its result
        // at its own index and saves the whole user.
        for (int i = 0; i < locations.size(); i++) {
            final PersonalizeLocation location = locations.get(i);
            if (location.getImagePath().startsWith("http")) {
                // The anonymous listener needs an effectively final copy of the loop index.
                final int finalI = i;
                api.download(location.getImagePath(), new Api.DownloadListener() {
                    @Override
                    public void onSuccess(String fileName) {
                        location.setImagePath(fileName);
                        locations.set(finalI, location);
                        mUser.setLocations(locations);
                        MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(mUser);
                    }

                    @Override
                    public void onFail() {
                        location.setImagePath("");
                        locations.set(finalI, location);
                        mUser.setLocations(locations);
                        MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(mUser);
                    }
                });
            }
        }
    }

    @Override
    public void subscribeNotification() {
        NotificationUtil.subscribeNotification(mView.getContext());
        // The general subscription runs on every call. The PR topic follows the stored preference,
        // so it is subscribed or unsubscribed each time.
        if (MyPreferenceManager.getInstance(mView.getContext()).isSubscribePrNotification()) {
            NotificationUtil.subscribeTopicPR(mView.getContext());
        } else {
            NotificationUtil.unSubscribeTopicPR(mView.getContext());
        }
    }

    @Override
    public void onDestroy() {
        // The field is null if requestLocationUpdate never ran, and then there is nothing to
        // remove.
        if (userLocationManagerListener != null) {
            UserLocationManager.getInstance(mView.getContext()).removeListener(userLocationManagerListener);
        }
    }
}

/*
 * Actions the main screen delegates: pager setup, location tracking, profile refresh, image
 * download, notification topics, cleanup.
 */
package th.or.qualetro.livechat.Main;

import androidx.fragment.app.FragmentManager;

interface MainPresenter {
    void initViewPager(FragmentManager fragmentManager);

    void requestLocationUpdate();

    void getPersonalizeDataFromApi();

    void downloadImage();

    void subscribeNotification();

    void onDestroy();
}

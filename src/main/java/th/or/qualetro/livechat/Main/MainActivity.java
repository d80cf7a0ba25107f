/*
 * Hosts the tabbed home screen for a logged-in user and otherwise redirects to login, passing
 * along the launching intent's extras. For a logged-in user it asks the presenter to build the
 * pager adapter, which comes back through setMainPagerAdapter. It then starts location updates,
 * profile refresh and notification subscriptions, checks permissions and asks for overlay access.
 * Permission results lead back into the presenter, and a back press on a contact tab goes to that
 * fragment. The remote-config fetch and the in-app update check run whether or not anyone is
 * logged in.
 */
package th.or.qualetro.livechat.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.ContactDetail.ContactFragment;
import th.or.qualetro.livechat.Login.LoginActivity;
import th.or.qualetro.livechat.Managers.InAppUpdateManager;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Managers.RemoteConfigManager;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;

public class MainActivity extends BaseActivity implements MainView {
    private MainPresenter presenter;
    private ViewPager mainPager;
    private TabLayout tabLayout;
    private MainActivityFragmentAdapter mainActivityFragmentAdapter;
    private AlertDialog requestOverlayDialog;
    /**
     * setMainPagerAdapter reads this flag to choose the opening tab, so it must be set before
     * initViewPager runs.
     */
    private boolean isFromMissCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        presenter = new MainPresenterImpl(this);
        RemoteConfigManager.getInstance().fetch();

        // When no login is stored, the intent extras are copied so flags such as
        // isLoginAnotherDevice reach LoginActivity. finish() then removes this activity, whose
        // pager was never set up.
        if (!MyPreferenceManager.getInstance(this).isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        } else {
            mainPager = findViewById(R.id.pager);
            tabLayout = findViewById(R.id.tabs);
            if (getIntent().getExtras() != null) {
                // The flag is read before initViewPager below, because the adapter callback uses
                // it right away.
                isFromMissCall = getIntent().getBooleanExtra("isFromMissCall", false);
            }
            // Building the pager comes first. The location, profile and notification steps after
            // it do not depend on the views.
            presenter.initViewPager(getSupportFragmentManager());
            presenter.requestLocationUpdate();
            presenter.getPersonalizeDataFromApi();
            presenter.subscribeNotification();

            new PermissionManager(this).checkAllWantedPermissionGrant();
            showRequestOverlayDialog();
        }

        // Runs on both branches, including right after a redirect to login.
        InAppUpdateManager.getInstance().getAppUpdateInfo(this);
    }

    /**
     * Behaves like the login screen's overlay prompt and uses the platform AlertDialog. A
     * non-cancelable dialog opens the overlay settings for this package.
     */
    private void showRequestOverlayDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (requestOverlayDialog != null && requestOverlayDialog.isShowing()) {
                    requestOverlayDialog.dismiss();
                }
                AlertDialog.Builder builder = new
                        AlertDialog.Builder(this);
                builder.setTitle(R.string.request_permission);
                builder.setMessage(String.format(getString(R.string.request_overlay_permission_message), getString(R.string.app_name)));
                builder.setPositiveButton(R.string.allow, (dialog, which) -> {
                    dialog.dismiss();

                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent, 0);
                });
                builder.setCancelable(false);
                requestOverlayDialog = builder.create();
                requestOverlayDialog.show();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void initTabTextAndIcon() {
        // getTabAt returns null for an index with no tab, so those are skipped. The presenter
        // calls this again whenever the adapter reports a data change.
        for (int i = 0; i < mainActivityFragmentAdapter.getCount(); i++) {
            if (tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(mainActivityFragmentAdapter.getView(i));
            }
        }
    }

    @Override
    public void setMainPagerAdapter(FragmentPagerAdapter adapter) {
        // The presenter passes a MainActivityFragmentAdapter. Any other FragmentPagerAdapter would
        // fail this cast.
        mainActivityFragmentAdapter = (MainActivityFragmentAdapter) adapter;
        mainPager.setAdapter(mainActivityFragmentAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after it.
        tabLayout.setupWithViewPager(mainPager);
        initTabTextAndIcon();
        // A launch from a missed call opens the history tab, and any other launch opens the
        // adapter's start tab.
        mainPager.setCurrentItem(isFromMissCall ? mainActivityFragmentAdapter.getHistoryItemIndex() : mainActivityFragmentAdapter.getStartItem());
        // The listener is added after setCurrentItem, so that first page is not logged here and
        // only later page changes are.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs a screen view named after the selected fragment's class, for example
                // "ContactFragment".
                AnalyticsUtil.getInstance().viewScreen(mainActivityFragmentAdapter.getItem(position).getClass().getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter detach its location listener from the shared UserLocationManager.
        presenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. A location grant restarts location updates, and
        // a storage grant starts the image download.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PermissionManager.REQUEST_PERMISSION_LOCATION_CODE) {
                presenter.requestLocationUpdate();
            } else if (requestCode == PermissionManager.REQUEST_PERMISSION_STORAGE_CODE) {
                presenter.downloadImage();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Rebuilds the tag that FragmentPagerAdapter gives its fragments, "android:switcher:<pager
        // id>:<item id>", with the current position used as the item id.
        String name = "android:switcher:" + R.id.pager + ":" + mainPager.getCurrentItem();
        Fragment fragment = fm.findFragmentByTag(name);
        // A ContactFragment on the current tab handles the back press itself, and the activity's
        // default back is skipped.
        if (fragment != null && fragment.getClass().isAssignableFrom(ContactFragment.class)) {
            ((ContactFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

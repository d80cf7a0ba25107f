/*
 * What the main presenter needs from its screen: a context and pager updates.
 */
package th.or.qualetro.livechat.Main;

import android.content.Context;

import androidx.fragment.app.FragmentPagerAdapter;

interface MainView {
    Context getContext();
    void initTabTextAndIcon();

    void setMainPagerAdapter(FragmentPagerAdapter adapter);
}

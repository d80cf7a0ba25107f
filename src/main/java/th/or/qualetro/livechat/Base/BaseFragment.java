/*
 * Reports a screen view, named after the concrete fragment's simple class name, each time a
 * fragment built on this base is created.
 */
package th.or.qualetro.livechat.Base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.Utils.AnalyticsUtil;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtil.getInstance().viewScreen(this.getClass().getSimpleName());
    }

}

/*
 * Reports a screen view, named after the concrete activity's simple class name, whenever an
 * activity built on this base is created.
 */
package th.or.qualetro.livechat.Base;

import android.os.Bundle;

import th.co.spinsoft.forcethailocale.ThaiLocaleBaseActivity;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;

public class BaseActivity extends ThaiLocaleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call runs first, so the screen is logged only after the activity's base setup
        // is done.
        super.onCreate(savedInstanceState);
        AnalyticsUtil.getInstance().viewScreen(this.getClass().getSimpleName());
    }
}

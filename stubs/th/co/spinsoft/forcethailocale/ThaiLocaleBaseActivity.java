/**
 * Stand-in for the maker's force-Thai-locale base activity: an AppCompatActivity whose context
 * uses the Thai locale, whatever the device's locale is.
 */
package th.co.spinsoft.forcethailocale;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class ThaiLocaleBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(new Locale("th", "TH"));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }
}

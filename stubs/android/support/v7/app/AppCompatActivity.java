// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served on Maven Central):
// a support FragmentActivity whose setSupportActionBar makes the toolbar the activity's action bar
// (title, navigation click as android.R.id.home, options menu) through the platform.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Uses the platform action bar, not appcompat's delegate.
 */
public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

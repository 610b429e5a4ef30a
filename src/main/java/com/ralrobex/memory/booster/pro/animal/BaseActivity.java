package com.ralrobex.memory.booster.pro.animal;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.support.v7.widget.Toolbar;

/**
 * Base of the screens with a toolbar: the toolbar stands in for the action bar, so its title,
 * navigation (as android.R.id.home) and options menu reach the activity.
 */
public class BaseActivity extends AppCompatActivity {

	protected void setupToolbar(Toolbar toolbar) {
		// Without this, the toolbar's navigation clicks never reach onOptionsItemSelected as
		// android.R.id.home.
		setSupportActionBar(toolbar);
	}

	/** The toolbar's navigation arrow closes the screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Any other item gets the default handling.
		return super.onOptionsItemSelected(item);
	}
}

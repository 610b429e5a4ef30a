package com.ralrobex.memory.booster.pro.animal;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.OverlayPermissionUtil;
import com.ralrobex.memory.booster.pro.model2.FlagBox;

import de.greenrobot.event.EventBus;

/**
 * Guide to usage access, which the app lock needs to see the app in front. The button opens the
 * system's usage access list; once access is granted the guide closes with RESULT_OK and posts
 * FlagBox(true), so the apps locker goes on. Leaving without it answers RESULT_CANCELED and posts
 * FlagBox(false).
 */
public class CarrotUAG extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_usage_guide);
		Toolbar toolbar = (Toolbar) findViewById(R.id.mu);
		setupToolbar(toolbar);
		toolbar.setNavigationIcon(R.drawable.i3);
		setTitle(R.string.cn);
		((TextView) findViewById(R.id.applock_usage_step)).setText(
				getString(R.string.da, getString(R.string.ck)));
		findViewById(R.id.applock_usage_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coming back from the settings runs onResume, which checks again.
				startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the guide closes at once when access is
		// already there.
		if (OverlayPermissionUtil.isGranted(this)) {
			close(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as leaving without access, so waiting listeners get FlagBox(false).
		close(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			close(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void close(boolean granted) {
		// Callers using a result see the result code; other listeners see the FlagBox. Both carry
		// the same outcome.
		setResult(granted ? RESULT_OK : RESULT_CANCELED);
		EventBus.getDefault().post(new FlagBox(granted));
		finish();
	}
}

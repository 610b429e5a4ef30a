package com.ralrobex.memory.booster.pro.animal;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.AppDialogs;
import com.ralrobex.memory.booster.pro.device.EggsAdMenu;
import com.ralrobex.memory.booster.pro.fruit.Apple;
import com.ralrobex.memory.booster.pro.fruit.HomeFragment;
import com.ralrobex.memory.booster.pro.model2.LocaleChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Main screen: Apple is the home content; HomeFragment is the side menu, opened from the menu
 * button in the header and closed again by back or by closeMenu(). The header is the action bar, whose
 * options menu takes the home page's eggs ad once one has shown.
 */
public class Panda extends BaseActivity {

	/** Self-promotion entry handed on to the result pages; none is loaded here. */
	public static SelfReferBean selfReferBean;

	private View menuPanel;
	private HomeFragment menu;
	private EggsAdMenu eggsAdMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panda);
		setupToolbar((Toolbar) findViewById(R.id.mu));
		getActionBar().setDisplayShowTitleEnabled(false);
		eggsAdMenu = new EggsAdMenu(this);
		EventBus.getDefault().register(this);
		menuPanel = findViewById(R.id.panda_menu);
		// On a restore, the fragment manager brings back both fragments itself. Adding them again
		// would stack duplicates, so the menu is looked up instead.
		if (savedInstanceState == null) {
			menu = new HomeFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.panda_content, new Apple())
					.add(R.id.panda_menu, menu)
					.commit();
		} else {
			menu = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.panda_menu);
		}
		findViewById(R.id.panda_menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuPanel.getVisibility() == View.VISIBLE) {
					closeMenu();
				} else {
					openMenu();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		// Kept so the ad item can be added later if the ad shows after the menu was built.
		eggsAdMenu.optionsMenu = optionsMenu;
		// An ad that showed before the menu existed gets its item now.
		if (eggsAdMenu.adShown) {
			eggsAdMenu.addEggsMenuItem();
		}
		return true;
	}

	/** Opens the menu; its temperature refreshes while it shows. */
	void openMenu() {
		menuPanel.setVisibility(View.VISIBLE);
		// Cleared before loading so HomeFragment's temperature refresh runs while the menu shows.
		menu.paused = false;
		menu.loadTemperature(true);
	}

	/** Closes the menu that holds HomeFragment and stops its temperature refresh. */
	public void closeMenu() {
		menuPanel.setVisibility(View.GONE);
		menu.paused = true;
		// Drops any pending temperature refresh, so none runs while the menu is hidden.
		menu.cancelPending();
	}

	/** The language setting changed: the main screen starts again in it. */
	public void onEventMainThread(LocaleChangedEvent event) {
		AppDialogs.restartMain(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first. It leaves the screen only when the menu is closed.
		if (menuPanel.getVisibility() == View.VISIBLE) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}
}

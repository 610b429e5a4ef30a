package com.ralrobex.memory.booster.pro.animal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.AppDialogs;
import com.ralrobex.memory.booster.pro.fruit.Apple;
import com.ralrobex.memory.booster.pro.fruit.HomeFragment;
import com.ralrobex.memory.booster.pro.model2.LocaleChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Main screen: Apple is the home content; HomeFragment is the side menu, opened from the menu
 * button in the header and closed again by back or by f().
 */
public class Panda extends FragmentActivity {

	/** Self-promotion entry handed on to the result pages; none is loaded here. */
	public static SelfReferBean selfReferBean;

	private View menuPanel;
	private HomeFragment menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panda);
		EventBus.getDefault().register(this);
		menuPanel = findViewById(R.id.panda_menu);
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
					f();
				} else {
					openMenu();
				}
			}
		});
	}

	/** Opens the menu; its temperature refreshes while it shows. */
	void openMenu() {
		menuPanel.setVisibility(View.VISIBLE);
		menu.paused = false;
		menu.loadTemperature(true);
	}

	/** Closes the menu that holds HomeFragment and stops its temperature refresh. */
	public void f() {
		menuPanel.setVisibility(View.GONE);
		menu.paused = true;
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
		if (menuPanel.getVisibility() == View.VISIBLE) {
			f();
		} else {
			super.onBackPressed();
		}
	}
}

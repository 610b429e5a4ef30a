package com.ralrobex.memory.booster.pro.animal;

import android.support.v4.app.FragmentActivity;

import com.ralrobex.memory.booster.pro.bean.SelfReferBean;

public class Panda extends FragmentActivity {

	public static SelfReferBean selfReferBean;

	public void f() {
	}
}

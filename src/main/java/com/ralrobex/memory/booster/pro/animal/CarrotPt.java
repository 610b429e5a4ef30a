package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;

public class CarrotPt extends Activity {

	public static final String ACTION_SET_PATTERN = CarrotPt.class.getName() + ".SET_PATTERN";
	public static final String ACTION_CHECK_PATTERN = CarrotPt.class.getName() + ".CHECK_PATTERN";
	public static final String EXTRA_PATTERN = CarrotPt.class.getName() + ".PATTERN";
	public static final String EXTRA_PACKAGE_NAME = CarrotPt.class.getName() + ".PACKAGE_NAME";
}

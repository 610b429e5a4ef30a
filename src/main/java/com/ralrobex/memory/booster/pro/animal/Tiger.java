package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;

public class Tiger extends Activity {
}

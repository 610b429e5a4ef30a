/*
 * Drives HorseCC's cooler run end to end from a 45-degree reading set up by Readings. It checks
 * the figure shown at start, a lower figure once the run has played out, and the hand-off to
 * HorseBtF with the activity finishing.
 */
package com.ralrobex.memory.booster.pro.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBtF;
import com.ralrobex.memory.booster.pro.animal.HorseCC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoolerJobTest {

    @Test
    public void coolerShowsTheReadingCoolsItAndOpensTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Readings.make(45);
        // the intent HomeFragment's temperature item builds
        Intent intent = new Intent(app, HorseCC.class).putExtra("target", "cooler").putExtra("from_home", "home");
        HorseCC cooler = Robolectric.buildActivity(HorseCC.class, intent).setup().get();
        // Runs the main-thread work queued during setup, so the first displayed value can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = cooler.findViewById(R.id.ok);
        assertEquals("45\u2103", shown.getText().toString());

        // Fifteen simulated seconds let the run finish. The shown value must drop below 45 by at
        // most 5, so 40 to 44 pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        int cooled = Integer.parseInt(shown.getText().toString().replace("\u2103", ""));
        assertTrue("cooled to " + cooled, cooled < 45 && cooled >= 40);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_COOLER", result.getStringExtra("PAGE_FROM"));
        // The default given here is true, so this passes only when the result intent carries the
        // extra set to false.
        assertFalse(result.getBooleanExtra("IS_DIRECT_FINISH", true));
        assertTrue(cooler.isFinishing());
    }
}

/*
 * Builds a settings screen whose rows read stored preferences for their starting state and get
 * nested listeners that write changes back or open other screens. Each listener holds the activity
 * as its owner and calls back into it. TempUnitClickListener does this through showAltIcons and
 * showDefaultIcons, which share primaryImage and secondaryImage. The lock screen row appears only
 * once that feature has been seen enabled. The screen ad row appears only when ScreenAdManager has
 * an ad for a prepared request. Leaving by back or the toolbar home button goes through
 * exitScreen, which first posts a LocaleChangedEvent on EventBus if the launching intent set
 * isLocaleChanged.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.FlashlightManager;
import com.ralrobex.memory.booster.pro.model2.LocaleChangedEvent;
import com.ralrobex.memory.booster.pro.notify.ToggleNotifier;
import com.fw.basemodules.ad.screen.ScreenAdManager;
import com.fw.basemodules.ad.screen.model.ScreenAdRequest;
import com.fw.basemodules.utils.AdsPreferences;
import com.fw.basemodules.utils.LockScreenUtils;

public class SheepSet extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Set from the isLocaleChanged extra and stays false when the intent or extra is missing;
     * exitScreen reads it to decide whether to post a LocaleChangedEvent.
     */
    boolean localeChanged;
    /**
     * The two icons on the temperature unit row; onCreate assigns them before showAltIcons or
     * showDefaultIcons runs, since both methods dereference them.
     */
    ImageView primaryImage;
    ImageView secondaryImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        Intent intent = getIntent();
        if (intent != null) {
            localeChanged = intent.getBooleanExtra("isLocaleChanged", false);
        }
        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.jg));

        findViewById(R.id.r6).setOnClickListener(new ShortcutClickListener(this));

        View llLockScreen = findViewById(R.id.r7);
        SharedPreferences spDefault = PreferenceManager.getDefaultSharedPreferences(this);
        // the lock screen option stays hidden until it has been enabled once
        boolean showLockScreen = true;
        // LS_ONCE_OPENED is never cleared here, so once it is written the row stays visible even
        // after the lock screen is turned off. For example, a first visit with the lock screen off
        // hides the row and writes nothing, while a visit with it on writes true and shows the row
        // from then on.
        if (!spDefault.getBoolean("LS_ONCE_OPENED", false)) {
            if (LockScreenUtils.isEnabled(this)) {
                spDefault.edit().putBoolean("LS_ONCE_OPENED", true).apply();
            } else {
                showLockScreen = false;
            }
        }
        if (showLockScreen) {
            llLockScreen.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so restoring it does not
            // call LockScreenCheckListener and rewrite the setting.
            CheckBox cbLockScreen = (CheckBox) findViewById(R.id.ou);
            cbLockScreen.setChecked(LockScreenUtils.isEnabled(this));
            cbLockScreen.setOnCheckedChangeListener(new LockScreenCheckListener(this));
        } else {
            llLockScreen.setVisibility(View.GONE);
        }

        CheckBox cbNotification = (CheckBox) findViewById(R.id.qz);
        // Same order as the lock screen box: initial state first, listener second, so restoring
        // the box neither shows nor cancels the notification.
        cbNotification.setChecked(CleanUtils.isNotifyEnabled(this));
        cbNotification.setOnCheckedChangeListener(new NotificationCheckListener(this));

        SwitchCompat switchProMsg = (SwitchCompat) findViewById(R.id.qt);
        // Both message switches read as on when their key was never stored.
        switchProMsg.setChecked(AdsPreferences.getInstance(getApplicationContext()).getBoolean("PRO_MESSAGE_ST", true));
        switchProMsg.setOnCheckedChangeListener(new ProMessageSwitchListener(this));

        SwitchCompat switchMemMsg = (SwitchCompat) findViewById(R.id.qw);
        switchMemMsg.setChecked(AdsPreferences.getInstance(getApplicationContext()).getBoolean("MEM_MESSAGE_ST", true));
        switchMemMsg.setOnCheckedChangeListener(new MemoryMessageSwitchListener(this));

        View tempUnitRow = findViewById(R.id.r2);
        primaryImage = (ImageView) findViewById(R.id.r3);
        secondaryImage = (ImageView) findViewById(R.id.r4);
        // Unit 0 pairs with the default icons and any other value with the alternate ones.
        // TempUnitClickListener keeps the same pairing.
        if (CleanUtils.getCpuTempUnit(this) == 0) {
            showDefaultIcons();
        } else {
            showAltIcons();
        }
        // Attached after the icons are drawn; each click flips the stored unit and redraws through
        // the owner.
        tempUnitRow.setOnClickListener(new TempUnitClickListener(this));

        findViewById(R.id.r_).setOnClickListener(new AboutClickListener(this));

        findViewById(R.id.r0).setOnClickListener(new LanguageClickListener(this));

        // The request is prepared before hasAd is asked, and that answer alone decides whether the
        // screen ad row is visible.
        ScreenAdRequest request = new ScreenAdRequest(getApplication());
        request.prepare();
        boolean isHasScreenAd = ScreenAdManager
                .getInstance(getApplication()).hasAd(request, null);

        final View screenAdItem = findViewById(R.id.r9);
        screenAdItem.setOnClickListener(new ScreenAdClickListener(this, request));
        screenAdItem.setVisibility(isHasScreenAd ? View.VISIBLE : View.GONE);
    }

    /**
     * Used for any stored unit other than 0, from onCreate and after TempUnitClickListener stores
     * 1.
     */
    final void showAltIcons() {
        secondaryImage.setImageResource(R.drawable.lf);
        primaryImage.setImageResource(R.drawable.mv);
    }

    /**
     * Used for stored unit 0, from onCreate and after TempUnitClickListener stores 0.
     */
    final void showDefaultIcons() {
        secondaryImage.setImageResource(R.drawable.le);
        primaryImage.setImageResource(R.drawable.mw);
    }

    /**
     * Shared exit for the back key and the toolbar home button, so the locale event is posted
     * whichever way the user leaves; finish runs in both cases.
     */
    private void exitScreen() {
        if (localeChanged) {
            de.greenrobot.event.EventBus.getDefault().post(new LocaleChangedEvent());
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true so the default back handling does not also run; other
        // keys return whatever the superclass decides.
        boolean isHandled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitScreen();
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return isHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar navigation button, which exits the same way as the back
        // key.
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                exitScreen();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    /**
     * Creates the clean shortcut using the application context rather than the activity.
     */
    static final class ShortcutClickListener implements View.OnClickListener {

        ShortcutClickListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onClick(View v) {
            CleanUtils.createCleanShortcut(owner.getApplicationContext());
        }
    }

    /**
     * Checking shows the toggle notification with the current torch state from FlashlightManager;
     * unchecking cancels notification id 1002.
     */
    static final class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {

        NotificationCheckListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FlashlightManager manager = FlashlightManager.getInstance(owner);
            if (isChecked) {
                ToggleNotifier.show(owner, manager.isTorchOn());
            } else {
                ((NotificationManager) owner.getSystemService("notification")).cancel(1002);
            }
            Context context = owner;
            if (context != null) {
                // commit writes synchronously, and the value is saved on both branches under
                // notify_toggle in the deepclearclean preferences.
                context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit().putBoolean("notify_toggle", isChecked).commit();
            }
        }
    }

    /**
     * Writes PRO_MESSAGE_ST, the key onCreate reads; turning it on leaves the last stored
     * PRO_FC_CLO_LT time as it was.
     */
    static final class ProMessageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        ProMessageSwitchListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AdsPreferences adsPrefWrapper = AdsPreferences.getInstance(owner);
            adsPrefWrapper.putBoolean("PRO_MESSAGE_ST", isChecked);
            if (!isChecked) {
                //记录最后关闭时间
                adsPrefWrapper.putLong("PRO_FC_CLO_LT", System.currentTimeMillis());
            }
        }
    }

    /**
     * Writes MEM_MESSAGE_ST, the key onCreate reads; turning it on leaves the last stored
     * MEM_FC_CLO_LT time as it was.
     */
    static final class MemoryMessageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        MemoryMessageSwitchListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AdsPreferences adsPrefWrapper = AdsPreferences.getInstance(owner);
            adsPrefWrapper.putBoolean("MEM_MESSAGE_ST", isChecked);
            if (!isChecked) {
                //记录最后关闭时间
                adsPrefWrapper.putLong("MEM_FC_CLO_LT", System.currentTimeMillis());
            }
        }
    }

    /**
     * Stored unit 0 becomes 1 and any other value becomes 0, matching the pairing in onCreate. For
     * example, a stored 1 or 2 both become 0 and show the default icons.
     */
    static final class TempUnitClickListener implements View.OnClickListener {

        TempUnitClickListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onClick(View v) {
            if (CleanUtils.getCpuTempUnit(owner) == 0) {
                CleanUtils.setCpuTempUnit(owner, 1);
                owner.showAltIcons();
            } else {
                CleanUtils.setCpuTempUnit(owner, 0);
                owner.showDefaultIcons();
            }
        }
    }

    /**
     * Opens SheepAbout on top of this screen without finishing it.
     */
    static final class AboutClickListener implements View.OnClickListener {

        AboutClickListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onClick(View v) {
            owner.startActivity(new Intent(owner, SheepAbout.class));
        }
    }

    /**
     * Opens SheepLSet on top of this screen without finishing it.
     */
    static final class LanguageClickListener implements View.OnClickListener {

        LanguageClickListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onClick(View v) {
            owner.startActivity(new Intent(owner, SheepLSet.class));
        }
    }

    /**
     * Opens SheepSwSet with mode 2, so that screen shows the row it hides only for mode 1.
     */
    static final class ScreenAdClickListener implements View.OnClickListener {

        ScreenAdClickListener(SheepSet SheepSet, ScreenAdRequest request) {

            owner = SheepSet;
            this.request = request;
        }

        final ScreenAdRequest request;
        final SheepSet owner;

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent(owner, SheepSwSet.class);
            intent.putExtra("mode", 2);
            owner.startActivity(intent);
        }
    }

    /**
     * Writes the state straight through LockScreenUtils. LS_ONCE_OPENED is not touched here;
     * onCreate checks it on the next visit.
     */
    static final class LockScreenCheckListener implements CompoundButton.OnCheckedChangeListener {

        LockScreenCheckListener(SheepSet SheepSet) {
            owner = SheepSet;
        }

        final SheepSet owner;

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LockScreenUtils.setEnabled(owner.getApplicationContext(), isChecked);
        }
    }
}

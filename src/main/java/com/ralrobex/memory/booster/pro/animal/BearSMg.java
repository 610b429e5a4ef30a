/*
 * Shows installed apps from AppsProvider in a list and lets the user flip one per-app flag column:
 * APP_IS_LOCKED when the PAGE_TARGET extra is 2, or IS_CLEAN_WHITE when it is 1. onCreate reads
 * the target and sets the column, resources and behaviour flags, then starts LoadAppsTask. That
 * task queries the provider off the main thread, caches the recommended packages and each row's
 * flag value, and on the main thread builds the header, adapter, menu and a native ad. The `mode`
 * field drives the query filter, title, menu items and what a row tap does; setMode changes it and
 * always reloads. Row taps call toggleLock, which writes the provider and the cache, and onPause
 * posts one LockSettingsChangedEvent for all of them. EventBus events and the bottom action button
 * move the locker page out of first-time selection.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.AdLoadTask;
import com.ralrobex.memory.booster.pro.device.AdShowRecord;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.OverlayPermissionUtil;
import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model2.FlagBox;
import com.ralrobex.memory.booster.pro.model2.LockSettingsChangedEvent;
import com.ralrobex.memory.booster.pro.model2.LockSetupEvent;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.ptoes.AppLockService;
import com.squareup.picasso.Picasso;
import com.facebook.ads.MediaView;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Registered with the default EventBus from onCreate until onDestroy; the onEventMainThread
 * methods receive LockSetupEvent and FlagBox there.
 */
public class BearSMg extends BaseActivity {
    // 0: not defined, 1: ignore list, 2: apps locker
    private int pageTarget;
    // 0: first-time selection, 1: apps in the list, 2: apps not yet in the list
    int mode;
    private int headerHeight;
    /**
     * Stays null until the first load finishes; the search listeners check it and do nothing
     * before then.
     */
    ListView appList;
    AppListAdapter adapter;
    private Toolbar toolbar;
    private View bottomBar;
    private View actionButton;
    private TextView selectedCountText;
    private View loadingView;
    private View headerView;
    private RelativeLayout searchLayout;
    EditText searchEditText;
    ImageView clearSearchButton;
    TextView emptyText;
    private MenuItem addMenuItem;
    private MenuItem nextMenuItem;
    /**
     * In mode 0 holds the packages ticked for locking. LoadAppsTask appends every row with
     * APP_IS_RECOMMENDED_LOCK = 1 on each run without clearing the list, and row taps add or
     * remove one entry. setMode reads it when mode 0 ends on the locker page.
     */
    private List<String> selectedPackages = new ArrayList<String>();
    /**
     * Package name to current flag value (true when the lockColumn value is 1). LoadAppsTask fills
     * it and toggleLock flips an entry after a successful update. A missing key is read as false.
     */
    private HashMap<String, Boolean> lockStates = new HashMap<String, Boolean>();
    /**
     * Set by toggleLock after a provider update, cleared in onResume, and read in onPause to
     * decide whether to post LockSettingsChangedEvent.
     */
    private boolean changed;
    /**
     * Column name that queryApps puts into its selection and toggleLock writes. It is set only in
     * the pageTarget 1 and 2 branches of onCreate.
     */
    private String lockColumn;
    /**
     * Only decides whether addMenuItem may be shown in modes 1 and 2.
     */
    private boolean allowToggle;
    private boolean lockable;
    /**
     * When true, queryApps keeps only rows with APP_TYPE = 1.
     */
    private boolean filterAppType;
    /**
     * When true, onPause finishes the activity in every mode except 0.
     */
    private boolean finishOnPause;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute to decide on a
     * retry.
     */
    private boolean listEmpty;
    /**
     * updateTitle maps mode 0 to titleRes, 1 to subtitleRes and 2 to actionTitleRes.
     * actionSubtitleRes is the header text shown in mode 1.
     */
    private int titleRes;
    private int subtitleRes;
    private int actionTitleRes;
    private int actionSubtitleRes;
    /**
     * updateLockIcon shows lockedIconRes when lockStates holds true for a package and
     * unlockedIconRes otherwise. The two toast strings are formatted with the app label.
     */
    private int lockedIconRes;
    private int unlockedIconRes;
    private int lockedToastRes;
    private int unlockedToastRes;
    /**
     * Counts consecutive empty loads; onPostExecute retries up to 5 times, and setMode resets it
     * to 0.
     */
    private int retryCount = 0;
    /**
     * Ad views looked up in the mode-1 header; they remain null until a mode-1 header has been
     * built.
     */
    RelativeLayout adContainer;
    TextView adTitle;
    ImageView adIcon;
    ImageView adImage;
    TextView adBody;
    TextView adCallToAction;
    LinearLayout adChoicesContainer;
    MediaView adMedia;
    /**
     * preloadAd is started only on pageTarget 1 for ad slot 38. adLoader is replaced after every
     * load for slot 39. onDestroy releases both.
     */
    AdLoadTask preloadAd;
    AdLoadTask adLoader;
    
    /**
     * Always opens the apps locker target (2). isShowPage adds the extra that makes onCreate open
     * CarrotUAG with request code 104.
     */
    public static void start(Context context, boolean isShowPage) {
        Intent intent = new Intent(context, BearSMg.class);
        intent.putExtra("PAGE_TARGET", 2);
        if (isShowPage) {
            intent.putExtra("isShowAuthorityPage", true);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the pageTarget 0 exit; finish() still leads to onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.a5);
        
        // Bundle.getInt returns 0 for a missing key, so an intent without PAGE_TARGET takes the
        // pageTarget 0 branch.
        pageTarget = 0;
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pageTarget = bundle.getInt("PAGE_TARGET");
            }
            // Only a launch with target "apps_locker" (any letter case) and any from_notification
            // value counts as a notification click, which cancels the notification and logs two
            // analytics events.
            if (intent.getStringExtra("target") != null &&
                    intent.getStringExtra("target").equalsIgnoreCase("apps_locker") &&
                    intent.getStringExtra("from_notification") != null) {
                NotificationCanceller.cancel(this, 115, false);
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));
                Analytics.logEvent(this, "notification", "click_notice");
            }
        }

        if (pageTarget == 0) {
            Log.e("AppsStatusManager", "Page target not defined");
            // The page needs a target; without one it closes without setting anything up.
            finish();
            return;

        } else if (pageTarget == 1) {
            // The ignore list starts straight in mode 1 with no selection step. It shows only
            // APP_TYPE 1 apps, hides the add item and stays open when paused.
            mode = 1;
            allowToggle = false;
            lockable = false;
            filterAppType = true;
            finishOnPause = false;
            listEmpty = false;
            lockColumn = "IS_CLEAN_WHITE";
            titleRes = R.string.gw;
            subtitleRes = R.string.gw;
            actionTitleRes = R.string.bu;
            actionSubtitleRes = R.string.bu;
            lockedToastRes = R.string.gy;
            unlockedToastRes = R.string.h3;
            lockedIconRes = R.drawable.lz;
            unlockedIconRes = R.drawable.kn;

        } else if (pageTarget == 2) {
            // Both this branch and setMode use the "deepclearclean" preferences file, so the
            // initialized flag written there is seen here on later launches.
            SharedPreferences pref = getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            boolean inited = pref.getBoolean("apps_locker_initialized", false);
            // Setup is skipped only when it was finished before and usage access is
            // still granted; otherwise first-time selection is shown again.
            mode = inited && OverlayPermissionUtil.isGranted(this) ? 1 : 0;
            // The locker page can show the add item, counts its toggles for the pause-time event,
            // shows all app types and closes when paused outside mode 0.
            allowToggle = true;
            lockable = true;
            filterAppType = false;
            finishOnPause = true;
            listEmpty = false;
            lockColumn = "APP_IS_LOCKED";
            titleRes = R.string.cn;
            subtitleRes = R.string.cn;
            actionTitleRes = R.string.cn;
            actionSubtitleRes = R.string.bt;
            lockedToastRes = R.string.cj;
            unlockedToastRes = R.string.cl;
            lockedIconRes = R.drawable.kq;
            unlockedIconRes = R.drawable.kt;

            // The result comes back in onActivityResult under request code 104.
            if (intent != null && intent.getBooleanExtra("isShowAuthorityPage", false)) {
                startActivityForResult(new Intent(this, CarrotUAG.class), 104);
            }

        }
        
        // The toolbar is set up after the target branch so updateTitle picks up the chosen title
        // resources.
        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        updateTitle();
        
        headerHeight = getResources().getDimensionPixelSize(R.dimen.h1);
        
        appList = (ListView) findViewById(R.id.ng);
        actionButton = findViewById(R.id.nr);
        bottomBar = findViewById(R.id.ns);
        selectedCountText = (TextView) findViewById(R.id.nl);
        loadingView = findViewById(R.id.pa);
        emptyText = (TextView) findViewById(R.id.ni);
        searchLayout = (RelativeLayout) findViewById(R.id.nn);
        searchEditText = (EditText) findViewById(R.id.no);
        clearSearchButton = (ImageView) findViewById(R.id.np);
        
        // Every edit re-runs the provider query with the whole current text, so results update on
        // each keystroke and not only on Enter.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button stays INVISIBLE rather than GONE, so the search field does not
                // change width when it appears.
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String prefix = searchEditText.getText().toString();
                if (adapter != null) {
                    Cursor c = queryApps(prefix);
                    // CursorAdapter.changeCursor closes the cursor it replaces. On an empty or
                    // null result the new cursor is closed here and the adapter keeps its old one,
                    // with only the list hidden and the empty text shown.
                    if (c != null && c.getCount() > 0) {
                        adapter.changeCursor(c);
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.GONE);
                        appList.setVisibility(View.VISIBLE);
                    } else {
                        if (c != null) {
                            c.close();
                        }
                        emptyText.setVisibility(View.VISIBLE);
                        appList.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        // Enter runs the same query as the text watcher, then hides the keyboard. Only the
        // ACTION_DOWN of Enter is consumed, and every other key event returns false and passes
        // through.
        searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						ret = true;
						if (searchEditText != null) {
							String prefix = searchEditText.getText().toString();
							if (adapter != null) {
								Cursor c = queryApps(prefix);
								if (c != null && c.getCount() > 0) {
									adapter.changeCursor(c);
									adapter.notifyDataSetChanged();
									emptyText.setVisibility(View.GONE);
									appList.setVisibility(View.VISIBLE);
								} else {
									if (c != null) {
										c.close();
									}
									emptyText.setVisibility(View.VISIBLE);
									appList.setVisibility(View.GONE);
								}
							}
							CleanUtils.hideKeyboard(BearSMg.this);
						}
					}
				}
				return ret;
			}
		});
        
        clearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which re-queries with an empty keyword
                // and restores the mode's full list.
                searchEditText.setText("");

            }
        });
        
        appList.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CleanUtils.hideKeyboard(BearSMg.this);

                // Returning false lets the list still scroll and receive clicks after the keyboard
                // is hidden.
                return false;
            }
        });

        // The first load runs in the mode chosen above. The slot-38 preload on the ignore list is
        // what onKeyDown later tries to show on back.
        new LoadAppsTask().execute(new Void[0]);
        if (pageTarget == 1) {
            preloadAd = new AdLoadTask(this, 38, null, true);
            preloadAd.execute(new Void[0]);
        }
    }
    
    /**
     * Any exception from setTitle is swallowed, and a mode outside 0–2 leaves the title unchanged.
     */
    private void updateTitle() {
        try {
            switch (mode) {
                case 0:
                    setTitle(titleRes);
                    break;

                case 1:
                    setTitle(subtitleRes);
                    break;

                case 2:
                    setTitle(actionTitleRes);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both items are hidden first and then shown per mode. Mode 0 shows neither, mode 1 shows next
     * plus add when allowToggle is true, and mode 2 shows only add. The items are null until
     * onCreateOptionsMenu runs.
     */
    private void updateMenuItems() {
        if (addMenuItem != null) {
            addMenuItem.setVisible(false);
        }
        
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(false);
        }
        
        switch (mode) {
            case 1:
                if (nextMenuItem != null) {
                    nextMenuItem.setVisible(true);
                }
                
                if (allowToggle && addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                break;

            case 2:
                if (allowToggle && addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * On the locker page, going from mode 0 to 1 first locks the ticked packages and stores the
     * initialized flag. Every call then switches mode and reloads. Example: selectedPackages [a,
     * b] gives two update operations, and if the batch returns results, one
     * LockSettingsChangedEvent is posted.
     */
    final void setMode(int mode) {
        // First time enabled
        if (pageTarget == 2 && this.mode == 0 && mode == 1) {
            if (selectedPackages.size() > 0) {
                // One update per package sets APP_IS_LOCKED to 1 on rows whose PACKAGE_NAME
                // matches. withYieldAllowed lets the provider yield between operations in the
                // batch.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (String pkg : selectedPackages) {
                    ops.add(ContentProviderOperation.newUpdate(AppsProvider.CONTENT_URI)
                            .withValue("APP_IS_LOCKED", 1)
                            .withSelection("PACKAGE_NAME='" + pkg + "'", null)
                            .withYieldAllowed(true)
                            .build());
                }
                ContentProviderResult[] results = null;
                try {
                    // If the batch throws, results stays null, no LockSettingsChangedEvent is posted,
                    // and the initialized flag below is still set.
                    results = getContentResolver().applyBatch(AppsProvider.authority, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    // Do nothing.
                }
                if (results != null && results.length > 0) {
                    EventBus.getDefault().post(new LockSettingsChangedEvent());
                }
            }

            SharedPreferences pref = getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is on disk before the reload starts;
            // onCreate reads it to choose mode 1 on later launches, together with the usage
            // access check.
            pref.edit().putBoolean("apps_locker_initialized", true).commit();
        }
        
        // mode is assigned before the task starts, so onPreExecute, the query and the header all
        // use the new mode.
        this.mode = mode; 
        retryCount = 0;
        new LoadAppsTask().execute(new Void[0]);
    }

    /**
     * Builds the selection from the mode, the type filter and an optional name keyword, and
     * returns null if the query throws. Example: the locker in mode 2 with keyword "Cam" selects
     * installed apps other than this one, with APP_IS_LOCKED = 0 and APP_NAME LIKE '%Cam%', sorted
     * by localized name.
     */
    private Cursor queryApps(String keyword) {
        Cursor cursor = null;

        String sortOrder = "APP_NAME COLLATE LOCALIZED ASC";

        // Every mode excludes uninstalled apps and this application's own package.
        String selection = "(APP_IS_UNINSTALL = 0) AND (PACKAGE_NAME != '" + getPackageName() + "')";
        switch (mode) {
            case 0:
                // First-time selection lists recommended apps first and then sorts by name.
                sortOrder = "APP_IS_RECOMMENDED_LOCK DESC, APP_NAME ASC";
                break;

            case 1:
                // Mode 1 lists apps whose flag is set and mode 2 lists apps whose flag is not set,
                // so toggling a row moves it to the other mode's list on the next load.
                selection += " AND (" + lockColumn + " = 1)";
                break;

            case 2:
                selection += " AND (" + lockColumn + " = 0)";
                break;

            default:
                break;
        }

        if (filterAppType) {
            selection += " AND (APP_TYPE= 1)";
        }
        
        if (!TextUtils.isEmpty(keyword)) {
            // Quotes are doubled so the typed text stays a literal
            selection += " AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
        }

        // A null return is treated by every caller like an empty result.
        try {
            cursor = getContentResolver().query(AppsProvider.CONTENT_URI,
                    null,
                    selection,
                    null,
                    sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return cursor;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item references are kept so updateMenuItems can change their visibility after
        // later loads.
        getMenuInflater().inflate(R.menu.c, menu);
        addMenuItem = menu.findItem(R.id.a5m);
        nextMenuItem = menu.findItem(R.id.a5l);
        updateMenuItems();
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (mode == 2) {
                setMode(1);
                return ok;
            }
            finish();
        } else if (id == R.id.a5m) {
            startActivity(new Intent(this, CarrotSt.class));
            
        } else if (id == R.id.a5l) {
            // Next is visible only in mode 1, so this normally moves from mode 1 to mode 2.
            setMode(mode + 1);
        }
        
        ok = super.onOptionsItemSelected(item);
        return ok;
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here means each resume-to-pause span posts at most one
        // LockSettingsChangedEvent.
        changed = false;
        
        if (pageTarget == 2) {
            Analytics.logEvent(this, "appslocker", "null");
        } else {
            Analytics.logEvent(this, "ignorelist", "null");
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // The lock service is started on every pause, whether or not anything changed.
        AppLockService.startIfNotRunning(this);
        if (lockable && changed) {
            EventBus.getDefault().post(new LockSettingsChangedEvent());
        }
        
        // Mode 0 is exempt, so the page survives while the pattern or CarrotUAG screens it starts
        // are in front. In modes 1 and 2 on the locker page, opening CarrotSt from the add item
        // also pauses and closes this page.
        if (finishOnPause && mode != 0) {
            finish();
        }        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission screen opened with request 104 must end with usage access
        // granted; otherwise this page closes.
        if (requestCode == 104) {
            if (!OverlayPermissionUtil.isGranted(this)) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in mode 2 returns to mode 1 and is consumed. Back in other modes tries to show an
        // ad for slot 38, records the showing only when show returns true, and lets super handle
        // the key. Other keys go straight to super.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == 2) {
                setMode(1);
                return ret;
            }
            if (new AdLoader(getApplicationContext(), 38)
                    .show(null, null, null)) {
                AdShowRecord.recordAdShow(getApplicationContext(), 38);
            }
        }
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing both ad tasks after unregistering drops the callbacks that refer to this
        // activity's views.
        EventBus.getDefault().unregister(this);
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        if (preloadAd != null) {
            preloadAd.release();
            preloadAd = null;
        }
    }

    /**
     * Writes the opposite of the cached state for the package, and only in modes 1 and 2. Example:
     * cached false writes lockColumn = 1, and if a row is updated, changed becomes true, the cache
     * becomes true and the locked toast is shown. It returns true in every mode, so the caller
     * always redraws the icon from the cache.
     */
    private boolean toggleLock(String packageName, String label) {
        boolean ok = true;
        switch (mode) {
            case 1:
            case 2:
                boolean locked;
                // A package missing from the cache is treated as unflagged, so the first tap sets
                // the flag.
                if (lockStates.containsKey(packageName)) {
                    locked = lockStates.get(packageName);
                } else {
                    locked = false;
                }
                ContentValues values = new ContentValues();
                if (locked) {
                    values.put(lockColumn, 0);
                } else {
                    values.put(lockColumn, 1);
                    if (pageTarget == 2) {
                        String data = label + "_" + packageName;
                    } else if (pageTarget == 1) {
                        String data = label + "_" + packageName;
                        // Only additions on the ignore list are logged; removals are not.
                        Analytics.logEvent(this, "ignorelist", "add");
                    }
                }
                // Only an update that matched at least one row changes the cache and shows a
                // toast. Otherwise the icon redrawn by the caller keeps its old state.
                if (getContentResolver().update(
                                AppsProvider.CONTENT_URI,
                                values,
                                "PACKAGE_NAME='" + packageName + "'",
                                null)
                        > 0) {
                    // onPause reads this flag to post one LockSettingsChangedEvent for all toggles
                    // made since the last onResume.
                    changed = true;
                    lockStates.put(packageName, !locked);

                    // `locked` is the state before the tap, so clearing the flag shows the
                    // unlocked message and setting it shows the locked one.
                    Toast.makeText(this,
                            getString(locked ? unlockedToastRes : lockedToastRes, label),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
        
        return ok;
    }

    public void onEventMainThread(LockSetupEvent event) {
        // Only first-time selection reacts: without usage access the guide
        // opens, otherwise the locker starts in mode 1.
        if (mode == 0 && event != null) {
            if (!OverlayPermissionUtil.isGranted(this)) {
                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
            } else {
                setMode(1);
            }
        }
    }

    /**
     * Ignored outside mode 0. Enabled moves the locker to mode 1 and anything else closes the
     * page.
     */
    public void onEventMainThread(FlagBox event) {
        if (mode == 0 && event != null) {
            if (event.enabled) {
                setMode(1);
            } else {
                finish();
            }
        }
    }
    
    /**
     * onPreExecute clears the screen on the main thread, doInBackground queries and fills the
     * caches on the worker thread, and onPostExecute builds the header, adapter and ad, or
     * schedules a retry.
     */
    final class LoadAppsTask extends OmAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Always loads with an empty keyword, because onPreExecute has cleared the search
            // field.
            Cursor cursor = queryApps("");
            if (cursor == null || cursor.getCount() == 0) {
                listEmpty = true;
            } else {
                listEmpty = false;
            }
            if (cursor != null) {
                // The walk leaves the cursor after its last row. CursorAdapter moves the cursor to
                // each position itself when binding, so this does not affect the list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkg = cursor.getString(cursor.getColumnIndexOrThrow(
                            "PACKAGE_NAME"));

                    // Recommended rows are added in every mode, but only mode 0 and the 0-to-1
                    // step of setMode read the list.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(
                            "APP_IS_RECOMMENDED_LOCK")) == 1) {
                        selectedPackages.add(pkg);
                    }

                    int locked = cursor.getInt(cursor.getColumnIndexOrThrow(lockColumn));
                    // Entries are overwritten row by row and never removed, so packages absent
                    // from this result keep their earlier state.
                    lockStates.put(pkg, locked == 1 ? true : false);
                    
                    cursor.moveToNext();
                }
            }
            
            return cursor;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            Cursor cursor = (Cursor) result;
            
            // An empty result in mode 0 or 1 is retried one second later, up to 5 times. For
            // example, the sixth empty load in a row falls through and shows the empty list. Mode
            // 2 shows an empty result at once. The retry's own onPreExecute keeps the loading view
            // visible.
            if (listEmpty && (cursor == null || cursor.getCount() == 0)) {
                ++retryCount;
                if ((mode == 0 || mode == 1)
                        && retryCount <= 5) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The Handler is created in onPostExecute on the main thread, so the retry is
                    // posted to the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadAppsTask().execute(new Void[0]);
                        }
                    }, 1000);
                    return;
                }
            }
            
            // The count text and bottom bar are set up with the same rules the row click handlers
            // use. The action button listener is attached only when at least one app is ticked.
            if (mode == 0) {
                int count = selectedPackages.size();
                if (selectedCountText != null) {
                    selectedCountText.setText(
                            getString(R.string.hh, String.valueOf(count)));
                    if (count > 0) {
                        bottomBar.setBackgroundResource(R.drawable.e6);
                        actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!CleanUtils.hasAppLockPattern(BearSMg.this)) {
                                    Intent intent = new Intent(CarrotPt.ACTION_SET_PATTERN, null,
                                            BearSMg.this, CarrotPt.class);
                                    startActivity(intent);
                                } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                    startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                } else {
                                    setMode(1);
                                }
                            }
                        });
                    } else {
                        bottomBar.setBackgroundColor(getResources().getColor(R.color.dd));
                        actionButton.setOnClickListener(null);
                    }
                }
            }
            
            // Mode 0 gets a header showing the count of ticked apps. Mode 1 gets a header whose
            // row advances to mode 2 and which holds the ad views. Mode 2 has no header.
            switch (mode) {
                case 0:
                    int count = selectedPackages.size();
                    headerView = LayoutInflater.from(BearSMg.this).inflate(R.layout.ct, null, false);
                    headerView.setOnClickListener(null);
                    ((TextView) headerView.findViewById(R.id.uq)).setText(
                            getString(R.string.cs, String.valueOf(count)));
                    break;
                    
                case 1:
                    headerView = LayoutInflater.from(BearSMg.this).inflate(R.layout.cu, null, false);
                    headerView.findViewById(R.id.ur).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMode(mode + 1);
                        }
                    });
                    ((TextView) headerView.findViewById(R.id.uu)).setText(actionSubtitleRes);
                    // These fields are reassigned only when a mode-1 header is built.
                    adContainer = (RelativeLayout) headerView.findViewById(R.id.ey);
                    adTitle = (TextView) headerView.findViewById(R.id.id);
                    adIcon = (ImageView) headerView.findViewById(R.id.ib);
                    adMedia = (MediaView) headerView.findViewById(R.id.ic);
                    adImage = (ImageView) headerView.findViewById(R.id.ia);
                    adBody = (TextView) headerView.findViewById(R.id.i_);
                    adCallToAction = (TextView) headerView.findViewById(R.id.i8);
                    adChoicesContainer = (LinearLayout) headerView.findViewById(R.id.i9);

                    break;

                default:
                    headerView = null;
                    break;
            }
            
            // The header is added while the list has no adapter (onPreExecute cleared it) and
            // before setAdapter below.
            if (headerView != null) {
                appList.addHeaderView(headerView);
            }

            // The adapter is created once and reused. Later loads swap the cursor, and
            // changeCursor closes the previous one.
            if (adapter == null) {
                adapter = new AppListAdapter(BearSMg.this, cursor);    
            } else {
                adapter.changeCursor(cursor);
            }
            
            appList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The action button is shown only during first-time selection, and the search box only
            // in modes 1 and 2.
            actionButton.setVisibility(mode != 0 ? View.GONE : View.VISIBLE);
            searchLayout.setVisibility(mode != 0 ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            appList.setVisibility(View.VISIBLE);
            
            updateMenuItems();

            // A new loader is created on every successful load, and the previous one is released;
            // onDestroy releases the last one.
            if (adLoader != null) {
                adLoader.release();
            }
            // A fresh slot-39 load follows every completed load. Its callback only fills
            // adContainer when that field is set.
            adLoader = new AdLoadTask(BearSMg.this,
                    39,
                    new AdLoadTask.AdLoadCallback() {
                        @Override
                        public void onAdLoaded(AdItem result) {
                            if (adContainer != null) {
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adCallToAction);
                                if (adContainer != null && adMedia != null) {
                                    RelativeLayout.LayoutParams adParams =
                                            (RelativeLayout.LayoutParams) adMedia.getLayoutParams();
                                    if (adParams != null) {
                                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                        int adIconSizePx = getResources()
                                                .getDimensionPixelSize(R.dimen.gi);
                                        // Example: 1080 px screen width and a 120 px icon
                                        // dimension give 1080 × 0.6 − 120 = 528 px wide, then 528
                                        // × 0.54 = 285 px high.
                                        int widthPx = (int) (displayMetrics.widthPixels * 0.6 - adIconSizePx);
                                        adParams.width = widthPx;
                                        adParams.height = (int) (widthPx * 0.54f);
                                        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
                                        lp.width = widthPx;
                                        // Centering is applied only when the container's parent
                                        // uses LinearLayout or FrameLayout params; other layout
                                        // params keep their gravity settings.
                                        if (lp instanceof LinearLayout.LayoutParams) {
                                            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
                                        } else if (lp instanceof FrameLayout.LayoutParams) {
                                            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
                                        }
                                        adContainer.setLayoutParams(lp);
                                    }
                                }
                                AdLoader adShowChecker = new AdLoader(getApplicationContext(), 39);
                                // Only the call-to-action view is passed as clickable. The
                                // container becomes visible and the showing is recorded only when
                                // show returns true.
                                if (adShowChecker.show(adContainer, clickableViews, null)) {
                                    adContainer.setVisibility(View.VISIBLE);
                                    AdShowRecord.recordAdShow(getApplicationContext(), 39);
                                }
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (adContainer != null) {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    }, false);
            adLoader.execute(new Void[0]);
        }

        /**
         * Runs before every load, including retries and mode switches, so the old header, search
         * text and adapter never carry over into the next mode.
         */
        @Override
        protected void onPreExecute() {
            updateTitle();
            
            actionButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            appList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            
            // The header is removed and cleared so the header built for the next mode does not
            // stack on the old one.
            if (headerView != null) {
                appList.removeHeaderView(headerView);
                headerView = null;
            }
            searchEditText.setText("");

            // The list is detached from its adapter here so onPostExecute can add the new header
            // before setAdapter.
            appList.setAdapter(null);
        }        
    }
    
    /**
     * Binds one row per cursor row. The current mode decides whether a row shows a lock icon that
     * toggles the flag, or a checkbox that edits selectedPackages.
     */
    public final class AppListAdapter extends CursorAdapter {
        
        public AppListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The row's child views are cached in a ViewHolder tag, so bindView on a recycled row
            // does not look them up again.
            View view = LayoutInflater.from(context).inflate(R.layout.cs, 
                    parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.on);
            holder.checkBox = (CheckBox) view.findViewById(R.id.m9);
            holder.lockIcon = (ImageView) view.findViewById(R.id.uo);
            holder.icon = (ImageView) view.findViewById(R.id.iv);
            holder.row = (LinearLayout) view.findViewById(R.id.uk);
            holder.divider = view.findViewById(R.id.by);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final String label = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));

            holder.title.setText(label);



            if (holder.icon.getTag() == null || !holder.icon.getTag().equals(
                    "pkg://" + packageName)) {
                Picasso.with(BearSMg.this)
                        .load("pkg://" + packageName)
                        .error(R.drawable.qb)
                        .placeholder(R.drawable.qb)
                        .into(holder.icon, null);
                holder.icon.setTag("pkg://" + packageName);
            }
            
            // Modes 1 and 2 redraw the icon from lockStates and set a new row listener on each
            // bind, which captures this row's package and label.
            switch (mode) {
                case 2:
                case 1:
                    holder.checkBox.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    updateLockIcon(holder.lockIcon, packageName);
    
                    holder.row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (toggleLock(packageName, label)) {
                                updateLockIcon(holder.lockIcon, packageName);
                            }
                        }
                    });
                    break;
                        
                case 0:
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);

                    // The checkbox state is taken from selectedPackages on every bind, so recycled
                    // rows never keep another app's tick.
                    holder.checkBox.setChecked(selectedPackages.contains(packageName));

                    // The checkbox and the whole row apply the same toggle, so tapping either one
                    // ticks or unticks the app.
                    holder.checkBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedPackages.contains(packageName)) {
                                selectedPackages.remove(packageName);
                            } else {
                                selectedPackages.add(packageName);
                            }
                            
                            // The count and action button are refreshed only while still in mode
                            // 0, with the same rules onPostExecute uses.
                            int count = selectedPackages.size();
                            if (selectedCountText != null && mode == 0) {
                                selectedCountText.setText(
                                        getString(R.string.hh, String.valueOf(count)));
                                if (count > 0) {
                                    bottomBar.setBackgroundResource(R.drawable.e6);
                                    actionButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Continuing needs, in this order, a lock pattern,
                                            // then usage access, and only then the
                                            // switch to mode 1.
                                            if (!CleanUtils.hasAppLockPattern(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_SET_PATTERN, null,
                                                        BearSMg.this, CarrotPt.class);
                                                startActivity(intent);
                                            } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else {
                                                setMode(1);
                                            }
                                        }
                                    });
                                } else {
                                    bottomBar.setBackgroundColor(getResources().getColor(R.color.dd));
                                    actionButton.setOnClickListener(null);
                                }
                            }
                            // A click on the checkbox has already flipped its own state, so it is
                            // set again from the list to keep the two in step.
                            holder.checkBox.setChecked(selectedPackages.contains(packageName));
                        }
                    });

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedPackages.contains(packageName)) {
                                selectedPackages.remove(packageName);
                            } else {
                                selectedPackages.add(packageName);
                            }
                            
                            int count = selectedPackages.size();
                            if (selectedCountText != null && mode == 0) {
                                selectedCountText.setText(
                                        getString(R.string.hh, String.valueOf(count)));
                                if (count > 0) {
                                    bottomBar.setBackgroundResource(R.drawable.e6);
                                    actionButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!CleanUtils.hasAppLockPattern(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_SET_PATTERN, null,
                                                        BearSMg.this, CarrotPt.class);
                                                startActivity(intent);
                                            } else if (!OverlayPermissionUtil.isGranted(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else {
                                                setMode(1);
                                            }
                                        }
                                    });
                                } else {
                                    bottomBar.setBackgroundColor(getResources().getColor(R.color.dd));
                                    actionButton.setOnClickListener(null);
                                }
                            }
                            holder.checkBox.setChecked(selectedPackages.contains(packageName));
                        }
                    });
                    break;

                default:
                    break;
            }
            
            // The cursor position counts data rows only, so the header does not shift it and the
            // first app row has no divider.
            final int position = cursor.getPosition();
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * A package missing from lockStates shows the unlocked icon. In mode 0 the image is left
         * unchanged.
         */
        private void updateLockIcon(ImageView iv, String pkg) {
            switch (mode) {
                case 1:
                case 2:
                    iv.setImageResource(lockStates.containsKey(pkg) && lockStates.get(pkg) ? 
                            lockedIconRes : unlockedIconRes);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Holds the child views of one row layout and is stored as the row's tag by newView.
     */
    static final class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView lockIcon;
        CheckBox checkBox;
        LinearLayout row;
        View divider;
    }
}

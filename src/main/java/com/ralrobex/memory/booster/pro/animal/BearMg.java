/*
 * Lists installed apps from a content provider in a searchable, sortable list, lets the user
 * select one or many, and backs up the selected APKs one after another while a bottom sheet shows
 * progress and then a result. Rows come from queryApps as a cursor that BackupAppsAdapter binds.
 * loadApps shows a loading view and hands off to BackupKeysLoader, which collects the
 * "package:version" keys of existing backups and swaps in a fresh cursor so rows can mark versions
 * already backed up. Selection changes, backup start, progress and finish are all posted to
 * MessageHandler, so their UI work runs on the main thread in queue order. Shared fields such as
 * totalSize, selectionMode and cancelMode are read and written by row click handlers, menu actions
 * and that handler alike.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.apps.BackupTask;
import com.ralrobex.memory.booster.pro.bean.AppBean;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.AdLoadTask;
import com.ralrobex.memory.booster.pro.device.AdShowRecord;
import com.ralrobex.memory.booster.pro.device.BaseTask;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.DialogUtils;
import com.ralrobex.memory.booster.pro.event.AppListChangedEvent;
import com.ralrobex.memory.booster.pro.event.PackageAddedEvent;
import com.ralrobex.memory.booster.pro.event.PackageRemovedEvent;
import com.ralrobex.memory.booster.pro.model.AppListManager;
import com.ralrobex.memory.booster.pro.model.AppListScanTask;
import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.ralrobex.memory.booster.pro.selection.AppSelection;
import com.ralrobex.memory.booster.pro.traffic.ConfirmDialog;
import com.ralrobex.memory.booster.pro.traffic.GeelyNF;
import com.ralrobex.memory.booster.pro.traffic.GeelyPNV;
import com.ralrobex.memory.booster.pro.traffic.OptionsDialog;
import com.ralrobex.memory.booster.pro.traffic.ScrollDetectableListView;
import com.ralrobex.memory.booster.pro.traffic.SortDialog;
import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.data.NativeAdData;
import com.fw.basemodules.ad.loader.listener.AdLoaderListener;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.events.AnalyticsEvent;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Screen that acts as the click listener for the three bottom-bar buttons and passes itself to
 * AppSelection as its listener, so selection callbacks arrive here.
 */
@SuppressWarnings("deprecation")
public class BearMg extends BaseActivity implements View.OnClickListener, AppSelection.Listener {

    /*
     * Layout
     */
    private Toolbar toolbar;
    /**
     * Hidden by loadApps while loading and shown again by BackupKeysLoader once the list is ready.
     */
    private RelativeLayout searchContainer;
    EditText searchInput;
    ImageView clearSearchButton;
    ScrollDetectableListView listView;
    TextView emptyHint;
    private LinearLayout loadingView;

    /*
     * Bottom Sheet
     */
    BottomSheetLayout bottomSheet;
    /**
     * Inflated once in onCreate and handed to the bottom sheet on every backup start, so its
     * panels keep the state of the last run until reset.
     */
    View sheetContent;
    LinearLayout bottomBar;
    TextView summaryText;
    LinearLayout openButton;
    LinearLayout uninstallButton;
    LinearLayout backupButton;
    private ImageView refreshIcon;

    /**
     * Ad card inside the sheet, filled only when the backup-time ad item has type 2.
     */
    GeelyNF adView;
    SmoothProgressBar progressBar;
    /**
     * spaceText shows the backup directory after a run, backupResultText the success and failure
     * counts, actionButton either cancels or opens the backup list.
     */
    TextView spaceText, backupResultText, actionButton;
    LinearLayout progressPanel;
    LinearLayout resultPanel;
    TextView progressText;
    /**
     * Placeholder shown in the sheet when no ad card is shown.
     */
    View emptyView;

    /*
     * Adapter
     */
    BackupAppsAdapter adapter;
    AppSelection selection;

    /*
     * Data
     */
    long totalSize;
    /**
     * Running total of the values reported by BackupTask.onProgress during the current run.
     */
    long doneSize;
    /**
     * Number of apps whose backup returned STATUS_SUCCESS in the current run.
     */
    int doneCount;
    /**
     * One-based position of the app being backed up, shown as "2/3" style progress.
     */
    int currentIndex;
    int totalCount;
    String currentName;
    /**
     * Flipped by the select-all menu item; onPrepareOptionsMenu picks that item's title from it.
     */
    boolean selectAll;
    /**
     * True from MSG_BACKUP_START until MSG_BACKUP_FINISHED; while set, back, the action button and
     * sheet dismissal ask to cancel instead of closing.
     */
    boolean cancelMode;
    /**
     * Multi-select mode: rows show a check icon instead of an arrow and taps add or remove apps
     * instead of opening the options dialog.
     */
    boolean selectionMode;
    /**
     * Sort index 0 to 5 understood by setSortOrder; read from preferences at start with 5 as the
     * default.
     */
    public int sortMode;
    private int listPadding;
    private int listPaddingTop;
    private int listPaddingBottom;
    /*
     * Ads
     */
    AdItem adInfo;
    AdResult currentAd;
    private int adPlacement;

    /*
     * Task
     */
    BackupTask currentTask;
    AdLoadTask adLoadTask;
    /**
     * Most recently started key loader, cancelled in onDestroy.
     */
    private BackupKeysLoader backupKeysLoader;

    /*
     * Handler
     */
    private MessageHandler handler;

    /**
     * Message codes handled by MessageHandler; each one triggers one of the UI updates described
     * there.
     */
    private static final int MSG_LIST_UPDATE = 0x02;
    private static final int MSG_BACKUP_START = 0x03;
    private static final int MSG_PROGRESS_CHANGED = 0x04;
    private static final int MSG_BACKUP_FINISHED = 0x05;

    private View adLayout;
    private GeelyPNV nativeAdView;
    private ViewGroup adContainer;
    private View adDivider;
    private AdLoader adLoader;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    ConfirmDialog dialog;
    /*
     * Backup Keys
     */
    private HashSet<String> backupKeys;
    /**
     * sql语句的排序
     */
    String sortOrder = "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED ASC ";

    /**
     * Rebuilds sortOrder so rows are always grouped by APP_TYPE first and then ordered by the key
     * the mode selects; mode 3, for example, gives "APP_TYPE ASC, APP_SIZE_VALUE DESC ". The value
     * is also stored in the field, which every later queryApps call reads.
     */
    final String setSortOrder(int mode) {
        sortOrder = "APP_TYPE ASC, ";
        switch (mode) {
            case 0:
                sortOrder += "APP_NAME  COLLATE LOCALIZED ASC ";
                break;
            case 1:
                sortOrder += "APP_NAME  COLLATE LOCALIZED DESC ";
                break;
            case 2:
                sortOrder += "APP_SIZE_VALUE ASC ";
                break;
            case 3:
                sortOrder += "APP_SIZE_VALUE DESC ";
                break;
            case 4:
                sortOrder += "APP_LAST_MODI_VALUE ASC ";
                break;
            case 5:
                sortOrder += "APP_LAST_MODI_VALUE DESC ";
                break;
            default:
                break;
        }
        return sortOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masking keeps only the size bits of screenLayout, so the comparison below sees just
        // small, normal, large or xlarge.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTablet = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Only large and xlarge screens may rotate; all others are held in portrait.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.a4);

        // Created on the main thread here, before any code can post to it, so every message is
        // handled on the main looper.
        handler = new MessageHandler(this);
        selection = new AppSelection(this);
        backupKeys = new HashSet<>();
        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);

        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ct));

        listPaddingTop = getResources().getDimensionPixelSize(R.dimen.ib);
        listPadding = getResources().getDimensionPixelSize(R.dimen.h1);
        listPaddingBottom = getResources().getDimensionPixelSize(R.dimen.h1);

        /*
         * data
         */
        sortMode = getSharedPreferences("sort", MODE_PRIVATE).getInt("SORT_FOR_APPS", 5);
        selectAll = false;
        cancelMode = false;

        totalCount = 0;
        totalSize = 0;
        doneSize = 0;
        doneCount = 0;
        currentIndex = 0;
        currentName = "";

        /*
         * layout
         */
        listView = (ScrollDetectableListView) findViewById(R.id.nq);
        emptyHint = (TextView) findViewById(R.id.ni);

        searchContainer = (RelativeLayout) findViewById(R.id.nn);
        searchInput = (EditText) findViewById(R.id.no);
        clearSearchButton = (ImageView) findViewById(R.id.np);

        bottomBar = (LinearLayout) findViewById(R.id.ud);
        summaryText = (TextView) findViewById(R.id.ue);
        openButton = (LinearLayout) findViewById(R.id.uf);
        uninstallButton = (LinearLayout) findViewById(R.id.ug);
        backupButton = (LinearLayout) findViewById(R.id.uh);
        uninstallButton.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        bottomSheet = (BottomSheetLayout) findViewById(R.id.nm);
        bottomSheet.setPeekSheetTranslation(getResources().getDimensionPixelSize(R.dimen.di));
        bottomSheet.setIgnoreTouchEventAndBackKeyEvent(true);

        sheetContent = LayoutInflater.from(BearMg.this).inflate(R.layout.cm, null);
        progressPanel = (LinearLayout) sheetContent.findViewById(R.id.u4);
        resultPanel = (LinearLayout) sheetContent.findViewById(R.id.u7);
        progressText = (TextView) sheetContent.findViewById(R.id.u5);
        progressBar = (SmoothProgressBar) sheetContent.findViewById(R.id.u6);
        backupResultText = (TextView) sheetContent.findViewById(R.id.u8);
        spaceText = (TextView) sheetContent.findViewById(R.id.u9);
        emptyView = sheetContent.findViewById(R.id.ua);
        adView = (GeelyNF) sheetContent.findViewById(R.id.u_);
        actionButton = (TextView) sheetContent.findViewById(R.id.ub);
        refreshIcon = (ImageView) sheetContent.findViewById(R.id.tv);

        loadingView = (LinearLayout) findViewById(R.id.pa);

        // The sort order has to be in place before the first query below reads it.
        setSortOrder(sortMode);

        /*
         * load apps
         */
        Cursor cursor = queryInstalled();
        if (adapter == null) {
            adapter = new BackupAppsAdapter(BearMg.this, cursor);
        }

        adLayout = LayoutInflater.from(BearMg.this).inflate(R.layout.cr, null, false);
        nativeAdView = (GeelyPNV) adLayout.findViewById(R.id.um);
        adContainer = (ViewGroup) adLayout.findViewById(R.id.pv);
        adDivider = adLayout.findViewById(R.id.un);

        // The ad header is added before setAdapter because older ListView versions reject header
        // views added after an adapter is set.
        listView.addHeaderView(adLayout);
        listView.setAdapter(adapter);
        // List-level click listeners are cleared because each row installs its own click and
        // long-click handlers in bindView.
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);

        loadApps(false);

        /*
         * Listeners
         */
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button only shows while there is text to clear.
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Single quotes are doubled before the keyword goes into the SQL literal, so
                // "Bob's" becomes "Bob''s"; an empty keyword falls back to all installed apps.
                String keyword = searchInput.getText().toString();
                String selection = "APP_IS_UNINSTALL = 0";
                if (!TextUtils.isEmpty(keyword)) {
                    // quotes are doubled so the keyword stays inside the LIKE literal
                    selection = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
                }
                if (adapter != null) {
                    Cursor cursor = queryApps(selection);
                    // An empty or failed query closes the cursor, leaves the old cursor in the
                    // adapter and swaps the list for the empty hint.
                    if (cursor != null && cursor.getCount() > 0) {
                        adapter.changeCursor(cursor);
                        adapter.notifyDataSetChanged();
                        emptyHint.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        emptyHint.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Enter runs the same query as the text watcher, then hides the keyboard; returning true
        // consumes the key-down so the field does not act on it.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (searchInput != null) {
                        String keyword = searchInput.getText().toString();
                        String selection = "APP_IS_UNINSTALL = 0";
                        if (!TextUtils.isEmpty(keyword)) {
                            // quotes are doubled so the keyword stays inside the LIKE literal
                            selection = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
                        }
                        if (adapter != null) {
                            Cursor cursor = queryApps(selection);
                            if (cursor != null && cursor.getCount() > 0) {
                                adapter.changeCursor(cursor);
                                adapter.notifyDataSetChanged();
                                emptyHint.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                emptyHint.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                        CleanUtils.hideKeyboard(BearMg.this);
                    }
                    return true;
                }
                return false;
            }
        });
        // refreshList restores the unfiltered list, and setText("") also fires afterTextChanged
        // with an empty keyword, which queries all installed apps again.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BearMg.this.refreshList();
                clearSearchButton.setVisibility(View.GONE);
                searchInput.setText("");
            }
        });
        // Touching the list hides the keyboard; returning false leaves scrolling and row clicks to
        // work as usual.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CleanUtils.hideKeyboard(BearMg.this);
                return false;
            }
        });
        // While a backup runs this button asks to cancel; after it finishes, it opens BearBH and
        // closes the sheet.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelMode) {
                    showCancelDialog();
                } else {
                    Intent intent = new Intent(BearMg.this, BearBH.class);
                    startActivity(intent);
                    bottomSheet.dismissSheet();
                }
            }
        });
        // Closes the finished sheet and reloads backup keys so rows show the new check marks.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BearMg.this.bottomSheet.dismissSheet();
                BearMg.this.loadApps(false);
            }
        });
        if (adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        // Header ad loader with a 15 000 ms timeout; adStateListener puts the result into the list
        // header.
        adLoader = new AdLoader(this.getApplicationContext(), 12);
        adLoader.timeoutMillis = 15 * 1000;
        adLoader.listener = adStateListener;
        adLoader.load();
        // Registered last, after all views exist, because the event handlers call loadApps, which
        // touches them.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles the backup, uninstall and open buttons of the bottom bar and does nothing while no
     * app is selected. Uninstall and open act only when exactly one app is selected; every path
     * ends by clearing the selection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int size = selection.getSelectedApps().size();
        if (size <= 0) {
            return;
        }
        switch (id) {
            case R.id.uh:
                backupSelected();
                clearSelection();
                break;
            case R.id.ug:
                if (selection.selected.size() == 1) {
                    AppHelper.uninstallApp(this, selection.getSelectedApps().get(0).packageName);
                    Analytics.logEvent(BearMg.this, "appsmanager", "uninstall");
                }
                clearSelection();
                break;
            case R.id.uf:
                if (selection.selected.size() == 1) {
                    AppHelper.launchApp(this, selection.getSelectedApps().get(0).packageName);
                    Analytics.logEvent(BearMg.this, "appsmanager", "open");
                }
                clearSelection();
                break;
        }
        clearSelection();
    }

    /**
     * Starts a backup of all selected apps: begins loading a backup-time ad, queues
     * MSG_BACKUP_START, resets the counters and starts the chain at index 0. With apps of sizes
     * 10, 20 and 30, totalSize becomes 60 and progress is measured against that.
     */
    final void backupSelected() {
        if (selection.selected.size() > 0) {
            adLoadTask = new AdLoadTask(BearMg.this, 31, adLoadCallback, false);
            adLoadTask.execute(new Void[0]);
            final List<AppBean> apps = selection.getSelectedApps();
            final String countLabel = "(" + apps.size() + ")";
            // The message is only queued here; it is handled after this method returns, when the
            // counters below have already been reset.
            handler.sendMessage(handler.obtainMessage(MSG_BACKUP_START));

            totalCount = apps.size();
            doneCount = 0;
            doneSize = 0;
            totalSize = 0;
            for (int i = 0; i < totalCount; i++) {
                totalSize += apps.get(i).size;
            }
            // The list is captured before clearSelection runs in the caller, so clearing the
            // selection does not change what gets backed up.
            backupFrom(apps, 0);

            Analytics.logEvent(BearMg.this, "appsmanager", "backup" + countLabel);
        }
    }

    /**
     * Clears the selection and queues a list update; with nothing selected, that update hides the
     * bottom bar and leaves selection mode.
     */
    public final void clearSelection() {
        selection.clear();
        requestRefresh();
    }

    /**
     * Backs up apps strictly one at a time: each task's onFinished calls this again with index +
     * 1. For three apps the calls go 0, 1, 2, then 3, where no app is left and the finish message
     * is sent.
     */
    private void backupFrom(final List<AppBean> apps, final int index) {
        // An index past the end yields no app, which ends the chain.
        final AppBean appBean = index < apps.size() ? apps.get(index) : null;
        if (appBean != null) {
            currentTask = new BackupTask(this, appBean.apkPath, appBean.appName, appBean.versionName, new BackupTask.BackupCallback() {
                @Override
                public void onStart() {
                    // Stored one-based so the progress text reads 1/3 for the first app.
                    currentIndex = index + 1;
                    currentName = apps.get(index).appName;
                }

                @Override
                public void onFinished(int result, File savedFile) {
                    // Only successful backups count, and only they repoint the bean's apkPath to
                    // the saved copy; failures still move on to the next app.
                    if (result == BackupTask.STATUS_SUCCESS) {
                        appBean.apkPath = savedFile.getAbsolutePath();
                        doneCount++;
                    }
                    // Cleared before the next task starts, so a cancel never targets a task that
                    // has already finished.
                    currentTask = null;
                    backupFrom(apps, index + 1);
                }

                @Override
                public void onProgress(long current) {
                    // Each report is added to doneSize and a progress message is queued for the
                    // handler to redraw the bar.
                    doneSize += current;
                    handler.sendMessage(handler.obtainMessage(MSG_PROGRESS_CHANGED));
                }
            });
            currentTask.execute(new Void[0]);
        }
        // Reached when the last task's onFinished calls in with index equal to the list size.
        if (index == apps.size()) {
            handler.sendMessage(handler.obtainMessage(MSG_BACKUP_FINISHED));
        }
    }

    private Cursor queryInstalled() {
        return queryApps("APP_IS_UNINSTALL = 0");
    }

    /**
     * Runs a provider query with the current sortOrder; any exception is printed and null
     * returned, so callers must cope with a null cursor.
     */
    private Cursor queryApps(String selection) {
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(AppsProvider.CONTENT_URI, null, selection, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Re-queries all installed apps with the current sort and no search filter.
     */
    public final void refreshList() {
        Cursor cursor = queryInstalled();
        if (adapter != null) {
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kept so the next forced refresh and onDestroy can remove it from the manager's listener
     * list.
     */
    private AppListManager.AppListListener appListListener;

    /**
     * Resets the sheet to its progress panel, clears the selection and shows the loading view,
     * then reloads the data. forceRefresh rescans apps on a background thread before loading keys;
     * otherwise the keys are loaded at once.
     */
    public final void loadApps(boolean forceRefresh) {
        progressPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        // Cancel text while a backup runs, otherwise the text for opening the backup list.
        actionButton.setText(cancelMode ? R.string.e9 : R.string.d4);

        adView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        selection.clear();
        totalSize = 0;
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (forceRefresh) {
            // Dropping the cursor empties the list while the scan runs.
            adapter.changeCursor(null);
            AppListManager manager = AppListManager.getInstance(this);
            AppListManager.AppListListener listener = new AppListManager.AppListListener() {
                @Override
                public void onAppsChanged() {
                    backupKeysLoader = new BackupKeysLoader();
                    backupKeysLoader.execute(new Void[0]);
                }
            };
            // Each forced refresh replaces the listener of the one before; onDestroy removes it.
            manager.listeners.remove(appListListener);
            appListListener = listener;
            manager.listeners.add(listener);
            // When the scan reports a change, the listener starts a BackupKeysLoader, which then
            // swaps in the fresh cursor.
            Executors.newCachedThreadPool().execute(new AppListScanTask(manager));
        } else {
            backupKeysLoader = new BackupKeysLoader();
            backupKeysLoader.execute(new Void[0]);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * All four AppSelection callbacks queue the same list update, so the bottom bar or options
     * dialog reflect the new selection.
     */
    @Override
    public final void onItemAdded() {
        requestRefresh();
    }

    @Override
    public final void onItemRemoved() {
        requestRefresh();
    }

    @Override
    public final void onListLoaded() {
        requestRefresh();
    }

    @Override
    public final void onCleared() {
        requestRefresh();
    }

    /**
     * Queuing instead of updating at once lets the current click handler finish first, so the
     * update sees its final selection and flags.
     */
    private void requestRefresh() {
        handler.sendMessage(handler.obtainMessage(MSG_LIST_UPDATE));
    }

    /**
     * Back closes the sheet (or asks to cancel a running backup) first, then leaves selection
     * mode, and only otherwise falls through to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheet.isSheetShowing()) {
                if (cancelMode) {
                    showCancelDialog();
                } else {
                    bottomSheet.dismissSheet();
                    loadApps(false);
                }
                return true;
            } else {
                if (selectionMode) {
                    clearSelection();
                    totalSize = 0;
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirmation with two buttons: the first only closes the dialog and lets the backup
     * continue; the second stops the running task and shows the result for what was done so far.
     */
    final void showCancelDialog() {
        dialog = DialogUtils.showTextDialog(this, null, getString(R.string.e_), R.string.e9, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, R.string.i6, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The finish message is queued even after a cancel, so the result panel shows the
                // counts reached before stopping.
                if (currentTask != null) {
                    currentTask.cancel(true);
                }
                handler.sendMessage(handler.obtainMessage(MSG_BACKUP_FINISHED));
                bottomSheet.dismissSheet();
                cancelMode = false;
                loadApps(false);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logEvent(BearMg.this, "appsmanager", "null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Title switches between two strings based on selectAll.
        super.onPrepareOptionsMenu(menu);
        MenuItem checkAllItem = menu.findItem(R.id.a5k);
        if (checkAllItem != null) {
            checkAllItem.setTitle(selectAll ? R.string.k8 : R.string.je);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored while the backup sheet is on screen.
        if (bottomSheet.isSheetShowing()) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.a5h) {
            Intent intent = new Intent(this, BearBH.class);
            startActivity(intent);
        } else if (itemId == R.id.a5j) {
            if (bottomSheet.isSheetShowing()) {
                bottomSheet.dismissSheet();
            }
            // Forced refresh rescans installed apps instead of only reloading backup keys.
            loadApps(true);
        } else if (itemId == R.id.a5k) {
            toggleSelectMode();
        } else if (itemId == R.id.a5i) {
            SortDialog dialog = new SortDialog(this, new SortDialog.SortListener() {
                @Override
                public void onSortSelected(int selected) {
                    // The chosen mode is applied to the list at once.
                    sortMode = selected;
                    setSortOrder(selected);
                    refreshList();
                }
            });
            dialog.popDialog.setContentView(dialog.rootView);
            dialog.popDialog.show();
            Window dialogWindow = dialog.popDialog.getWindow();
            // The dialog takes four fifths of the screen width; on a 1080-pixel-wide screen that
            // is 864 pixels.
            dialogWindow.setLayout(dialog.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置dialog显示的位置
            dialogWindow.setGravity(Gravity.CENTER);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Select-all toggle: the first call selects every row of the adapter's current cursor (the
     * search-filtered rows if a search is active), the next call clears the selection and leaves
     * selection mode.
     */
    private void toggleSelectMode() {
        selectionMode = true;
        selectAll = !selectAll;
        if (selectAll) {
            List<AppBean> list = new ArrayList<>();
            Cursor cursor = adapter.getCursor();
            // An empty cursor makes moveToFirst return false, so nothing is added and totalSize
            // stays 0.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppBean bean = new AppBean();
                    bean.appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
                    bean.versionName = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
                    bean.size = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
                    bean.apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
                    bean.packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    bean.appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
            selection.addAll(list);
            // totalSize is recomputed from the selected rows, not added to, so a second select-all
            // does not double it.
            totalSize = 0;
            for (int i = 0; i < list.size(); i++) {
                totalSize += list.get(i).size;
            }
        } else {
            selectionMode = false;
            selection.clear();
            totalSize = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows either the selection check icon (one of two drawables depending on whether the package
     * is selected) or the arrow, depending on selectionMode.
     */
    final void updateItemState(final View itemView, String packageName) {
        if (itemView.getTag() instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) itemView.getTag();
            if (selectionMode) {
                holder.arrowIcon.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                if (holder.itemContainer != null && selection != null && selection.isSelected(packageName)) {
                    holder.selectedIcon.setImageResource(R.drawable.iv);
                } else {
                    holder.selectedIcon.setImageResource(R.drawable.iu);
                }
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row tap. In selection mode it toggles the app and keeps totalSize in step; otherwise it
     * selects the single app with selectionMode false, so the queued list update opens the options
     * dialog for it.
     */
    public final void toggleApp(String appName, String versionName, long appSize, String path, String packageName, int type) {
        if (selection != null) {
            if (selectionMode) {
                AppBean appBean = buildAppBean(appName, versionName, appSize, path, packageName, type);
                boolean selected = selection.toggle(appBean);
                // toggle reports whether the app is now selected; the size is added on select and
                // subtracted on deselect.
                if (selected) {
                    totalSize += appSize;
                } else {
                    totalSize -= appSize;
                }
                adapter.notifyDataSetChanged();
            } else {
                AppBean appBean = buildAppBean(appName, versionName, appSize, path, packageName, type);
                selectionMode = false;
                selection.toggle(appBean);
            }
        }
    }

    /**
     * 构建AppBean
     */
    static AppBean buildAppBean(String appName, String versionName, long appSize, String path, String packageName, int type) {
        AppBean appBean = new AppBean();
        appBean.appName = appName;
        appBean.versionName = versionName;
        appBean.size = appSize;
        appBean.apkPath = path;
        appBean.packageName = packageName;
        appBean.appType = type;
        return appBean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selection != null) {
            // Empties the shared selection so no selected apps outlive the screen.
            selection.selected.clear();
        }
        if (backupKeysLoader != null) {
            backupKeysLoader.cancel(true);
        }
        if (adLoadTask != null) {
            adLoadTask.release();
            adLoadTask = null;
        }
        EventBus.getDefault().unregister(this);
        // Removes the scan listener so a later scan does not call into this destroyed screen.
        AppListManager.getInstance(this).listeners.remove(appListListener);

        if (adLoader != null) {
            // The listener is detached before destroy so no ad callback reaches the views after
            // teardown.
            adLoader.listener = null;
            adLoader.destroy();
        }
        if (adLoadTask != null) {
            adLoadTask.release();
            adLoadTask = null;
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread, so loadApps can touch
     * views here.
     */
    public void onEventMainThread(AppListChangedEvent event) {
        loadApps(false);
    }

    /**
     * Reloads the list 300 ms after a package is installed.
     */
    public void onEvent(PackageAddedEvent event) {
        if (event != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadApps(false);
                }
            }, 300);
        }
    }

    /**
     * Reloads the list 300 ms after a package is removed.
     */
    public void onEvent(PackageRemovedEvent event) {
        if (event != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadApps(false);
                }
            }, 300);
        }
    }

    /**
     * Ad listener for the native ad in the app list header
     */
    private AdLoaderListener adStateListener = new AdLoaderListener() {
        @Override
        public void onError(int placementId, String status, String eventType) {
        }

        @Override
        public void onNativeAdLoaded(NativeAdData ad) {
            showAd();
        }

        @Override
        public void onAdLoaded(AdItem adInfo) {
            if (adInfo != null) {
                showAd();
            }
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdClicked() {
        }

        // Shows the header container, hides the badge and lets only the action view take clicks;
        // the header and divider become visible only if the loader reports the ad was shown.
        private void showAd() {
            adContainer.setVisibility(View.VISIBLE);
            nativeAdView.setVisibility(View.VISIBLE);
            nativeAdView.badgeView.setVisibility(View.GONE);
            List<View> nativeClickViews = new ArrayList<>();
            nativeClickViews.add(nativeAdView.actionView);
            if (adLoader.show(adContainer, nativeClickViews, null)) {
                adLayout.setVisibility(View.VISIBLE);
                adDivider.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Ad Load Listener for App list
     */
    private AdLoadListener adEventListener = new AdLoadListener() {
        @Override
        public void onAdFailed() {

        }

        @Override
        public void onConfigLoaded(AdConfig moduleConfig) {
        }

        @Override
        public void onAdReloaded(AdResult result) {
            showNativeAd(result);
        }

        @Override
        public void onAdLoaded(AdResult result) {
            showNativeAd(result);
        }
    };

    /**
     * Binds a loaded native ad into the list header, or hides the header.
     */
    private void showNativeAd(AdResult result) {
        if (result != null) {
            final NativeAd ad = ((NativeAdResult) result).getNativeAd();
            if (ad != null) {
                adLayout.setVisibility(View.VISIBLE);
                adDivider.setVisibility(View.VISIBLE);
                nativeAdView.setVisibility(View.VISIBLE);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdView.actionView);
                nativeAdView.badgeView.setVisibility(View.GONE);
                GeelyPNV adCard = nativeAdView;
                int placement = adPlacement;
                String sourceId = result.getSourceId();
                // The ad's cover image is loaded into the card's icon view only when the ad has
                // one.
                if (ad.getAdCoverImage() != null) {
                    Picasso.with(adCard.getContext()).load(ad.getAdCoverImage().getUrl()).into(adCard.iconView, null);
                }
                adCard.titleText.setText(ad.getAdTitle());
                adCard.bodyText.setText(ad.getAdBody());
                adCard.actionView.setText(ad.getAdCallToAction());
                // Old AdChoices views are removed first so binding a reloaded ad does not stack a
                // second one.
                if (adCard.adChoicesContainer != null && adCard.adChoicesContainer.getChildCount() > 0) {
                    adCard.adChoicesContainer.removeAllViews();
                }
                AdChoicesView adChoicesView = new AdChoicesView(adCard.getContext(), ad, true);
                adCard.adChoicesContainer.addView(adChoicesView);
                // Unregistering first ties the card only to the current ad before clicks are
                // registered for it.
                ad.unregisterView();
                if (clickableViews.size() == 0) {
                    ad.registerViewForInteraction(adCard.contentContainer);
                } else {
                    ad.registerViewForInteraction(adCard.contentContainer, clickableViews);
                }
                // Passes the ad, its source id and adPlacement to the click tracker.
                AdClickTracker.track(adCard.getContext(), ad, sourceId, placement, null);
            } else {
                adLayout.setVisibility(View.GONE);
                adDivider.setVisibility(View.GONE);
                nativeAdView.setVisibility(View.GONE);
            }
        } else {
            adLayout.setVisibility(View.GONE);
            adDivider.setVisibility(View.GONE);
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /*
     * Ad Load Listener for App Backup
     */
    AdLoadTask.AdLoadCallback adLoadCallback = new AdLoadTask.AdLoadCallback() {

        @Override
        public void onAdLoaded(final AdItem result) {
            adInfo = result;
        }

        @Override
        public void onAdFailed() {

        }
    };

    /**
     * Cursor adapter for the app rows; the true flag asks CursorAdapter to requery automatically
     * when the data changes.
     */
    final class BackupAppsAdapter extends CursorAdapter {

        public BackupAppsAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
        }

        /**
         * Inflates a row once and caches its child views in an AppViewHolder tag, so bindView
         * never has to look them up again.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(R.layout.cq, parent, false);

            AppViewHolder holder = new AppViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.uc);
            holder.sizeView = (TextView) convertView.findViewById(R.id.uj);
            holder.versionView = (TextView) convertView.findViewById(R.id.mx);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.m9);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.ul);
            holder.iconView = (ImageView) convertView.findViewById(R.id.lw);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.ui);
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.uk);
            holder.dividerView = convertView.findViewById(R.id.by);
            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Fills a recycled row from the cursor's current position and installs fresh click
         * handlers that capture that row's values.
         */
        @Override
        public void bindView(final View itemView, final Context context, final Cursor cursor) {

            AppViewHolder holder = (AppViewHolder) itemView.getTag();
            final String appSize = cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE"));
            final String path = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
            final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            final String versionName = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
            String apkName = AppHelper.sanitizeFileName(appName) + "_" + AppHelper.sanitizeFileName(versionName) + ".apk";
            final long appSizeValue = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
            final int appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
            holder.nameView.setText(appName);
            holder.sizeView.setText(appSize);
            holder.versionView.setText("V" + versionName);
            if (holder.iconView.getTag() == null || !holder.iconView.getTag().equals("pkg://" + packageName)) {
                Picasso.with(BearMg.this).load("pkg://" + packageName)
                        .error(R.drawable.qb)
                        .placeholder(R.drawable.qb).into(holder.iconView, null);
                holder.iconView.setTag("pkg://" + packageName);
            }

            // A row is marked only when this exact package and version were backed up; an older
            // backup of the same package does not count.
            if (backupKeys.contains(packageName + ':' + versionName)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }

            updateItemState(itemView, packageName);

            int position = cursor.getPosition();
            // The first row of the cursor gets no divider.
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleApp(appName, versionName, appSizeValue, path, packageName, appType);
                    EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_achievement_unlocked"));
                }
            });

            // Long-press starts multi-select: it acts only on an app not yet selected, and outside
            // selection mode it first drops any earlier selection and its total.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AppBean appBean = buildAppBean(appName, versionName, appSizeValue, path, packageName, appType);
                    if (selection != null && !selection.isSelected(appBean.packageName)) {
                        if (!selectionMode) {
                            totalSize = 0;
                            // The update queued by clearSelection runs after this handler returns,
                            // so it sees the one-app selection with selectionMode already true and
                            // shows the bottom bar.
                            clearSelection();
                            selectionMode = true;
                        }
                        boolean selected = selection.toggle(appBean);
                        if (selected) {
                            totalSize += appSizeValue;
                        } else {
                            totalSize -= appSizeValue;
                        }
                        updateItemState(v, packageName);
                    }
                    // Returning true consumes the long-press so the row's click listener does not
                    // also run.
                    return true;
                }
            });

            // The inner container gets its own listener, so taps on it follow the same selection
            // rules as taps on the row.
            if (selectionMode) {
                holder.itemContainer.setBackgroundResource(0);
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleApp(appName, versionName, appSizeValue, path, packageName, appType);
                    }
                });
            } else {
                // Outside selection mode the container gets the theme's background attribute back;
                // in selection mode that background is removed.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.d1, typedValue, true);
                holder.itemContainer.setBackgroundResource(typedValue.resourceId);
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppBean appBean = buildAppBean(appName, versionName, appSizeValue, path, packageName, appType);
                        selectionMode = false;
                        selection.toggle(appBean);
                    }
                });
            }
        }
    }

    /**
     * Loads the "package:version" keys of backed-up apps, then reloads the list.
     */
    final class BackupKeysLoader extends BaseTask {
        /**
         * Reads every backup record newest first and builds "package:version" keys; for an empty
         * cursor isAfterLast is already true, so the loop is skipped.
         */
        @Override
        protected Object doInBackground() {
            Cursor c = getContentResolver().query(BackupAppsProvider.CONTENT_URI, null,
                    "", null, "_id DESC");
            List<String> backupKeys = new ArrayList<>();
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String pkgVer = c.getString(c.getColumnIndexOrThrow("PACKAGE_NAME"))
                            + ":" + c.getString(c.getColumnIndexOrThrow("APP_VERSION"));
                    backupKeys.add(pkgVer);
                    c.moveToNext();
                }
                c.close();
            }
            return backupKeys;
        }

        /**
         * Copies the keys into the existing set instead of replacing it, because bindView reads
         * the same set through the field.
         */
        @Override
        protected void onPostExecute(Object result) {
            List<String> backupKeys = (List<String>) result;
            BearMg.this.backupKeys.clear();
            BearMg.this.backupKeys.addAll(backupKeys);

            // Re-applies the saved sort before re-querying, so rows keep the user's chosen order
            // after a reload.
            setSortOrder(sortMode);
            Cursor cursor = queryInstalled();
            if (adapter == null) {
                adapter = new BackupAppsAdapter(BearMg.this, cursor);
            } else {
                adapter.changeCursor(cursor);
            }
            // Ends the loading state only the first time after loadApps showed it; later reloads
            // just swap the cursor.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the activity through a WeakReference, so messages still queued after the screen closes
     * neither keep it alive nor touch it.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<BearMg> activityRef;

        MessageHandler(final BearMg activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            BearMg activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Rebuilds the selection UI. With nothing selected it hides the bottom bar and
                    // resets both modes; a single tap outside selection mode opens an options
                    // dialog for the first selected app; in selection mode it updates the bottom
                    // bar.
                    case MSG_LIST_UPDATE: {
                        boolean isSelectedOneApp = false;
                        List<AppBean> selectedApps = activity.selection.getSelectedApps();
                        int size = selectedApps.size();
                        if (size <= 0) {
                            activity.bottomBar.setVisibility(View.GONE);
                            activity.selectAll = false;
                            activity.selectionMode = false;
                            return;
                        } else {
                            AppBean bean = selectedApps.get(0);
                            if (bean != null) {
                                if (!activity.selectionMode) {
                                    isSelectedOneApp = true;
                                }
                                final String appPath = bean.apkPath;
                                final String appName = bean.appName;
                                final String pkgName = bean.packageName;
                                final int type = bean.appType;
                                // Only the app picked by a single tap reaches here, because
                                // toggleApp leaves selectionMode false for that case.
                                if (isSelectedOneApp) {
                                    //for one
                                    final OptionsDialog dialog = new OptionsDialog(activity);
                                    dialog.addItem(R.drawable.kj, R.string.i_, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            AppHelper.launchApp(activity, pkgName);
                                            dialog.dismiss();
                                            Analytics.logEvent(activity, "appsmanager", "open");
                                        }
                                    });
                                    View.OnClickListener uninstallListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Uninstall only works for apps whose type is 1; for
                                            // others the item shows but does nothing.
                                            if (type == 1) {
                                                AppHelper.uninstallApp(activity, pkgName);
                                                dialog.dismiss();
                                                Analytics.logEvent(activity, "appsmanager", "uninstall");
                                            }
                                        }
                                    };
                                    boolean canUninstall = type == 1;
                                    View uninstallItem = dialog.inflater.inflate(R.layout.gq, null);
                                    ImageView uninstallIcon = (ImageView) uninstallItem.findViewById(R.id.a2k);
                                    ((TextView) uninstallItem.findViewById(R.id.a2l))
                                            .setText(dialog.activity.getString(R.string.k5));
                                    uninstallIcon.setImageResource(R.drawable.kg);
                                    if (!canUninstall) {
                                        // the item stays but is dimmed when uninstalling is not possible
                                        uninstallItem.findViewById(R.id.ud).setAlpha(0.2F);
                                    }
                                    uninstallItem.setOnClickListener(uninstallListener);
                                    dialog.itemContainer.addView(uninstallItem);

                                    dialog.addItem(R.drawable.kf, R.string.cw, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            activity.backupSelected();
                                            dialog.dismiss();
                                        }
                                    });
                                    // Dismissing the dialog in any way clears the selection, so
                                    // the next tap starts fresh.
                                    dialog.show(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            activity.clearSelection();
                                        }
                                    });
                                } else {
                                    //for more
                                    if (activity.bottomBar != null && activity.bottomBar.getVisibility() == View.GONE) {
                                        activity.bottomBar.setVisibility(View.VISIBLE);
                                    }
                                    activity.backupButton.setVisibility(View.VISIBLE);
                                    String text;
                                    // With three apps selected the summary shows the count and the
                                    // formatted totalSize, and open and uninstall are hidden
                                    // because they need exactly one app.
                                    if (size > 1) {
                                        text = "";
                                        text += activity.getString(R.string.e5, String.valueOf(size));
                                        text += ", " + CleanUtils.formatSize(activity.totalSize);
                                        activity.summaryText.setText(text);
                                        activity.uninstallButton.setVisibility(View.GONE);
                                        activity.openButton.setVisibility(View.GONE);
                                    } else {
                                        text = "";
                                        text += activity.getString(R.string.e4);
                                        text += ", " + CleanUtils.formatSize(activity.totalSize);
                                        activity.summaryText.setText(text);
                                        // For one selected app, uninstall appears only when its
                                        // type is 1; open is always offered.
                                        activity.uninstallButton.setVisibility(bean.appType == 1 ? View.VISIBLE : View.GONE);
                                        activity.openButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Switches the screen into backup mode: sets cancelMode, hides the bottom bar,
                    // shows the sheet with an empty progress bar, and picks the sheet's ad area
                    // from adInfo.
                    case MSG_BACKUP_START: {
                        if (activity.currentAd != null) {
                            activity.currentAd.destroy();
                        }
                        activity.cancelMode = true;
                        activity.bottomBar.setVisibility(View.GONE);

                        activity.bottomSheet.showWithSheetView(activity.sheetContent);
                        // Dismissing the sheet mid-backup asks to cancel; after a finished run it
                        // reloads the list instead.
                        OnSheetDismissedListener dismissListener = new OnSheetDismissedListener() {
                            @Override
                            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                                if (activity.cancelMode) {
                                    activity.showCancelDialog();
                                } else {
                                    activity.loadApps(false);
                                }
                            }
                        };
                        // register the listener that runs when the sheet is dismissed
                        activity.bottomSheet.addOnSheetDismissedListener(dismissListener);
                        activity.progressText.setText(activity.getResources().getString(R.string.d3));
                        activity.progressPanel.setVisibility(View.VISIBLE);
                        activity.progressBar.setProgress(0);
                        activity.resultPanel.setVisibility(View.GONE);
                        // cancelMode was just set, so this always shows the cancel text at the
                        // start.
                        activity.actionButton.setText(activity.cancelMode ? R.string.e9 : R.string.d4);
                        // An ad item of type 1 is shown without a container; type 2 is drawn into
                        // the sheet's ad card, which then expands the sheet; with no ad item the
                        // placeholder stays.
                        if (activity.adInfo != null) {
                            if (activity.adInfo.type == 1) {
                                AdLoader adLoader = new AdLoader(activity.getApplicationContext(), 31);
                                adLoader.show(null, null, null);
                                AdShowRecord.recordAdShow(activity.getApplicationContext(), 31);
                            } else if (activity.adInfo.type == 2) {
                                GeelyNF adView = activity.adView;
                                List<View> nativeClickViews = new ArrayList<>();
                                nativeClickViews.add(adView.callToActionText);
                                new AdLoader(adView.getContext(), 31).show(adView.adContainer, nativeClickViews, null);
                                activity.emptyView.setVisibility(View.GONE);
                                activity.adView.setVisibility(View.VISIBLE);
                                if (activity.bottomSheet.isSheetShowing()) {
                                    activity.bottomSheet.expandSheet();
                                }
                                AdShowRecord.recordAdShow(activity.getApplicationContext(), 31);
                            }
                        } else {
                            activity.emptyView.setVisibility(View.VISIBLE);
                            activity.adView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Shows text like "2/3(name)" and the percentage doneSize*100/totalSize: 45
                    // done of 180 gives 25. A zero totalSize shows 0 instead of dividing.
                    case MSG_PROGRESS_CHANGED:
                        activity.progressText.setText(activity.getResources().getString(R.string.d5) + " " + activity.currentIndex + "/"
                                + activity.totalCount + "(" + activity.currentName + ")");
                        activity.progressBar.setProgress(activity.totalSize != 0 ? (int) (activity.doneSize * 100 / activity.totalSize) : 0);
                        break;
                    // Ends backup mode and lets the sheet react to touch and back again. The
                    // result shows the success count and, only if some failed, the failure count:
                    // 5 apps with 3 done shows ":3" then "/…:2".
                    case MSG_BACKUP_FINISHED: {
                        activity.bottomSheet.setIgnoreTouchEventAndBackKeyEvent(false);
                        activity.cancelMode = false;
                        activity.progressPanel.setVisibility(View.GONE);
                        activity.resultPanel.setVisibility(View.VISIBLE);
                        String resultString = "";
                        resultString += activity.getResources().getString(R.string.cx);
                        resultString += "(";

                        resultString += activity.getResources().getString(R.string.jv) + ":" + activity.doneCount;

                        if (activity.totalCount - activity.doneCount > 0) {
                            resultString += "/" + activity.getResources().getString(R.string.ge) + ":"
                                    + (activity.totalCount - activity.doneCount);
                        }
                        resultString += ")";

                        activity.backupResultText.setText(resultString);
                        activity.spaceText.setText(activity.getResources().getString(R.string.d2, AppHelper.getRelativeBackupDirectory()));
                        activity.actionButton.setText(activity.cancelMode ? R.string.e9 : R.string.d4);
                        // totalSize and currentName are reset here so the next selection starts
                        // from zero.
                        activity.totalSize = 0;
                        activity.currentName = "";
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cached child views of one list row, stored as the row's tag by newView and read by bindView
     * and updateItemState.
     */
    static final class AppViewHolder {
        TextView nameView;
        TextView versionView;
        TextView sizeView;
        //选中的图标
        ImageView selectedIcon;
        //箭头
        ImageView arrowIcon;
        ImageView iconView;
        ImageView checkedIcon;

        LinearLayout itemContainer;
        View dividerView;

    }

}

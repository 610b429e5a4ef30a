/*
 * Builds and shows the app's update, rating and store-prompt dialogs for one Activity, and keeps
 * the preference counters that decide when the rating prompt appears. UpdateCheckTask asks
 * VersionLoader for a newer release, at most once a day unless forced, and either installs a
 * downloaded APK or opens showUpdateDialog. recordCleanTimes flags the third and eighth clean in
 * the "sort" preferences, and showRatingIfNeeded later turns that flag into one showRatingDialog
 * call. The rating dialog can open a second dialog stored in feedbackDialog, which the two
 * listener classes dismiss through this object.
 */
package com.ralrobex.memory.booster.pro.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.traffic.ConfirmDialog;
import com.ralrobex.memory.booster.pro.traffic.CustomAlertDialog;
import com.ralrobex.memory.booster.pro.traffic.InnerScrollView;
import com.ralrobex.memory.booster.pro.traffic.LinkClickListener;
import com.ralrobex.memory.booster.pro.traffic.NegativeButtonListener;
import com.ralrobex.memory.booster.pro.traffic.PositiveButtonListener;
import com.fw.basemodules.model.VersionInfo;
import com.fw.basemodules.update.VersionLoader;
import com.fw.basemodules.utils.PackageUtils;

import java.io.File;
import java.util.Random;

public final class AppDialogs {
    public static boolean promptEnabled = false;
    /**
     * Holds the last dialog built by showUpdateDialog, so a second call while it is still showing
     * returns it instead of stacking another window.
     */
    public CustomAlertDialog updateDialog;
    /**
     * Assigned only at the end of showRatingDialog; the remind, rate and five-star handlers
     * dismiss the dialog through this field when clicked.
     */
    ConfirmDialog ratingDialog;
    /**
     * Replaced each time the store-prompt dialog opens; DismissFeedbackListener and
     * RateFeedbackListener dismiss it through this field, so it must be set before either of them
     * is clicked.
     */
    ConfirmDialog feedbackDialog;
    public UpdateCheckTask updateTask;
    protected Activity activity;

    public static AppDialogs create(Activity activity) {
        return new AppDialogs(activity);
    }

    private AppDialogs(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts Panda as the root of a fresh task, with FLAG_ACTIVITY_CLEAR_TASK removing the
     * activities already in it.
     */
    public static void restartMain(Activity activity) {
        Intent intent = new Intent(activity, Panda.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // FLAG_ACTIVITY_CLEAR_TASK has no effect below API 11, so on those versions the calling
        // screen is finished by hand unless it is Panda itself.
        if (Build.VERSION.SDK_INT < 11 && (activity != null) && !(activity instanceof Panda)) {
            activity.finish();
        }
    }

    public final CustomAlertDialog showUpdateDialog(final VersionInfo versionInfo, final SharedPreferences prefs, final File apkFile) {
        // Reuses a dialog that is already on screen, so repeated update checks never stack
        // windows.
        if (updateDialog != null && updateDialog.isShowing()) {
            return updateDialog;
        }
        // Without version data or preferences nothing is built, and the previous dialog, possibly
        // null, is returned.
        if (versionInfo == null || prefs == null)
            return updateDialog;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        final String versionName = versionInfo.versionName;
        builder.title = builder.context.getString(R.string.ck) + " " + versionName;
        final String changes = versionInfo.changes;
        builder.message = builder.context.getString(R.string.kc, changes);
        final String sizeText = versionInfo.sizeText;
        builder.positiveText = builder.context.getString(R.string.kd, sizeText);
        builder.negativeText = versionInfo.cancelText;
        builder.linkUrl = versionInfo.apkUrl;
        CustomAlertDialog.setCancelableByDefault(true);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Records that the user accepted an update; the flag is written once and never
                // reset here.
                if (!prefs.getBoolean("UPDATE_DIALOG_IS_UPDATED", false)) {
                    prefs.edit().putBoolean("UPDATE_DIALOG_IS_UPDATED", true).commit();
                }
                CleanUtils.installApk(activity, apkFile);
                dialog.dismiss();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        final Context context = builder.context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        View layout = inflater.inflate(R.layout.i1, null);
        // In portrait the content is inset by a twentieth of the screen width on each side, e.g.
        // 1080 px wide gives 54 px left and right.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            layout.setPadding(w / 20, 0, w / 20, 0);
        }
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        builder.titleView = (TextView) layout.findViewById(R.id.v6);
        builder.messageView = (TextView) layout.findViewById(R.id.v7);
        builder.positiveButton = (TextView) layout.findViewById(R.id.v8);
        builder.negativeButton = (TextView) layout.findViewById(R.id.v_);
        builder.linkView = (TextView) layout.findViewById(R.id.va);
        CustomAlertDialog.setTitleView((TextView) layout.findViewById(R.id.vb));
        CustomAlertDialog.setMessageView((TextView) layout.findViewById(R.id.vc));

        builder.scrollView = (ScrollView) layout.findViewById(R.id.v4);
        builder.innerScrollView = (InnerScrollView) layout.findViewById(R.id.v9);
        // Links the inner scroll view to the outer one, so that scrolling in the inner view can be
        // coordinated with its parent.
        builder.innerScrollView.setParentScrollView(builder.scrollView);

        if (!TextUtils.isEmpty(builder.title)) {
            builder.titleView.setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            builder.messageView.setText(builder.message);
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            builder.positiveButton.setText(builder.positiveText);
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            builder.negativeButton.setText(builder.negativeText);
        }
        if (!TextUtils.isEmpty(builder.subtitle)) {
            CustomAlertDialog.getTitleView().setText(builder.subtitle);
        }
        if (!TextUtils.isEmpty(builder.footer)) {
            CustomAlertDialog.getMessageView().setText(builder.footer);
        }

        builder.linkView.setOnClickListener(new LinkClickListener(builder));
        // Both listeners were set above, so these checks always pass here; the button wrappers
        // receive the builder and dialog so they can call the stored listener and dismiss the
        // window.
        if (builder.positiveListener != null) {
            builder.positiveButton.setOnClickListener(new PositiveButtonListener(builder, dialog));
        }
        // with custom negative listener
        if (builder.negativeListener != null) {
            builder.negativeButton.setOnClickListener(new NegativeButtonListener(builder, dialog));
        }

        dialog.setContentView(layout);

        // Stores the dialog before showing it, so the isShowing check at the top sees it on the
        // next call.
        updateDialog = dialog;
        updateDialog.show();
        // This timestamp is what UpdateCheckTask compares against to skip checks within 24 hours,
        // so it is written only once the dialog has actually been shown.
        prefs.edit().putLong("CLIENT_UPDATES_NOTIF_LASTTIME", System.currentTimeMillis()).commit();
        return updateDialog;
    }

    public final void showRatingIfNeeded() {
        SharedPreferences sharedPrefs = activity.getSharedPreferences("sort", Context.MODE_PRIVATE);
        // The flag is set by recordCleanTimes on the third and eighth clean, and is cleared below
        // whether or not a dialog was shown.
        if (sharedPrefs.getBoolean("show_rating_on_restart_or_exit", false)) {
            long size = sharedPrefs.getLong("show_rating_clean_size", 0L);
            // With no stored size a random figure is used: 1000 to 1499 units of 1024*1024 plus 0
            // to 1023 units of 1024, e.g. 1200 and 10 give 1258291200 + 10240 = 1258301440.
            if (size == 0L) {
                Random r = new Random();
                size = (int) (r.nextFloat() * 500.0F) + 1000;
                size = size * 1024 * 1024 + r.nextInt(1024) * 1024;
            }
            showRatingDialog(true, size);
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_rating_on_restart_or_exit", false);
        editor.commit();
    }

    /**
     * Counts cleans up to nine and arms the rating prompt on the third and eighth, keeping the
     * size cleaned that time for the dialog's headline.
     */
    public static void recordCleanTimes(Context context, long cleanSize) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("sort", Context.MODE_PRIVATE);
        int totalTimes = sharedPrefs.getInt("clean_times", 0);
        // Once the counter reaches 9 it stops changing; disableRatingPrompts sets it to 2000 so no
        // later clean can reach 3 or 8 again.
        if (totalTimes < 9) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            totalTimes++;
            editor.putInt("clean_times", totalTimes);
            if (totalTimes == 3 || totalTimes == 8) {
                editor.putBoolean("show_rating_on_restart_or_exit", true);
                editor.putLong("show_rating_clean_size", cleanSize);
            }
            editor.commit();
        }
    }

    /**
     * cleaningFinished selects a headline that shows cleanedCache formatted as a size; otherwise a
     * fixed title is used and cleanedCache is ignored, as in the home screen's call with 0.
     */
    public final void showRatingDialog(boolean cleaningFinished, long cleanedCache) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.gv, null);
        TextView titleText = (TextView) layout.findViewById(R.id.he);
        final TextView rateLabel = (TextView) layout.findViewById(R.id.a39);
        TextView summaryText = (TextView) layout.findViewById(R.id.a37);
        final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.a38);
        final TextView rateButton = (TextView) layout.findViewById(R.id.vx);
        TextView remindButton = (TextView) layout.findViewById(R.id.vw);

        rateButton.setTextColor(activity.getResources().getColor(R.color.ch));

        if (cleaningFinished) {
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.ag));
            String size = CleanUtils.formatSize(cleanedCache);
            String cleaned = activity.getString(R.string.oo, size);
            CleanUtils.setColoredText(activity, titleText, 1.0F, size, cleaned, R.color.gs);
        } else {
            titleText.setText(R.string.ix);
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.gs));
        }
        String appName = activity.getString(R.string.ck);
        summaryText.setText(activity.getString(R.string.iv, appName));

        // The rate button stays disabled until the user picks at least one star.
        rateButton.setEnabled(false);

        remindButton.setTextColor(activity.getResources().getColor(R.color.ao));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public final void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Each whole-star value enables the button and sets its own label; zero stars
                // disables it again.
                if (rating == 0.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.ch));
                    rateButton.setEnabled(false);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.h4));
                    rateLabel.setText(R.string.j1);
                } else if (rating == 1.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.gs));
                    rateButton.setEnabled(true);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.al));
                    rateLabel.setText(R.string.j1);
                } else if (rating == 2.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.gs));
                    rateButton.setEnabled(true);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.al));
                    rateLabel.setText(R.string.iz);
                } else if (rating == 3.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.gs));
                    rateButton.setEnabled(true);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.al));
                    rateLabel.setText(R.string.j0);
                } else if (rating == 4.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.gs));
                    rateButton.setEnabled(true);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.al));
                    rateLabel.setText(R.string.j2);
                } else if (rating == 5.0F) {
                    rateButton.setTextColor(activity.getResources().getColor(R.color.gs));
                    rateButton.setEnabled(true);
                    rateLabel.setTextColor(activity.getResources().getColor(R.color.al));
                    rateLabel.setText(R.string.iy);
                    // A five-star choice skips the rate button and goes straight to the store
                    // prompt, closing the rating dialog.
                    View feedbackView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gw, null);
                    DismissFeedbackListener dismissListener = new DismissFeedbackListener(AppDialogs.this);
                    RateFeedbackListener rateListener = new RateFeedbackListener(AppDialogs.this);
                    feedbackDialog = DialogUtils.showViewDialog(activity, feedbackView, R.string.iu, dismissListener, R.string.iw, rateListener);
                    ratingDialog.dismiss();
                }
            }
        });

        remindButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ratingDialog.dismiss();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ratingDialog.dismiss();
                // Fewer than five stars sends a feedback email whose subject adds brand, model,
                // Android release and app version, then stops further rating prompts; five stars
                // opens the store prompt instead.
                if (ratingBar.getRating() < 5.0F) {
                    CleanUtils.sendFeedbackEmail(activity, activity.getString(R.string.gh, PackageUtils.getAppName(activity)) + "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + CleanUtils.getVersionName(activity) + ")");
                    disableRatingPrompts();
                } else {
                    View feedbackView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gw, null);
                    DismissFeedbackListener dismissListener = new DismissFeedbackListener(AppDialogs.this);
                    RateFeedbackListener rateListener = new RateFeedbackListener(AppDialogs.this);
                    feedbackDialog = DialogUtils.showViewDialog(activity, feedbackView, R.string.iu, dismissListener, R.string.iw, rateListener);
                }
            }
        });

        // Passing -1 and null for both buttons leaves the dialog's own buttons out, so closing it
        // depends on the layout's remind and rate views.
        ratingDialog = DialogUtils.showViewDialog(activity, layout, -1, null, -1, null);
    }

    /**
     * Writing 2000 puts clean_times past the limit of 9 in recordCleanTimes, so the third and
     * eighth clean triggers can never fire again.
     */
    final void disableRatingPrompts() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
        editor.putInt("clean_times", 2000);
        editor.commit();
    }

    /**
     * Checks for a newer release and hands the outcome to the UI; onPostExecute casts the result
     * to Boolean, and every return in doInBackground yields one.
     */
    public final class UpdateCheckTask extends BaseTask {
        VersionInfo versionInfo;
        SharedPreferences prefs;
        File apkFile;
        /**
         * When true, a failed or skipped check shows a toast instead of staying silent.
         */
        boolean notifyOnFailure = false;
        /**
         * When true, the 24-hour throttle below is bypassed.
         */
        boolean forceCheck = false;

        @Override
        protected final Object doInBackground() {
            prefs = activity.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            long lastUpdateTime = prefs.getLong("CLIENT_UPDATES_NOTIF_LASTTIME", 0L);
            long currentTime = System.currentTimeMillis();

            // 86400000 ms is 24 hours, measured from the last time showUpdateDialog displayed a
            // dialog.
            if (currentTime - lastUpdateTime < 86400000L && !forceCheck) {
                return Boolean.valueOf(false);
            }

            VersionInfo info = VersionLoader.from(activity).load();
            versionInfo = info;
            // A missing response or an empty download URL counts as no update.
            if (info == null ||
                    info.apkUrl == null || info.apkUrl.length() == 0) {
                return false;
            } else {
                // Only a strictly higher remote versionCode than the installed one counts as
                // newer.
                int versionCode = CleanUtils.getVersionCode(activity);
                if (versionCode >= info.versionCode)
                    return false;
            }

            // The result is whether the APK at the stored install path exists, so the dialog only
            // appears once that file is on disk.
            String apkPath = prefs.getString("NEW_VERSION_INSTALL_PATH", "");
            apkFile = new File(apkPath);
            return Boolean.valueOf(apkFile.exists());
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (!(Boolean) result) {
                if (notifyOnFailure) {
                    Toast.makeText(activity, R.string.bb, Toast.LENGTH_LONG).show();
                }
            } else {
                // An APK already marked as downloaded is installed without asking; otherwise the
                // user is prompted first.
                if (versionInfo.downloaded) {
                    CleanUtils.installApk(activity, apkFile);
                } else {
                    updateDialog = showUpdateDialog(versionInfo, prefs, apkFile);
                }
            }
        }
    }
}

/*
 * Copies one APK into the external backup folder as a name_suffix.apk file and records it in the
 * backup provider through AppHelper.insertBackupRecord. The work runs in doInBackground through
 * copyApkToBackup, between the onPreExecute and onPostExecute hooks of BaseTask. Whether a
 * BackupCallback was given picks the reporting path: with one, the callback receives onStart,
 * onProgress and onFinished; without one, the task shows a non-cancelable progress dialog, then a
 * toast, then posts a BackupFinishedEvent on the default EventBus. backupFileName is set during
 * the copy and read afterwards for the success notice.
 */
package com.ralrobex.memory.booster.pro.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.AppBean;
import com.ralrobex.memory.booster.pro.device.BaseTask;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.ralrobex.memory.booster.pro.model2.BackupFinishedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class BackupTask extends BaseTask<Integer> {
    /**
     * Status codes returned by doInBackground and passed to onFinished; copyApkToBackup returns
     * only FAILED or SUCCESS, while onPostExecute treats SKIPPED like SUCCESS.
     */
    public static int STATUS_FAILED = 0;
    public static int STATUS_SKIPPED = 1;
    public static int STATUS_SUCCESS = 2;
    private String sourcePath,appName;
    private Activity activity;

    private String backupFileName,fileSuffix;

    public ProgressDialog progressDialog;
    private BackupCallback callback;

    /**
     * When supplied, replaces all of the task's own UI: onStart before the work, onProgress during
     * it, and onFinished with the status and output file, which is null when the source path or
     * name is missing.
     */
    public interface BackupCallback {
        void onStart();

        void onFinished(int status, File backUpFile);

        void onProgress(long progress);


    }

    @Override
    protected final Integer doInBackground() {
     return copyApkToBackup(sourcePath ,appName);
    }

    @Override
    protected final void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // With a callback nothing happens here, since the callback already got onFinished;
        // otherwise a toast reports the outcome, the dialog from onPreExecute is dismissed and
        // BackupFinishedEvent is posted.
        if (callback == null) {
            if (status == STATUS_FAILED) {
                //备份失败
                Toast.makeText(activity, activity.getString(R.string.d0), Toast.LENGTH_LONG).show();
            } else if (status == STATUS_SUCCESS || status == STATUS_SKIPPED) {
                //如果备份成功先通知用户
                if (!TextUtils.isEmpty(backupFileName)) {
                    Toast.makeText(activity, AppHelper.getBackupNotice(activity, backupFileName),
                            Toast.LENGTH_LONG).show();
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            de.greenrobot.event.EventBus.getDefault().post(new BackupFinishedEvent());
        }
    }

    @Override
    protected final void onCancelled() {
    }

    public BackupTask(Activity activity, String sourcePath, String appName,String fileSuffix, BackupCallback callback) {

        this.sourcePath=sourcePath;
        this.appName=appName;
        this.activity = activity;
        this.fileSuffix = fileSuffix;
        this.callback = callback;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Callback mode shows no dialog; otherwise the dialog shows the app name and a resource
        // text drawn in black through a span, and is shown only while the activity is not
        // finishing.
        if (callback != null) {

         callback.onStart();
        }else {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setCancelable(false);
            CharSequence message = appName + " " + this.activity.getString(R.string.d5);
            if (!TextUtils.isEmpty(message)) {
                Spannable sp = new SpannableString(message);
                sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sp.length(), 0);
                message = sp;
            }
            this.progressDialog.setMessage(message);
            if (!(this.activity == null || this.activity.isFinishing())) {
                this.progressDialog.show();
            }
        }
    }

    private int copyApkToBackup(String sourcePath, String appName) {
        int ret = STATUS_FAILED;

        // A null source path or name fails at once, and onFinished then gets a null file.
        if (sourcePath != null && appName != null) {
            // Spaces and slashes are removed so the name forms one path segment: "My App/Pro" with
            // suffix "2.1" becomes MyAppPro_2.1.apk.
            appName = appName.replaceAll(" ", "");
            appName = appName.replace("/", "");
            final File srcFile ;

            Environment.getExternalStorageDirectory();
            String outputPath = AppHelper.getBackupDirectory();
            File file = new File(outputPath);

            if(!file.exists()) {
                file.mkdirs();
            }

            File outFile = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                srcFile = new File(sourcePath);
                long size = srcFile.length();
                outFile = new File(file, "/" + appName + "_" +fileSuffix+".apk");
                // An existing backup that parses as an APK is reused without copying: a record is
                // added only if no row has its path, then progress is simulated and SUCCESS
                // returned. An existing file that does not parse falls through and is overwritten
                // by the copy.
                if (outFile.exists()) {
                    // 更新备份状态
                    final AppBean appInfo = AppHelper.loadApkInfo(activity, outFile.getAbsolutePath());
                    if (appInfo != null) {
                        Cursor cursor = null;
                        try {
                            cursor = activity.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null/*columns*/,
                                    "APP_APK_PATH = ? ", new String[]{
                                            appInfo.apkPath}, null);

                            if (cursor != null) {
                                // Only a query that returns zero rows leads to an insert; a null
                                // cursor or an exception skips it.
                                if (cursor.getCount() == 0) {
                                    //更新备份记录
                                    AppHelper.insertBackupRecord(outFile.getAbsolutePath(), activity);
                                }
                            }
                        } catch (Exception e) {
                            // 查询失败时不更新记录
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // Ten steps of (100 + size) / 10, each capped at size and preceded by 20
                        // ms of sleep: for size 1000 the step is 110 and totals go 110, 220, ...
                        // 990, then 1100 capped to 1000.
                        long step = (100 + size) / 10;

                        long total = 0;

                        for (int count = 0; count < 10; ++count) {
                            total += step;
                            if (total > size) {
                                total = size;
                            }

                            Thread.sleep(20);
                            if (this.callback != null) {
                                callback.onProgress(total);
                            }
                        }
                        ret = STATUS_SUCCESS;

                        backupFileName = outFile.getName();

                        if (this.callback != null) {
                            callback.onFinished(ret, outFile);

                        }
                        return ret;
                    }
                }

                //复制文件（备份不存在或无法解析时）
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(outFile);
                // Copies in 2048-byte chunks until read returns -1 at end of stream; each
                // onProgress call receives the byte count of that chunk.
                byte[] buf = new byte[2048];
                int n;

                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    if (this.callback != null) {

                        callback.onProgress(n);
                    }
                }

                // On success the streams are closed here; an exception while copying closes them
                // in the catch below.
                in.close();
                // Output is closed before the record is inserted, so loadApkInfo parses the
                // finished file.
                out.close();


                //更新备份状态
                AppHelper.insertBackupRecord(outFile.getAbsolutePath(), activity);


                // Kept for onPostExecute, which passes it to AppHelper.getBackupNotice for the
                // toast.
                backupFileName = outFile.getName();
                ret = STATUS_SUCCESS;

                if (this.callback != null) {
                    callback.onFinished(ret, outFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including an interrupted sleep or a read or write error, gives
                // FAILED; the streams are closed quietly and the callback gets the output file,
                // which may be partly written.
                ret = STATUS_FAILED;
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }

                if (this.callback != null) {

                    callback.onFinished(ret, outFile);
                }
            }
        } else {
            if (this.callback != null) {
                callback.onFinished(STATUS_FAILED, null);
            }
        }

        return ret;
    }
}

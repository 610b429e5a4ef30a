// Replaces the maker's com.fw.basemodules.utils.OmAsyncTask: the platform's AsyncTask (work on a background thread, result on the main thread).
package com.fw.basemodules.utils;

import android.os.AsyncTask;

public abstract class OmAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

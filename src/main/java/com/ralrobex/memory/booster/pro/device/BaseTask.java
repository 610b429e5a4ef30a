package com.ralrobex.memory.booster.pro.device;

import android.os.AsyncTask;

/**
 * Background task without parameters: doInBackground() runs on a worker thread, then
 * onPostExecute gets its result on the main thread.
 */
public abstract class BaseTask<Result> extends AsyncTask<Void, Void, Result> {

    /**
     * Subclasses implement this form; the varargs form is final, so the task never takes
     * parameters.
     */
    protected abstract Result doInBackground();

    @Override
    protected final Result doInBackground(Void... params) {
        return doInBackground();
    }
}

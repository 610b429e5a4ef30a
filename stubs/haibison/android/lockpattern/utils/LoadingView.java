/*
 * Stand-in for LoadingView of haibison's android-lockpattern (haibison.android.lockpattern), which
 * Maven Central does not serve: an AsyncTask that shows the given view (a progress indicator)
 * when its work takes longer than half a second, and hides it again when the work is done or
 * cancelled. Subclasses that override onPostExecute call the super method.
 */
package haibison.android.lockpattern.utils;

import android.os.AsyncTask;
import android.view.View;

public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final long SHOW_DELAY_MS = 500L;

    private final View loadingView;
    private boolean finished;

    private final Runnable showLoadingView = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    public LoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected void onPreExecute() {
        if (loadingView != null) {
            loadingView.postDelayed(showLoadingView, SHOW_DELAY_MS);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        finish();
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    private void finish() {
        finished = true;
        if (loadingView != null) {
            loadingView.removeCallbacks(showLoadingView);
            loadingView.setVisibility(View.GONE);
        }
    }
}

package com.valsalia.mdm.relative.utilities;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader that keeps its last result and delivers it again on restart, like the loaders in
 * services. Subclasses give only loadInBackground().
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    // We hold a reference to the Loader's data here.
    private T data;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            return;
        }

        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            // If the content has changed (or if the current data is null), we force a new load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped.
        onStopLoading();
        data = null;
    }
}

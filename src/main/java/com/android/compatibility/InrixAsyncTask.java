package com.android.compatibility;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's AsyncTask base: the platform AsyncTask plus a separate pool for traffic tile
 * requests, so tile downloads do not queue behind the other operations.
 */
public abstract class InrixAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Executor for traffic tile requests. */
    public static final Executor TRAFFIC_TILES_POOL = Executors.newFixedThreadPool(4);
}

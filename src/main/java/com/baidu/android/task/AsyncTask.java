/*
 * Runs doInBackground on a shared pool through one FutureTask per task and hands results to the
 * main thread through a lazily made Handler. executeOnExecutor moves the status from PENDING to
 * RUNNING, calls onPreExecute, stores the params and submits the future. When the future completes
 * or is cancelled, done posts a runnable that picks onCancelled or onPostExecute from the
 * cancelled flag and only then marks the task FINISHED.
 */
package com.baidu.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own background task, shaped like android.os.AsyncTask: onPreExecute runs on the
 * caller's thread, doInBackground on a shared pool, and onProgressUpdate, onPostExecute or
 * onCancelled on the main thread. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * A cached pool starts a thread whenever none is idle and reuses idle ones. Threads run one
     * step below normal priority, so the main thread wins CPU time.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTask #" + count.incrementAndGet());
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private static Handler mainHandler;

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private final FutureTask<Result> future;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // done runs on the worker thread after doInBackground, or on the cancelling
                // thread; a cancelled task passes null on.
                Result result = null;
                try {
                    result = get();
                } catch (CancellationException e) {
                    // reported through onCancelled below
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // A failure inside doInBackground is rethrown on the thread running done, and
                    // postFinish is not reached.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                }
                postFinish(result);
            }
        };
    }

    private Params[] params;

    /** Runs a plain runnable on the task pool. */
    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * Synchronized so two threads racing on first use cannot make two handlers.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so publishProgress and the runnable
        // posted by done already see it.
        cancelled = true;
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(POOL, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
            Params... params) {
        // A second execute throws, even after the task has finished. The status becomes FINISHED
        // only after the main-thread callback has run.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is "
                    + (status == Status.RUNNING ? "already running." : "already finished."));
        }
        status = Status.RUNNING;
        onPreExecute();
        // params is set before the future is submitted, and handing the future to the executor
        // makes it visible to the worker thread.
        this.params = params;
        executor.execute(future);
        return this;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped; otherwise it is always posted, even when
        // called from the main thread.
        if (!isCancelled()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postFinish(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The flag is read on the main thread. A cancel that arrives after doInBackground
                // returned but before this runs still gives onCancelled, with the real result.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                status = Status.FINISHED;
            }
        });
    }
}

/*
 * Wraps each hook of the AsyncTask base class in a final method that catches and logs any
 * Exception, so subclasses override compute and the do* methods instead. An exception from compute
 * is kept in a field and passed to doPostExecute along with a null result, so the subclass can
 * tell failure from success in one place.
 */
package com.baidu.android.task;

import com.baidu.android.common.utils.DXbbLog;

/**
 * 捕获所有执行中的异常,分别回调给单独的方法
 */
abstract class SafeTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * 后台任务过程中捕获的异常
     */
    private Exception exception;

    /**
     * 包装onPreExecute
     */
    @Override
    protected final void onPreExecute() {
        try {
            doPreExecute();
        } catch (Exception e) {
            DXbbLog.logException(e);
        }
    }

    /**
     * 包装compute,捕获此过程中的所有异常
     */
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            // compute runs as the background step. Any Exception, checked or unchecked, is caught
            // here, but an Error still propagates.
            return this.compute(params);
        } catch (Exception e) {
            DXbbLog.logException(e);
            /**
             * 保存异常,交给doPostExecute处理
             */
            exception = e;
        }
        // Reached only after compute threw, so doPostExecute then sees result null and error
        // non-null.
        return null;
    }

    /**
     * 包装onProgressUpdate
     */
    @Override
    protected final void onProgressUpdate(Progress... values) {
        try {
            doProgressUpdate(values);
        } catch (Exception e) {
            DXbbLog.logException(e);
        }
    }

    /**
     * 包装onPostExecute
     */
    @Override
    protected final void onPostExecute(Result result) {
        try {
            // error is null unless compute threw, because exception is written only in
            // doInBackground.
            doPostExecute(result, exception);
        } catch (Exception e) {
            DXbbLog.logException(e);
        }
    }

    @Override
    protected final void onCancelled(Result result) {
        // Sealed with final and only forwarding to the base class, so subclasses get no
        // cancellation hook from this class.
        super.onCancelled(result);
    }

    // ==============以上用final锁住;以下留给工具类扩展使用========================

    /**
     * 执行前回调,异常由内部捕获
     */
    protected void doPreExecute() throws Exception {
    }

    /**
     * 覆写此计算,由内部捕获异常,通过{@link #doPostExecute}的参数error可以处理
     */
    protected abstract Result compute(Params... params) throws Exception;

    /**
     * 后台任务结束后回调,error为compute过程中捕获的异常
     */
    protected void doPostExecute(Result result, Exception error)
            throws Exception {
    }

    /**
     * 进度更新回调
     */
    protected void doProgressUpdate(Progress... values) throws Exception {
    }
}

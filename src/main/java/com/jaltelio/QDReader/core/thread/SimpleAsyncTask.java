/*
 * Work unit for AsyncTaskRunner.executeTask, which reads the argument through getArg and calls
 * both methods; onPostExecute does nothing unless it is overridden.
 */
package com.jaltelio.QDReader.core.thread;

/**
 * A task with one argument: doInBackground runs on a pool thread with the argument, and
 * onPostExecute receives its result on the main thread.
 */
public abstract class SimpleAsyncTask {

    private final Object arg;

    public SimpleAsyncTask(Object arg) {
        this.arg = arg;
    }

    protected abstract Object doInBackground(Object arg);

    protected void onPostExecute(Object result) {
    }

    Object getArg() {
        return arg;
    }
}

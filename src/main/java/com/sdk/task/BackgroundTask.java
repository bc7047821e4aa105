/*
 * Base for work done off the main thread whose progress and results are handed to the main thread
 * through one static Handler bound to the main looper. publishProgress posts messages with what=2
 * unless the task is cancelled, and postResult posts what=1. For what=2 the handler treats the
 * task as a DownloadRequest and data[0] as an event code: 1 start, 2 loading, 3 failure, 4
 * success. For each code it updates the request's state before calling its listener. The static
 * helpers let outside code post results and read the finished flag.
 */
package com.sdk.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sdk.callback.CallbackHolder;
import com.sdk.callback.ListenerWrapper;
import com.sdk.config.Defaults;
import com.sdk.listener.ErrorCallback;
import com.sdk.request.DownloadRequest;
import com.sdk.request.DownloadResult;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> implements Task {
    /**
     * Static, so every task shares this executor.
     */
    public static final Executor sExecutor;
    /**
     * One handler serves all tasks, and each message carries its own task reference.
     */
    public static final InternalHandler sHandler;
    public TaskListener listener;
    public final WorkerCallable<Params, Result> worker;
    public final FutureTask<Result> future;
    /**
     * Once set, further publishProgress calls are dropped.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Read by postResultIfNotCancelled to decide whether a result is still posted.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public volatile boolean running = false;
    public Boolean flag = Defaults.defaultFlag;

    static {
        sHandler = new InternalHandler();
        sExecutor = new DefaultExecutor();
    }

    public BackgroundTask(){
        worker = new TaskHelper(this);
        future = new TaskFuture(this, worker);
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            // Binding to the main looper makes handleMessage run on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
        }

        @Override
        public  void handleMessage(Message message) {
            TaskMessage taskMessage = (TaskMessage) message.obj;
            switch (message.what) {
                case 2:
                    Object[] data = taskMessage.data;
                    DownloadRequest downloadRequest = (DownloadRequest) taskMessage.task;
                    // Events are dropped after cancellation, when there is no listener, or when
                    // the payload is empty.
                    if (downloadRequest.state == DownloadRequest.State.CANCELLED || data == null || data.length == 0 || downloadRequest.listener == null) {
                        return;
                    }
                    switch ((Integer) data[0]) {
                        case 1:
                            downloadRequest.state = DownloadRequest.State.STARTED;
                            downloadRequest.listener.onStart();
                            return;
                        case 2:
                            // Loading payloads must be exactly [2, a, b]. Going through
                            // String.valueOf accepts both Integer and Long boxes, so Integer 512
                            // becomes "512" and then 512L.
                            if (data.length == 3) {
                                downloadRequest.state = DownloadRequest.State.LOADING;
                                downloadRequest.listener.onLoading(Long.parseLong(String.valueOf(data[1])), Long.parseLong(String.valueOf(data[2])), downloadRequest.loadingFlag);
                                return;
                            }
                            return;
                        case 3:
                            if (data.length == 3) {
                                downloadRequest.state = DownloadRequest.State.FAILURE;
                                int errorCode = (Integer) data[1];
                                String errorMessage = (String) data[2];
                                // Failure payloads are [3, code, message], and the listener must
                                // be a ListenerWrapper for this cast to succeed.
                                CallbackHolder holder = ((ListenerWrapper) downloadRequest.listener).holder;
                                // Concatenation turns a null message into the text "null" rather
                                // than passing null on.
                                String text = "" + errorMessage;
                                ErrorCallback errorCallback = holder.errorCallback;
                                if (errorCallback != null) {
                                    errorCallback.onError(errorCode, 302002, text);
                                    // Clearing the callback after the first call means each holder
                                    // reports at most one failure.
                                    holder.errorCallback = null;
                                }
                                return;
                            }
                            return;
                        case 4:
                            // Success payloads are [4, result], and the result is delivered
                            // together with the request's tag.
                            if (data.length == 2) {
                                downloadRequest.state = DownloadRequest.State.SUCCESS;
                                downloadRequest.listener.onSuccess((DownloadResult) data[1], downloadRequest.requestInfo.tag);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case 1:
                    checkCancelled(taskMessage.task, taskMessage.data[0]);
                default:
                    return;
            }
        }

    }

    public final Result postResult(Result result) {
        // The result is wrapped in a one-element array to fit TaskMessage and is returned
        // unchanged, so it can be used as a return value.
        sHandler.obtainMessage(1, new TaskMessage(this, new Object[]{result})).sendToTarget();
        return result;
    }

    public final void publishProgress(Progress... progress) {
        // Progress published after cancellation is never posted, so the handler gets no further
        // progress messages for this task.
        if (!this.cancelled.get()) {
            sHandler.obtainMessage(2, new TaskMessage(this, progress)).sendToTarget();
        }
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;

        public WorkerCallable(TaskHelper taskHelper) {
        }
    }

    /**
     * Static bridges that reach the task's postResult and finished flag from outside the instance.
     */
    public static Object postResultFor(BackgroundTask backgroundTask, Object result) {
        return backgroundTask.postResult(result);
    }

    public static AtomicBoolean  getFinished(BackgroundTask backgroundTask) {
        return backgroundTask.finished;
    }

    /**
     * Posts only while finished is false. This method does not set the flag itself.
     */
    public static void postResultIfNotCancelled(BackgroundTask backgroundTask, Object result) {
        if (!backgroundTask.finished.get()) {
            backgroundTask.postResult(result);
        }
    }

    public static void checkCancelled(BackgroundTask backgroundTask, Object result) {
        if (backgroundTask.cancelled.get()) {
        }
    }
    /**
     * Pairs the sending task with its varargs payload so the shared handler knows which task a
     * message concerns.
     */
    private static class TaskMessage<Data> {
        public final BackgroundTask task;
        public final Data[] data;

        public TaskMessage(BackgroundTask backgroundTask, Data... data) {
            this.task = backgroundTask;
            this.data = data;
        }
    }
}

/*
 * Lets each instance run at most one request at a time. Callers that arrive while a request is
 * running only queue their callback and share that request's outcome. A successful response is
 * parsed and passed to onDataSet. Then, for success or error, notifyCallbacks asks the subclass's
 * getDataSet for the object handed to every waiting callback. The queue's lock guards both the
 * queue and the busy state. The request passed in must carry this instance's ResponseListener and
 * ResponseErrorListener, because only those set the state back to IDLE.
 */
package org.fs.letsgo.core;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.listener.OnJobDoneListener;

public abstract class BaseNetworkUtility<R, M> extends BaseObject {

    /**
     * Set explicitly, because the int default of 0 equals BUSY.
     */
    private int state = State.IDLE;
    private final List<OnJobDoneListener<M>> callbackQueue;

    public BaseNetworkUtility() {
        callbackQueue = new ArrayList<OnJobDoneListener<M>>();
    }

    /**
     * While BUSY, the given request is dropped and only its callback is queued. When idle with a
     * null requestQueue, nothing is queued and the callback is never called.
     */
    public void fetchRequest(Request request, RequestQueue requestQueue, OnJobDoneListener<M> callback) {
        synchronized (callbackQueue) {
            switch (state) {
                case State.BUSY:
                    addCallback(callback);
                    break;

                default:
                    if (requestQueue != null) {
                        state = State.BUSY;
                        addCallback(callback);
                        requestQueue.add(request);
                    }
                    break;
            }
        }
    }

    private void addCallback(OnJobDoneListener<M> callback) {
        synchronized (callbackQueue) {
            callbackQueue.add(callback);
        }
    }

    /**
     * Drains the callbacks waiting now last-in first-out, giving each the same status and the
     * object from getDataSet. getDataSet may answer later on another thread, so they are taken out
     * here: a callback that a new fetch adds meanwhile waits for its own request's answer.
     */
    private synchronized void notifyCallbacks(final int jobState) {
        final List<OnJobDoneListener<M>> callbacks = new ArrayList<OnJobDoneListener<M>>(callbackQueue);
        callbackQueue.clear();
        getDataSet(new OnJobDoneListener<M>() {
            @Override
            public void onJobDone(int status, M object) {
                // Works on the copy captured above, so callbacks queued after the copy are not
                // notified here.
                while (callbacks.size() > 0) {
                    OnJobDoneListener<M> callback = callbacks.remove(callbacks.size() - 1);
                    callback.completeJob(jobState, object);
                }
            }
        });
    }

    protected abstract void getDataSet(OnJobDoneListener<M> callback);

    protected abstract void onDataSet(M object);

    public class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            synchronized (callbackQueue) {
                // Callbacks are notified and the state is reset under the same lock, so a new
                // fetch cannot start in between.
                notifyCallbacks(OnJobDoneListener.JobState.FAIL);
                state = State.IDLE;

                if (error != null) {
                    Throwable exp = error.getCause();
                    if (exp != null) {
                        StringWriter stringWriter = new StringWriter();
                        exp.printStackTrace(new PrintWriter(stringWriter));
                        log(Log.ERROR, stringWriter.toString());
                    }
                }
            }
        }
    }

    public abstract class ResponseListener<R> implements Response.Listener<R> {

        public abstract M parse(R object);

        @Override
        public void onResponse(R object) {

            synchronized (callbackQueue) {
                // The job counts as SUCESS only when parse returns a non-null value. A null
                // response skips onDataSet, but a null parse result is still passed to it.
                int jobState = OnJobDoneListener.JobState.FAIL;

                if (object != null) {
                    M m = parse(object);
                    if (m != null) {
                        jobState = OnJobDoneListener.JobState.SUCESS;
                    }
                    onDataSet(m);
                }

                notifyCallbacks(jobState);
                // Reset only after notifying, still inside the lock. A fetch that was waiting for
                // the lock then starts a fresh request.
                BaseNetworkUtility.this.state = State.IDLE;
            }
        }
    }

    /**
     * BUSY is 0 and IDLE is 1.
     */
    private final class State {

        public static final int BUSY = 0;
        public static final int IDLE = 1;
    }
}

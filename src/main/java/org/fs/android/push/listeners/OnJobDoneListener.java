package org.fs.android.push.listeners;

/**
 * The letsgo job listener under the push library's method names: completeJobAsynch hands the
 * result to onJobDone on a background thread.
 */
public abstract class OnJobDoneListener<T> extends org.fs.letsgo.listener.OnJobDoneListener<T> {

	public void completeJobAsynch(int jobState) {
		completeJob(jobState);
	}

	public void completeJobAsynch(int jobState, T object) {
		completeJob(jobState, object);
	}
}

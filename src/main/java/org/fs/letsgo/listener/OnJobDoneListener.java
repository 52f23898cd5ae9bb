/*
 * Delivers a job result to a listener through an AsyncTask: completeJob packs the state and an
 * optional object into a new Job and starts it, and the task's background method calls onJobDone
 * with them, so onJobDone runs off the calling thread.
 */
package org.fs.letsgo.listener;

import android.os.AsyncTask;
import android.os.Build;

public abstract class OnJobDoneListener<T> {
	public abstract void onJobDone(int jobState, T object);

	public class JobState {
		public static final int SUCESS = 1;
		public static final int FAIL = 0;
		public static final int CANCEL = -1;
	}

	public void completeJob(int jobState) {
		completeJob(jobState, null);
	}

	public void completeJob(int jobState, T object) {
		Job job = this.new Job();
		job.setJobState(jobState).setObject(object);
		// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
		// chosen to let results be delivered in parallel.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OnJobDoneListener[] { this, null, null });
		}
		else
		{
			job.execute(new OnJobDoneListener[] { this, null, null });
		}

	}

	private final class Job extends AsyncTask<OnJobDoneListener<T>, Void, Void> {

		private int jobState = OnJobDoneListener.JobState.FAIL;
		private T object = null;

		@Override
		protected Void doInBackground(OnJobDoneListener<T>... params) {
			OnJobDoneListener<T> onJobDoneListenter = null;
			if (params != null && params.length > 0) {
				onJobDoneListenter = params[0];
			}

			onJobDoneListenter.onJobDone(jobState, object);
			return null;
		}

		public Job setJobState(int jobState) {
			this.jobState = jobState;
			return this;
		}

		public Job setObject(T object) {
			this.object = object;
			return this;
		}

	}
}

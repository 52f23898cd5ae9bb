/*
 * Bound-service base that runs operations one at a time on a dedicated HandlerThread. onCreate
 * starts the thread and attaches a ServiceHandler, whose handleMessage passes each message's what
 * code and Map payload to the subclass's handleOperation. The binder is obtained from the subclass
 * once and returned for every bind.
 */
package org.fs.android.push.backbone;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

public abstract class BaseSerialExecutorService extends BaseService {

	private IBinder serviceBinder = null;

	public BaseSerialExecutorService(String name) {
		// getServiceBinder runs inside the constructor, before subclass field initializers, so it
		// cannot rely on subclass fields.
		serviceBinder = getServiceBinder();
	}

	protected volatile Looper serviceLooper = null;
	protected volatile ServiceHandler serviceHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("DatabaseService");
		thread.start();

		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Every start request gets the same sticky-compatibility result and its intent is ignored;
		// operations are meant to arrive as handler messages.
		return START_STICKY_COMPATIBILITY;
	}
	
	public abstract void handleOperation(int opcode,
			Map<String, Object> savedState);

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	protected abstract IBinder getServiceBinder();

	public class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Map or null; the cast checks only the Map type, not the types of
			// its keys or values.
			handleOperation(msg.what, (Map<String, Object>) msg.obj);
		}
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread and discards any messages still queued.
		serviceLooper.quit();
	}

}

package com.renrirex.utils;

import android.os.Handler;

import com.renrirex.cnfashmash.weiget.ProgressDialog;

/**
 * 线程管理
 *
 */
public class ThreadUtils {
	/**
	 * Start a background job. When the job is running, a busy indicator is 
	 * displayed. If the activity is destroyed or become stopped due to 
	 * screen changes, the indicator will be hidden. When the back-ground job 
	 * is done, the job callback runs in the main thread. 
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void startBackgroundJob(MonitoredActivity activity, String message,Runnable job,Handler handler ,boolean createDialog) {
		// Make the progress dialog uncancelable, so that we can gurantee
		// the thread will be done before the activity getting destroyed.

		ProgressDialog dlg = new ProgressDialog(activity);
		// dlg is always built but only shown when createDialog is true. BackgroundJob checks the
		// same flag before touching dlg.dlg, which stays null otherwise.
		if(createDialog){
			dlg.Create(message);
		}

		// BackgroundJob registers with the activity in its constructor, before the thread starts.
		new Thread(
				new BackgroundJob(activity, job, dlg,
						handler,createDialog)).start();
	}

	/**
	 * Runs the job on a worker thread. Cleanup runs on the handler's thread when the job ends, or
	 * at once if the activity is destroyed first.
	 */
	static class BackgroundJob
			extends MonitoredActivity.LifeCycleAdapter implements Runnable {

		final MonitoredActivity mActivity;
		final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (createDialog&&mDialog.dlg.getWindow() != null)
					mDialog.Dismiss();
			}
		};
		
		
		final boolean createDialog;

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler,boolean createDialog) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
			this.createDialog = createDialog;
			
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// The finally block posts cleanup even if the job throws. The handler's thread
				// must be the one that owns the dialog.
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// We get here only when the onDestroyed being called before
			// the mCleanupRunner. So, run it now and remove it from the queue
			mCleanupRunner.run();
			// Drops a cleanup already queued, so it does not run a second time.
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			// Stopping only hides the dialog. The job keeps running and the listener stays
			// registered.
			if (createDialog) {
				mDialog.Dismiss();
			}
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			// Do nothing
		}
	}

}

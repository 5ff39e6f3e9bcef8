/*
 * Lets other objects follow this activity's life: registered listeners are told after onStart,
 * onStop and onDestroy, in the order they were added. LifeCycleAdapter gives empty methods, so a
 * listener overrides only the events it needs.
 */
package com.renrirex.utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it starts, stops and is destroyed.
 */
public class MonitoredActivity extends SherlockFragmentActivity {

	/**
	 * A plain list: adding a listener twice tells it twice, and remove takes out one entry.
	 */
	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityStarted(MonitoredActivity activity);

		public void onActivityStopped(MonitoredActivity activity);

		public void onActivityDestroyed(MonitoredActivity activity);
	}

	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		mListeners.add(listener);
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	// Each loop runs over a copy, since a listener may remove itself while it is told.
	@Override
	protected void onStart() {
		// The base call runs first, so listeners see the activity already started.
		super.onStart();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are told after the base onDestroy has run.
		super.onDestroy();
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
			listener.onActivityDestroyed(this);
		}
	}
}

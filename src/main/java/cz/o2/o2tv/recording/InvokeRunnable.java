package cz.o2.o2tv.recording;

import kotlin.jvm.functions.Function0;

/**
 * Runs the given function when posted to a handler.
 */
final class InvokeRunnable implements Runnable {
	private final Function0 action;

	/**
	 * The function's return value is discarded.
	 */
	public final void run() {
		this.action.invoke();
	}

	InvokeRunnable(Function0 action) {
		this.action = action;
	}
}

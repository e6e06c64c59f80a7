package ej.microui;

import com.fenreren.microui.io.OffscreenWeakRefPoolKernel;

import ej.microui.display.OffscreenWeakRefPool;

/**
 * Start and state of the MicroUI library.
 */
public class MicroUI {

	/**
	 * When set, the offscreen pools print their cache log.
	 */
	public static boolean showLog;

	/**
	 * Whether MicroUI has been started.
	 */
	private static volatile boolean Running;

	/**
	 * Start MicroUI: installs the program's offscreen pool and marks MicroUI running.
	 */
	public static void start() {
		// Each call replaces the installed pool with a new one, and nothing carries over from the
		// previous pool.
		OffscreenWeakRefPool.Singleton = OffscreenWeakRefPoolKernel.newOffscreenWeakRefPool();
		// This is written after the pool, so a thread that reads the volatile Running as true also
		// sees the new pool.
		Running = true;
	}

	/**
	 * Check that MicroUI is running.
	 * @throws IllegalStateException if MicroUI was not started.
	 */
	public static void checkRunning() {
		if (!Running) {
			throw new IllegalStateException();
		}
	}
}

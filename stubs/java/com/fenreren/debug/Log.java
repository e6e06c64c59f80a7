/*
 * Stand-in for the device runtime's trace: each event is printed as one line on System.out.
 */
package com.fenreren.debug;

import java.util.Arrays;

/**
 * Trace of events.
 */
public class Log {

	/**
	 * The trace's recorder.
	 */
	public static class Logger {

		/**
		 * Record the start of an event.
		 * @param event the event's id.
		 * @param values the event's values.
		 */
		public static void recordEvent(int event, int... values) {
			System.out.println("event " + event + " " + Arrays.toString(values));
		}

		/**
		 * Record the end of an event.
		 * @param event the event's id.
		 * @param value the event's result.
		 */
		public static void recordEventEnd(int event, int value) {
			System.out.println("event end " + event + " " + value);
		}
	}
}

package ej.microui.display;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 *	Runs a native creation and, when it runs out of memory, cleans the offscreen pool and retries once
 *	before throwing an {@link OutOfMemoryError}.
 */
public abstract class ImageOutOfMemoryVisitor {

	/**
	 * Run the code to be visited.
	 * In case of OutOfMemory, will throw a class {@link OutOfMemoryError}.
	 * @return the code run.
	 */
	public int callRun() {
		return this.callRun(3);
	}
	
	/**
	 * Run the code to be visited.
	 * In case of OutOfMemory, will throw a class {@link OutOfMemoryError}.
	 * @param errorIndex the error message index used for the {@link OutOfMemoryError}.
	 * @return the code run.
	 */
	public int callRun(int errorIndex) {
		int ret = this.run();
		// On -2 a single retry is made after a GC and a pool clean-up, which closes offscreens
		// whose images were collected; a second -2 becomes an OutOfMemoryError. Other codes,
		// including negative ones, are returned for the caller to check.
		if(ret == -2) { // out of memory
			Runtime.getRuntime().gc();
			OffscreenWeakRefPool.Singleton.removeOffscreens();
			ret = this.run();
			if(ret == -2) { // out of memory
				throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), errorIndex));
			}
		}
		
		return ret;
	}
	
	/**
	 * Code to be visited and, thus, protected against OOMErrors.
	 * @return the result of the call.
	 */
	public abstract int run();
}

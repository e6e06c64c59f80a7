/*
 * Stand-in for the device runtime's multi-application support: a feature (an application) that runs
 * given code in its own context. What that code hands back is recorded as the feature's own.
 */
package ej.kf;

import java.util.function.Supplier;

/**
 * An application loaded by the kernel.
 */
public class Feature {

	/**
	 * The states of a feature.
	 */
	public enum State {
		/** Installed. */
		INSTALLED,
		/** Running. */
		STARTED,
		/** Stopped. */
		STOPPED,
		/** Uninstalled. */
		UNINSTALLED
	}

	private State state = State.STARTED;

	/**
	 * Get the state.
	 * @return the feature's state.
	 */
	public State getState() {
		return this.state;
	}

	/**
	 * Run code in the context of this feature.
	 * @param code the code.
	 * @param <T> the type of the result.
	 * @return what the code returns, now owned by this feature.
	 */
	public <T> T run(Supplier<T> code) {
		Feature previous = Kernel.Context.get();
		Kernel.Context.set(this);
		try {
			T result = code.get();
			Kernel.setOwner(result, this);
			return result;
		} finally {
			Kernel.Context.set(previous);
		}
	}

	/**
	 * Stop the feature and tell every listener.
	 */
	public void stop() {
		State previous = this.state;
		this.state = State.STOPPED;
		for (FeatureStateListener listener : Kernel.Listeners) {
			listener.stateChanged(this, previous);
		}
	}
}

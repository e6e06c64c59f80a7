/*
 * Stand-in for the device runtime's multi-application support: a listener of the features' states.
 */
package ej.kf;

/**
 * Listener of the features' states.
 */
public interface FeatureStateListener {

	/**
	 * A feature's state has changed.
	 * @param feature the feature.
	 * @param previousState its state before.
	 */
	void stateChanged(Feature feature, Feature.State previousState);
}

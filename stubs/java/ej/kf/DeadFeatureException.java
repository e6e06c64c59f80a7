/*
 * Stand-in for the device runtime's multi-application support: thrown when a dead feature's code is called.
 */
package ej.kf;

/**
 * Thrown when the code of a stopped feature is called.
 */
public class DeadFeatureException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

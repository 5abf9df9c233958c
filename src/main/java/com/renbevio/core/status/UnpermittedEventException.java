package com.renbevio.core.status;

/**
 * Thrown for unknown events or while turned on; processEvent catches it and discards the event.
 */
public class UnpermittedEventException extends Exception {
	public UnpermittedEventException(String message) {
		super(" Operation unpermitted: event:" + message + " is not permitted");
	}
}

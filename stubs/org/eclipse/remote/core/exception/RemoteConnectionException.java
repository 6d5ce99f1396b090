package org.eclipse.remote.core.exception;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the remote API, which no registry serves: a connection failure.
 */
public class RemoteConnectionException extends CoreException {

	private static final long serialVersionUID = 1L;

	public RemoteConnectionException(String message) {
		super(new Status(Status.ERROR, "org.eclipse.remote.core", message));
	}

}

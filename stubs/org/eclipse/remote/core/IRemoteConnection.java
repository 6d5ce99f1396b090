package org.eclipse.remote.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.remote.core.exception.RemoteConnectionException;

/**
 * Stand-in for the remote API, which no registry serves: a connection to a remote system.
 */
public interface IRemoteConnection {

	boolean isOpen();

	void open(IProgressMonitor monitor) throws RemoteConnectionException;

	<T> T getService(Class<T> service);

}

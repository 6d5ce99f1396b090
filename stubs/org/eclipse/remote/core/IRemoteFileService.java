package org.eclipse.remote.core;

import org.eclipse.core.filesystem.IFileStore;

/**
 * Stand-in for the remote API, which no registry serves: the file system of a remote system.
 */
public interface IRemoteFileService {

	IFileStore getResource(String path);

}

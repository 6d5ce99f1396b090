package org.eclipse.remote.core;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.remote.core.exception.RemoteConnectionException;

/**
 * Stand-in for a target board, a device: its file system is the folder named after its address
 * under the folder given by the system property "targets".
 */
public class TargetBoard implements IRemoteConnection, IRemoteFileService {

	private final File root;
	private boolean open;

	public TargetBoard(String addr) {
		this.root = new File(System.getProperty("targets", "targets"), addr);
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	@Override
	public void open(IProgressMonitor monitor) throws RemoteConnectionException {
		if (!this.root.isDirectory()) {
			throw new RemoteConnectionException("No target board at " + this.root);
		}
		this.open = true;
	}

	@Override
	public <T> T getService(Class<T> service) {
		return service.cast(this);
	}

	@Override
	public IFileStore getResource(String path) {
		return EFS.getLocalFileSystem().fromLocalFile(new File(this.root, path));
	}

}

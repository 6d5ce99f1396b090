package com.st.stm32cube.ide.mpu.remote.ssh.files;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mpu.remote.ssh.shells.RemoteLogger;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteFileService;
import org.eclipse.remote.core.exception.RemoteConnectionException;

/**
 * Runnable class copying locally built files into target system.
 *
 * NOTE: the destination directory is created if it does not exists a-priori.
 */
public class RemoteCopyToTarget extends RemoteLogger {

	/**
	 * One destination directory and the workspace paths of the files copied into it.
	 */
	public static class BatchFiles {
		private final String[] srcFiles;
		private final String destDir;

		public BatchFiles(String destDir, String... srcFiles) {
			this.srcFiles = srcFiles;
			this.destDir = destDir;

		}

		@Override
		public String toString() {
			// Produces e.g. "[a.elf,b.so] into /usr/bin".
			return String.format("[%s] into %s", Arrays.stream(this.srcFiles).collect(Collectors.joining(",")),
					this.destDir);
		}

		public int count() {
			return this.srcFiles.length;
		}

	}

	private BatchFiles[] batches;
	private String inetAddr;
	private boolean transferResult;
	private String errorMsg = "";

	/**
	 * Sets up the copy of locally built files into a single destination
	 * directory.
	 *
	 * @param addr       the remote system address
	 * @param destDir    the destination directory on the target system
	 * @param localFiles workspace paths of the locally built files
	 */
	public RemoteCopyToTarget(String addr, String destDir, String... localFiles) {
		this(addr, new BatchFiles(destDir, localFiles));
	}

	public RemoteCopyToTarget(String addr, BatchFiles... batches) {
		this.inetAddr = addr;
		this.batches = batches;

		this.addToLog(String.format("SESSION STARTS on '%s'", addr));
		this.addToLog("setup transfer for "
				+ Arrays.stream(this.batches).map(BatchFiles::toString).collect(Collectors.joining(", ")));

	}

	/**
	 * this method will raise a progress monitor dialog to handle the data transfer
	 * and block the caller until the transfer will be finished.
	 */
	public boolean execute() {

		// Reset before each run so the result and message reflect only this transfer.
		this.transferResult = true;
		this.errorMsg = "";
		ThreadHelper.runInUiThreadSync(() -> {

			// setup the progress to handle the mkdir and all the batches
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);

			try {
				// Runs the work in a separate thread (fork true) with no cancel button (cancelable
				// false).
				dialog.run(true, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

						// One work unit per file across all batches, e.g. batches of 2 and 3 files
						// give 5 units; creating directories adds none.
						monitor.beginTask(String.format("Transfering data to %s...", inetAddr),
								Arrays.stream(batches).collect(Collectors.summingInt(BatchFiles::count)));
						try {

							// First get the connection.
							IRemoteConnection remoteConnection = RemoteUtil.getHostConnection(inetAddr, true);
							// A null connection is turned into a CoreException so the catch below
							// records the failure.
							if (remoteConnection == null) {
								throw new CoreException(new Status(Status.ERROR, "com.st.stm32cube.ide.mpu.remote.ssh",
										"Connection not available: " + inetAddr));
							}

							// Open the connection if it is not open yet
							if (!remoteConnection.isOpen()) {
								try {
									remoteConnection.open(monitor);
								} catch (RemoteConnectionException e) {
									// Logged here because the Status thrown next does not carry
									// the original exception.
									MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e);
									throw new CoreException(new Status(Status.ERROR, "com.st.stm32cube.ide.mpu.remote.ssh",
											"Connection to " + inetAddr + " failed"));
								}
							}

							// then get the file system available on the given addr
							IRemoteFileService remoteFileService = remoteConnection.getService(IRemoteFileService.class);

							IFileSystem localFileSystem = EFS.getLocalFileSystem();

							// put all the file transfers

							for (BatchFiles b : batches) {
								IFileStore remoteResource = remoteFileService.getResource(b.destDir);

								IFileInfo remoteInfo = remoteResource.fetchInfo();
								if (!remoteInfo.exists()) {
									// create the remote folder if it does not exist
									try {
										remoteResource.mkdir(EFS.NONE, monitor);
										addToLog("Created " + b.destDir);
									} catch (CoreException e) {
										String msg = NLS.bind("Unable to create {0} because of \"{1}\"", b.destDir,
												e.getMessage());
										setErrorMessage(msg);
										addToLog(msg);
										// Rethrown so the outer catch marks the transfer failed
										// and skips the remaining batches; the message set just
										// above stays the one reported.
										throw e;
									}
								} else {
									addToLog(b.destDir + " already exists");
								}

								// copy to the given directory
								for (String srcFile : b.srcFiles) {
									IResource resource = ResourcesPlugin.getWorkspace().getRoot()
											.findMember(srcFile);
									IFileStore localResource = localFileSystem.getStore(resource.getLocation());
									// The destination takes the local file's name, and OVERWRITE
									// replaces an existing remote file of that name.
									localResource.copy(remoteResource.getChild(localResource.getName()), EFS.OVERWRITE,
											SubMonitor.convert(monitor));
									monitor.worked(1);
									addToLog("Transferred " + srcFile);
								}

							}

							monitor.done();
						} catch (Exception e) {
							MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e);
							setErrorMessage(NLS.bind("Failed to transfer files to {0} (reason: {1})", inetAddr,
									e.getMessage()));
							transferResult = false;
						}
						finally{
							// Closes the log whether the transfer succeeded or failed.
							RemoteCopyToTarget.this.endLog();
						}

					}
				});

			} catch (InvocationTargetException | InterruptedException e1) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e1);
				setErrorMessage(e1.getMessage());
				transferResult = false;
			}
		});

		return transferResult;
	}

	private void setErrorMessage(String msg) {

		// Keeps only the first non-null message, so a specific cause such as a failed mkdir is not
		// replaced by the generic transfer failure set afterwards.
		if (this.errorMsg.isEmpty() && (msg != null)) {
			this.errorMsg = msg;
		}

	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

}

package com.st.stm32cube.ide.mpu.remote.ssh.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.TargetBoard;

/**
 * Connections to the target systems, one per address.
 */
public class RemoteUtil {

	private static final Map<String, IRemoteConnection> connections = new HashMap<>();

	/**
	 * @param addr   the remote system address
	 * @param create whether to make the connection when there is none yet
	 * @return the connection to addr, or null when there is none
	 */
	public static synchronized IRemoteConnection getHostConnection(String addr, boolean create) {
		if (addr.isEmpty()) {
			return null;
		}
		if (create) {
			return connections.computeIfAbsent(addr, TargetBoard::new);
		}
		return connections.get(addr);
	}

}

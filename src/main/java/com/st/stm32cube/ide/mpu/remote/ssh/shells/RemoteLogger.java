package com.st.stm32cube.ide.mpu.remote.ssh.shells;

import java.time.LocalTime;

/**
 * Session log of a remote operation, written to standard output.
 */
public class RemoteLogger {

	/**
	 * Writes one line of the session log, with the time in front.
	 */
	protected void addToLog(String msg) {
		System.out.println(String.format("%tT %s", LocalTime.now(), msg));
	}

	/**
	 * Writes the closing line of the session.
	 */
	protected void endLog() {
		this.addToLog("SESSION ENDS");
	}

}

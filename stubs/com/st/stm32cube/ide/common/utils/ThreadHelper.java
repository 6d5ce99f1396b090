package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the IDE's thread helper, which no registry serves.
 */
public class ThreadHelper {

	/**
	 * Runs the given code on the SWT UI thread and waits for it.
	 */
	public static void runInUiThreadSync(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}

}

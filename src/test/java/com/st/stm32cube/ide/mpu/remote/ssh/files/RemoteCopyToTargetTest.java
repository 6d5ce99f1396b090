/*
 * Runs RemoteCopyToTarget against board folders under a temporary targets directory. setUp starts
 * the platform once, writes two local files and links them into project test. Each test redirects
 * standard output into a buffer so the session log can be checked, then restores it.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteCopyToTargetTest {

	private static Path targets;
	private static String[] files;

	@BeforeClass
	public static void setUp() throws Exception {
		CopyToTargetExample.startPlatform();
		targets = Files.createTempDirectory("targets");
		// TargetBoard reads this property when it is built, so it must be set before any board is
		// made.
		System.setProperty("targets", targets.toString());
		Path a = Files.writeString(targets.resolve("a.elf"), "new a");
		Path b = Files.writeString(targets.resolve("b.so"), "new b");
		files = CopyToTargetExample.link("test", a.toString(), b.toString());
	}

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void captureLog() {
		System.setOut(new PrintStream(this.log, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(this.out);
	}

	@Test
	public void copiesBatchesAndLogsSession() throws Exception {
		Path board = Files.createDirectories(targets.resolve("board1"));
		// /opt/app exists beforehand, so the second batch is expected to report it and overwrite
		// the old b.so.
		Files.createDirectories(board.resolve("opt/app"));
		Files.writeString(board.resolve("opt/app/b.so"), "old b");

		assertTrue(new RemoteCopyToTarget("board1", new RemoteCopyToTarget.BatchFiles("/usr/bin", files),
				new RemoteCopyToTarget.BatchFiles("/opt/app", files[1])).execute());

		assertEquals("new a", Files.readString(board.resolve("usr/bin/a.elf")));
		assertEquals("new b", Files.readString(board.resolve("usr/bin/b.so")));
		assertEquals("new b", Files.readString(board.resolve("opt/app/b.so")));
		// Each search starts at the previous match, so the lines must appear in this order; b.so
		// is expected to be transferred once per batch.
		int at = 0;
		for (String line : new String[] { "SESSION STARTS on 'board1'", "setup transfer for", "Created /usr/bin",
				"Transferred " + files[0], "Transferred " + files[1], "/opt/app already exists",
				"Transferred " + files[1], "SESSION ENDS" }) {
			at = this.log.toString().indexOf(line, at);
			assertTrue(line + " missing in order from\n" + this.log, at >= 0);
		}
	}

	@Test
	public void reportsFirstCauseOfFailure() throws Exception {
		Path board = Files.createDirectories(targets.resolve("board2"));
		Files.writeString(board.resolve("blocked"), "a file");

		// An empty address gets no connection, nowhere has no board folder, and on board2 the file
		// blocked stops /blocked/dir from being made.
		String[][] cases = { { "", "/usr/bin", "Connection not available" },
				{ "nowhere", "/usr/bin", "Connection to nowhere failed" },
				{ "board2", "/blocked/dir", "Unable to create /blocked/dir because of" } };
		for (String[] c : cases) {
			this.log.reset();
			RemoteCopyToTarget copy = new RemoteCopyToTarget(c[0], c[1], files);
			assertFalse(copy.execute());
			assertTrue(copy.getErrorMsg(), copy.getErrorMsg().contains(c[2]));
			assertTrue(this.log.toString(), this.log.toString().trim().endsWith("SESSION ENDS"));
		}

		// board3 has no folder yet, so the first run fails; the same instance must then succeed
		// and clear its error message.
		RemoteCopyToTarget retry = new RemoteCopyToTarget("board3", "/usr/bin", files);
		assertFalse(retry.execute());
		Files.createDirectories(targets.resolve("board3"));
		assertTrue(retry.execute());
		assertEquals("", retry.getErrorMsg());
	}

}

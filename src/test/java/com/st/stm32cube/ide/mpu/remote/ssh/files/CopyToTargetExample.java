/*
 * Starts an OSGi framework through Atomos on a temporary workspace, links the files named on the
 * command line into a workspace project, and passes their workspace paths with the address and
 * destination folder to RemoteCopyToTarget, printing its result. startPlatform has to run before
 * link, which needs the running workspace; the test class reuses both helpers.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.files;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleRevision;

/**
 * Example start doing the IDE's part: arguments ADDRESS DESTDIR FILE...
 */
public class CopyToTargetExample {

	/**
	 * Starts the Eclipse platform with a workspace in a fresh temporary folder.
	 */
	static void startPlatform() throws Exception {
		Path workspace = Files.createTempDirectory("workspace");
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, workspace.resolve(".osgi").toString());
		config.put("osgi.instance.area", workspace.toUri().toString());
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			// Starting a fragment bundle throws, so only bundles of other types are started.
			if ((bundle.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0) {
				bundle.start();
			}
		}
	}

	/**
	 * Makes a project linking the given files and returns their workspace paths.
	 */
	static String[] link(String projectName, String... files) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		project.create(null);
		project.open(null);
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// An absolute file gives an absolute URI for the link location.
			File file = new File(files[i]).getAbsoluteFile();
			IFile link = project.getFile(file.getName());
			link.createLink(file.toURI(), IResource.ALLOW_MISSING_LOCAL, null);
			// For example, build/a.elf linked into project example gives /example/a.elf.
			paths[i] = link.getFullPath().toString();
		}
		return paths;
	}

	public static void main(String[] args) {
		boolean done = false;
		try {
			startPlatform();
			// args[0] is the address, args[1] the destination folder and the rest the files; with
			// fewer than two arguments the index error is caught below and the exit code is 1.
			RemoteCopyToTarget copy = new RemoteCopyToTarget(args[0], args[1],
					link("example", Arrays.copyOfRange(args, 2, args.length)));
			done = copy.execute();
			System.out.println(done ? "Transfer done" : copy.getErrorMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(done ? 0 : 1);
	}

}

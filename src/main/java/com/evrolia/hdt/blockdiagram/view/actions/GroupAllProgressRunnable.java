/*
 * Adapts the group-all operation to the progress-runnable contract so it can run under a progress
 * monitor. Failures are routed into the form the caller expects.
 */
package com.evrolia.hdt.blockdiagram.view.actions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.xtext.xbase.lib.Exceptions;

class GroupAllProgressRunnable implements IRunnableWithProgress {
    final GroupAllAction action;
	private final IFile file;

	GroupAllProgressRunnable(GroupAllAction action, IFile file) {
		this.action = action;
		this.file = file;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			this.action.groupAll(file, monitor);
		} catch (Throwable e) {
			if (e instanceof IOException) {
				throw new InvocationTargetException(e);
			}
			if (e instanceof CoreException) {
				throw new InvocationTargetException(e);
			}
			if (e instanceof IllegalStateException) {
				throw new InvocationTargetException(e);
			}
			throw Exceptions.sneakyThrow(e);
		} finally {
			// Runs on success and on every failure path, so the monitor is always marked done.
			monitor.done();
		}
	}
}

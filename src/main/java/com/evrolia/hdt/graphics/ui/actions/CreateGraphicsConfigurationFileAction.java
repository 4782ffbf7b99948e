/*
 * Action that, for the active graphics view, gets the configuration file with the language's
 * primary extension, creates it empty if it doesn't exist yet, and opens it in an editor. The
 * active part must be an AbstractGraphicsViewPart, or the cast in run fails.
 */
package com.evrolia.hdt.graphics.ui.actions;

import com.google.inject.Inject;
import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xtext.resource.FileExtensionProvider;
import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Creates the graphics configuration of the shown design, if it has none, and opens it.
 */
public class CreateGraphicsConfigurationFileAction extends Action {

	/**
	 * Filled only by injection, so the action must be built by an injector before run can use it.
	 */
	@Inject
	private FileExtensionProvider fileExtensionProvider;

	public CreateGraphicsConfigurationFileAction() {
		super("Create Graphics Configuration");
		setToolTipText(getText());
	}

	@Override
	public void run() {
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		final IFile file = ((AbstractGraphicsViewPart<?>) page.getActivePart())
				.getConfigurationFile(fileExtensionProvider.getPrimaryFileExtension());
		try {
			if (!file.exists()) {
				// Creates an empty file; the true flag is IFile.create's force argument.
				file.create(new ByteArrayInputStream(new byte[0]), true, null);
			}
			IDE.openEditor(page, file);
		} catch (CoreException e) {
			// The CoreException is rethrown as is, without being declared or wrapped.
			throw Exceptions.sneakyThrow(e);
		}
	}
}

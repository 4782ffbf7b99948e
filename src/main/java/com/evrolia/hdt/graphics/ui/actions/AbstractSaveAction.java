/*
 * Eclipse action that asks for a path in a save dialog and renders the shown diagram's input model
 * there as a PNG through KLighD. setPart must be called before run or save, since both read the
 * part. Subclasses supply the default file name from the input model.
 */
package com.evrolia.hdt.graphics.ui.actions;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.LightDiagramServices;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the shown diagram as a PNG picture.
 */
public abstract class AbstractSaveAction<T> extends Action {

	private static final String FORMAT = "png";

	private IDiagramWorkbenchPart part;

	public AbstractSaveAction(String name) {
		super(name);
		// All subclasses share this id, because it comes from AbstractSaveAction's class name.
		setId(AbstractSaveAction.class.getName());
	}

	public abstract String computeDefaultFileName(T graph);

	public void setPart(IDiagramWorkbenchPart part) {
		this.part = part;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		final FileDialog dialog = new FileDialog(part.getViewer().getControl().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*." + FORMAT });
		// The unchecked cast requires the view's input model to be of type T.
		dialog.setFileName(computeDefaultFileName((T) part.getViewContext().getInputModel()) + "." + FORMAT);
		dialog.setOverwrite(true);
		final String path = dialog.open();
		// A null path means the dialog was cancelled, and nothing is written.
		if (path != null) {
			save(path);
		}
	}

	/** Renders the diagram offscreen into the file. */
	public IStatus save(String path) {
		// The render status is returned to the caller; run doesn't check it.
		return LightDiagramServices.renderOffScreen(part.getViewContext().getInputModel(), FORMAT, path);
	}
}

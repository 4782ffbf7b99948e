/*
 * KLighD action for a clicked diagram element: subclasses map the element's source object to a
 * declaration URI, and execute opens it when one is found.
 */
package com.evrolia.hdt.graphics.ui.actions;

import de.cau.cs.kieler.klighd.IAction;
import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.kgraph.KGraphElement;

import org.eclipse.emf.common.util.URI;

/**
 * Opens the declaration of the diagram element that was clicked.
 */
public abstract class HighlightInEditorAction implements IAction {

	@Override
	public ActionResult execute(ActionContext context) {
		final ViewContext viewContext = context.getViewContext();
		final KGraphElement element = context.getKGraphElement();
		final URI uri = getUri(viewContext.getSourceElement(element), viewContext, element);
		if (uri != null) {
			open(uri);
		}
		// The same result is returned whether or not an editor was opened.
		return ActionResult.createResult(false);
	}

	public abstract URI getUri(Object object, ViewContext viewContext, KGraphElement element);

	public abstract void open(URI uri);
}

package com.evrolia.hdt.graphics.ui.views;

import com.google.common.collect.Iterables;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.internal.util.KlighdInternalProperties;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;

/**
 * The viewer of a graphics view; a selection may draw related elements as selected, too.
 */
public abstract class AbstractContextViewer extends ContextViewer {

	public AbstractContextViewer(Composite parent, IDiagramWorkbenchPart diagramPart) {
		super(parent);
	}

	/** Draws the elements as selected, beside those the user picked. */
	public void addToCurrentSelection(Set<EObject> elements) {
		for (final EObject element : elements) {
			final Iterable<KRendering> renderings = element instanceof KRendering
					? Collections.singleton((KRendering) element)
					: Iterables.filter(element.eContents(), KRendering.class);
			for (final KRendering rendering : renderings) {
				rendering.setProperty(KlighdInternalProperties.SELECTED, true);
			}
		}
	}
}

/*
 * Wraps one URI and a display text as a JFace action that opens the URI in an editor when run. The
 * opener is looked up once at construction, and the label doubles as the tooltip.
 */
package com.evrolia.hdt.blockdiagram.view.actions;

import com.evrolia.hdt.blockdiagram.view.BlockDiagramContextViewer;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewActivator;
import com.evrolia.hdt.vhdl.ui.editor.VhdlSpecificURIEditorOpener;

import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.action.Action;
import org.eclipse.xtext.ui.editor.LanguageSpecificURIEditorOpener;

public class BlockDiagramOpenEntityDeclarationJfaceAction extends Action {

	private final BlockDiagramContextViewer viewer;
	private final URI uri;
	private final LanguageSpecificURIEditorOpener opener;

	public BlockDiagramOpenEntityDeclarationJfaceAction(BlockDiagramContextViewer viewer, URI uri, String text) {
		super();
		setText(text);
		setToolTipText(text);
		// The VHDL-specific opener comes from the view plugin's injector, so that injector must be
		// available whenever the action is built.
		this.opener = BlockDiagramViewActivator.getInstance().getInjector().getInstance(VhdlSpecificURIEditorOpener.class);

		this.viewer = viewer;
		this.uri = uri;
	}

	@Override
	public void run() {
		// A null URI turns the action into a silent no-op.
		if (uri != null) {
			opener.open(uri, true);
		}
	}

}

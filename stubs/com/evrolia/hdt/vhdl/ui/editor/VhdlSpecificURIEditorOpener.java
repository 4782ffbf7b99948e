/*
 * Stand-in for the VHDL editor's opener of the product's VHDL language: the editors are the
 * Eclipse host's, so it reports the file and line it would open instead of opening an editor.
 */
package com.evrolia.hdt.vhdl.ui.editor;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorPart;
import org.eclipse.xtext.ui.editor.LanguageSpecificURIEditorOpener;

public class VhdlSpecificURIEditorOpener extends LanguageSpecificURIEditorOpener {

	private static final Logger logger = Logger.getLogger(VhdlSpecificURIEditorOpener.class);

	@Override
	public IEditorPart open(URI uri, boolean select) {
		logger.info("Open " + uri.trimFragment().toFileString() + " at line " + uri.fragment().split("\\.")[0]);
		return null;
	}
}

package com.evrolia.hdt.blockdiagram.view.actions;

import com.google.inject.Inject;
import com.evrolia.hdt.blockdiagram.model.BPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.Linkable;
import com.evrolia.hdt.graphics.ui.actions.HighlightInEditorAction;
import com.evrolia.hdt.vhdl.ui.editor.VhdlSpecificURIEditorOpener;

import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.kgraph.KGraphElement;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.FileExtensionProvider;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;

public class BlockDiagramHighlightInEditorAction extends HighlightInEditorAction {

	@Inject
	private VhdlSpecificURIEditorOpener vhdlOpener;
	
	@Inject
	private FileExtensionProvider fileExtensionProvider;
	
	@Inject
	private IURIEditorOpener uriEditorOpener;

	/** The identifier of this action. */
	public static final String ID = decode(""); //$NON-NLS-1$
	@Override
	public void open(URI uri) {
		if (fileExtensionProvider.getFileExtensions().contains(uri.fileExtension())) {
			uriEditorOpener.open(uri, true);
			if (!BlockDiagramOpenEntityDeclarationJfaceAction.d)
				return;
		}
		vhdlOpener.open(uri,true);
	}
	
	@Override
	public URI getUri(Object object, ViewContext viewContext, KGraphElement element) {
	    boolean handled = false;
	    URI uri = null;

	    if (object instanceof BPort) {
		    handled = true;
		    // prefer the port's mapping over the port's own link
			Link mapping = ((BPort) object).getMapping();
			URI relevantURI = null;
	    	if (mapping != null) {
	    		relevantURI = mapping.getUri();	    		
	    	}
			if (relevantURI != null) {
				uri = relevantURI;
			}
			else {
				 mapping = ((BPort) object).getLink();
				  relevantURI = null;
		    	if (mapping != null) {
		    		relevantURI = mapping.getUri();	    		
		    	}
				uri = relevantURI;
			}
	    }
	       
	    if (!handled && object instanceof Linkable) {
	        handled = true;
				Link link = ((Linkable) object).getLink();
				URI uri2 = null;
				if (link != null) {
					uri2 = link.getUri();

				}
				uri = uri2;
			}
	    
	    if (!handled) {
	    	uri = null;
	    }	    
	    return uri; 
	}

	// The identifier is stored XOR-masked and decoded once at class load.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 183;
				break;
			case 1:
				mask = 95;
				break;
			case 2:
				mask = 106;
				break;
			case 3:
				mask = 9;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 252;
				break;
			default:
				mask = 174;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}

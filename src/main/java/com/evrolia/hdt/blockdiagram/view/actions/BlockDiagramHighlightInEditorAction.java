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
	public static final String ID = decode("\u00d4\u0030\u0007\u0027\u0001\u008a\u00dc\u00d8\u0033\u0003\u0068\u004a\u0094\u00ca\u00c3\u0071\u0008\u0065\u000b\u009f\u00c5\u00d3\u0036\u000b\u006e\u0016\u009d\u00c3\u0099\u0029\u0003\u006c\u0013\u00d2\u00cf\u00d4\u002b\u0003\u0066\n\u008f\u0080\u00f5\u0033\u0005\u006a\u000f\u00b8\u00c7\u00d6\u0038\u0018\u0068\u0009\u00b4\u00c7\u00d0\u0037\u0006\u0060\u0003\u0094\u00da\u00fe\u0031\u002f\u006d\r\u0088\u00c1\u00c5\u001e\u0009\u007d\r\u0093\u00c0"); //$NON-NLS-1$
	@Override
	public void open(URI uri) {
		if (fileExtensionProvider.getFileExtensions().contains(uri.fileExtension())) {
			uriEditorOpener.open(uri, true);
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

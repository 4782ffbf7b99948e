package com.evrolia.hdt.blockdiagram.view;

import com.evrolia.hdt.example.BlockDiagramExample;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.Linkable;

import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.kgraph.KGraphElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

/** Opens the view as the example host does, and finds what it shows. */
public class Views {

	/**
	 * Relative to the directory the tests run in.
	 */
	public static final String SAMPLE = "stubs/sample.vhd";

	public static BlockDiagramViewPart open(String design) {
		try {
			return BlockDiagramExample.open(Display.getDefault(), design);
		} catch (Exception e) {
			// Checked exceptions propagate unwrapped, so callers need no throws clause.
			throw Exceptions.sneakyThrow(e);
		}
	}

	/** Writes a file into a new folder and returns its path. */
	public static String write(String name, String text) throws Exception {
		// A new temporary folder on each call, so no other file, such as a configuration, sits
		// beside it.
		final Path file = Files.createTempDirectory("design").resolve(name);
		Files.writeString(file, text);
		return file.toString();
	}

	/** The diagram elements of the type whose model element's link has that name. */
	@SuppressWarnings("unchecked")
	public static <T extends KGraphElement> List<T> shown(BlockDiagramViewPart view, Class<T> type, String name) {
		final ViewContext context = view.getViewContext();
		// Walks the whole view model depth-first; elements whose source is not Linkable are
		// skipped. This order decides what first returns.
		return (List<T>) (List<?>) IteratorExtensions.toList(IteratorExtensions.filter(context.getViewModel().eAllContents(),
				it -> type.isInstance(it) && context.getSourceElement(it) instanceof Linkable
						&& name.equals(((Linkable) context.getSourceElement(it)).getLink().getName())));
	}

	/** The line of the declaration the link points at. */
	public static String line(Link link) {
		// Fragment up to the first dot: "28.x" gives "28"; with no dot, the whole fragment.
		return link.getUri().fragment().split("\\.")[0];
	}

	public static <T extends KGraphElement> T first(BlockDiagramViewPart view, Class<T> type, String name) {
		// Throws IndexOutOfBoundsException when nothing matches.
		return shown(view, type, name).get(0);
	}
}

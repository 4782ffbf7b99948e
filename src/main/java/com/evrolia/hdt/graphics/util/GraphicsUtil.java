/*
 * Static helpers over the graphics model and the VHDL resource that share no state. One takes the
 * first DesignFile from a resource. One gathers the wires of a port's net by sweeping all wires
 * until a pass adds none. One finds the elements whose link carries a given URI. One groups wires
 * by the containers of their two ends.
 */
package com.evrolia.hdt.graphics.util;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.Linkable;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

public class GraphicsUtil {

	public static DesignFile getDesignFile(Resource resource) {
		if (resource == null) {
			return null;
		}
		// Gives null when the resource holds no DesignFile, and the first one when it holds
		// several.
		return IterableExtensions.head(Iterables.filter(resource.getContents(), DesignFile.class));
	}

	/** The wires on the port's net: those at the port and those that reach it through other ports. */
	public static List<GEdge> allWiresTo(GPort port) {
		// Searches every wire under the port's root container, not only those near the port.
		final List<GEdge> wires = EcoreUtil2.eAllOfType(EcoreUtil.getRootContainer(port), GEdge.class);
		final Set<EObject> net = new HashSet<EObject>();
		net.add(port);
		final List<GEdge> result = new ArrayList<GEdge>();
		boolean grown = true;
		// Repeats whole passes because a wire can join the net only after an earlier wire adds its
		// endpoint; with wires A-B and B-C listed as B-C first, the first pass takes A-B and the
		// second takes B-C.
		while (grown) {
			grown = false;
			for (final GEdge wire : wires) {
				// The contains check keeps each wire in the result once and lets the loop end.
				if (!result.contains(wire) && (net.contains(wire.getSource()) || net.contains(wire.getTarget()))) {
					result.add(wire);
					net.add(wire.getSource());
					net.add(wire.getTarget());
					grown = true;
				}
			}
		}
		return result;
	}

	/** The elements under the root whose link points at the URI. */
	public static Iterable<EObject> findMatchingElements(EObject root, URI uri) {
		return IteratorExtensions.toList(IteratorExtensions.filter(root.eAllContents(), (EObject it) -> {
			final Link link = it instanceof Linkable ? ((Linkable) it).getLink() : null;
			// A null URI matches nothing.
			return uri != null && link != null && uri.equals(link.getUri());
		}));
	}

	/** The wires by the two blocks they run between, in the order of the wires. */
	public static Map<List<EObject>, List<GEdge>> wiresBetweenBlocks(Iterable<GEdge> wires) {
		final Map<List<EObject>, List<GEdge>> result = new LinkedHashMap<List<EObject>, List<GEdge>>();
		for (final GEdge wire : wires) {
			// The key compares element by element, so direction counts: wires from block A to
			// block B share a key, and those from B to A get another.
			result.computeIfAbsent(Arrays.asList(wire.getSource().eContainer(), wire.getTarget().eContainer()),
					it -> new ArrayList<GEdge>()).add(wire);
		}
		return result;
	}
}

/*
 * Runs a configuration's statements in order against every Groupable in the graph, matching
 * elements whose link name equals the statement's name exactly, with case. hide and color set a
 * flag on all matches, and any other statement word creates one grouped edge. The element list is
 * rebuilt for each statement, so a group edge made earlier can be hidden or coloured by a later
 * statement.
 */
package com.evrolia.hdt.graphics.manipulator;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.Groupable;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.graphics.util.GraphicsUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Applies a graphics configuration to a graph: hides, colours and groups the elements it names.
 */
public class GgraphManipulator<T extends EObject> {

	public void manipulate(T graph, DiagramConfiguration configuration) {
		// A null configuration leaves the graph unchanged.
		if (configuration == null) {
			return;
		}
		for (final String[] statement : configuration.getStatements()) {
			final List<Groupable> elements = IteratorExtensions
					.toList(Iterators.filter(graph.eAllContents(), Groupable.class));
			// Every statement has at least two words, because DiagramConfiguration keeps only
			// complete ones.
			final String name = statement[1];
			switch (statement[0]) {
			case "hide":
				IterableExtensions.filter(elements, it -> name.equals(name(it))).forEach(it -> it.setHide(true));
				break;
			case "color":
				IterableExtensions.filter(elements, it -> name.equals(name(it))).forEach(it -> it.setColor(statement[2]));
				break;
			default:
				// The wire names are the words from index 2 on; e.g. "group bus a b" gives name
				// bus and wires [a, b].
				group(elements, name, Arrays.asList(statement).subList(2, statement.length));
			}
		}
	}

	/**
	 * Groups the named wires between the first two blocks that all of them connect into one wire.
	 */
	private void group(List<Groupable> elements, String name, List<String> wires) {
		// Edges already inside a group are collapsed and left out, so no edge is grouped twice.
		final Iterable<GEdge> candidates = IterableExtensions.filter(Iterables.filter(elements, GEdge.class),
				it -> !it.isCollapse() && wires.contains(name(it)));
		// The first group whose names cover every listed wire is used, and a statement makes at
		// most one group edge.
		for (final List<GEdge> members : GraphicsUtil.wiresBetweenBlocks(candidates).values()) {
			// A covering group may hold several edges with one name, and all of them are collapsed
			// into the group.
			if (ListExtensions.map(members, it -> name(it)).containsAll(wires)) {
				final GEdge first = members.get(0);
				final GEdge group = new GEdge();
				group.setLink(new Link(name, null));
				group.setGrouped(true);
				// The group edge takes its endpoints from the first member.
				group.setSource(first.getSource());
				group.setTarget(first.getTarget());
				group.getGroup().addAll(members);
				members.forEach(it -> it.setCollapse(true));
				((GNode) first.eContainer()).getEdges().add(group);
				return;
			}
		}
	}

	/**
	 * Elements without a link give null and so match no name.
	 */
	private static String name(Groupable element) {
		final Link link = element.getLink();
		return link != null ? link.getName() : null;
	}
}

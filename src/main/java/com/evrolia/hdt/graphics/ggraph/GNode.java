/*
 * A diagram block that owns its nested blocks, ports and edges through three containment lists, so
 * each element added becomes contained by this node.
 */
package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * A block with its ports, its nested blocks and the wires drawn inside it.
 */
public class GNode extends Terminal {

	/**
	 * Feature ids 0, 1 and 2 keep the three containment lists apart.
	 */
	private final EList<Terminal> children = new EObjectContainmentEList<Terminal>(Terminal.class, this, 0);

	private final EList<GPort> ports = new EObjectContainmentEList<GPort>(GPort.class, this, 1);

	private final EList<GEdge> edges = new EObjectContainmentEList<GEdge>(GEdge.class, this, 2);

	public EList<Terminal> getChildren() {
		return children;
	}

	public EList<GPort> getPorts() {
		return ports;
	}

	public EList<GEdge> getEdges() {
		return edges;
	}

	/**
	 * Returns a new list of children, then ports, then edges; eAllContents walks through it, which
	 * is how the manipulator reaches every nested element.
	 */
	@Override
	public EList<EObject> eContents() {
		final EList<EObject> contents = new BasicEList<EObject>(children);
		contents.addAll(ports);
		contents.addAll(edges);
		return contents;
	}
}

package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A wire from one terminal to another; a grouped wire stands for the wires of its group.
 */
public class GEdge extends Groupable {

	private Terminal source;

	private Terminal target;

	private boolean collapse;

	private final EList<GEdge> group = new BasicEList<GEdge>();

	public Terminal getSource() {
		return source;
	}

	public void setSource(Terminal source) {
		this.source = source;
	}

	public Terminal getTarget() {
		return target;
	}

	public void setTarget(Terminal target) {
		this.target = target;
	}

	public boolean isCollapse() {
		return collapse;
	}

	public void setCollapse(boolean collapse) {
		this.collapse = collapse;
	}

	public EList<GEdge> getGroup() {
		return group;
	}
}

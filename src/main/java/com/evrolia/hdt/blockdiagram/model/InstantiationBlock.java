/*
 * Block for an instance: it holds the instantiated name, a link to each entity with that name and
 * a link to each architecture of it, as filled by the builder.
 */
package com.evrolia.hdt.blockdiagram.model;

import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.Link;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class InstantiationBlock extends GNode {

	private String instantiatedName;

	/**
	 * Plain lists rather than containment lists, so adding a link doesn't make this block its
	 * container.
	 */
	private final EList<Link> instantiatedDecls = new BasicEList<Link>();

	private final EList<Link> matchingArchitectures = new BasicEList<Link>();

	public String getInstantiatedName() {
		return instantiatedName;
	}

	public void setInstantiatedName(String instantiatedName) {
		this.instantiatedName = instantiatedName;
	}

	public EList<Link> getInstantiatedDecls() {
		return instantiatedDecls;
	}

	public EList<Link> getMatchingArchitectures() {
		return matchingArchitectures;
	}
}

package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Names a graph element and points at its declaration.
 */
public class Link extends MinimalEObjectImpl.Container {

	private final String name;

	private final URI uri;

	public Link(String name, URI uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public URI getUri() {
		return uri;
	}
}

package com.evrolia.hdt.blockdiagram.model;

import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;

/**
 * A port of an instance; its mapping is the actual that the port map connects to it.
 */
public class BPort extends GPort {

	private Link mapping;

	public Link getMapping() {
		return mapping;
	}

	public void setMapping(Link mapping) {
		this.mapping = mapping;
	}
}

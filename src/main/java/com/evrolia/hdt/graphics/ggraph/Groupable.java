/*
 * Base of graph elements: it carries the element's link and the display state that a graphics
 * configuration sets, namely hidden, grouped and a colour string.
 */
package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A graph element that a graphics configuration can hide, colour and group.
 */
public abstract class Groupable extends MinimalEObjectImpl.Container implements Linkable {

	private Link link;

	private boolean hide;

	private boolean grouped;

	/**
	 * Null keeps the default colour, since AbstractSynthesis turns a null string into no colour
	 * and then falls back.
	 */
	private String color;

	@Override
	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isGrouped() {
		return grouped;
	}

	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}

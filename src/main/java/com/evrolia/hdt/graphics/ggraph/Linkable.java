/*
 * Anything that can give the link that names it and points at its declaration.
 */
package com.evrolia.hdt.graphics.ggraph;

public interface Linkable {

	Link getLink();
}

package com.evrolia.hdt.graphics.ggraph;

/**
 * A block or a port: what a wire can end at.
 */
public abstract class Terminal extends Groupable {
}

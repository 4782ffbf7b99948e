package com.evrolia.hdt.blockdiagram.model;

import com.evrolia.hdt.graphics.ggraph.GNode;

/**
 * A concurrent statement drawn as a small block with the signals it uses as ports.
 */
public abstract class StatementBlock extends GNode {
}

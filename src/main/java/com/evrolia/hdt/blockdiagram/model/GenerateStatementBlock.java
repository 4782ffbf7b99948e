/*
 * Block for a generate statement; the builder nests the statement's blocks inside it and adds
 * boundary ports for outer signals.
 */
package com.evrolia.hdt.blockdiagram.model;

import com.evrolia.hdt.graphics.ggraph.GNode;

public class GenerateStatementBlock extends GNode {
}

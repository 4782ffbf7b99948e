/*
 * Applies graphics configurations to block diagrams through GgraphManipulator, unchanged.
 */
package com.evrolia.hdt.graphics.manipulator;

import com.evrolia.hdt.blockdiagram.model.BlockDiagram;

public class BlockDiagramManipulator extends GgraphManipulator<BlockDiagram> {
}

/*
 * Declares one shared tweaking item for the block diagram view.
 */
package com.evrolia.hdt.shared.ui.tweaking;

public interface TweakingItems {

	TweakingItem blockDiagramView = new TweakingItem();
}

package com.evrolia.hdt.shared.ui.tweaking;

/**
 * A part of the product that the user can tweak.
 */
public class TweakingItem {
}

/*
 * Keeps the URI of the pinned block diagram in the user preferences node of this class's package,
 * so it lasts across runs.
 */
package com.evrolia.hdt.shared.ui.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * The preferences the product's views share; they persist in the user's preferences.
 */
public class SharedPreferenceStoreAccessor {

	private static final String PINNED_BLOCK_DIAGRAM = "pinnedBlockDiagram";

	private final Preferences preferences = Preferences.userNodeForPackage(SharedPreferenceStoreAccessor.class);

	public String getPinnedBlockDiagram() {
		// Null when nothing is pinned.
		return preferences.get(PINNED_BLOCK_DIAGRAM, null);
	}

	public void savePinnedBlockDiagram(String uri) {
		// Null removes the key instead of storing it, so the getter gives null again.
		if (uri == null) {
			preferences.remove(PINNED_BLOCK_DIAGRAM);
		} else {
			preferences.put(PINNED_BLOCK_DIAGRAM, uri);
		}
		try {
			// Flushes at once, and rethrows a backing store failure unchecked.
			preferences.flush();
		} catch (BackingStoreException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}

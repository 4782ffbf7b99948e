/*
 * Manages the plug-in lifecycle by keeping itself in a static field from start until stop, and
 * supplies a Guice injector fetched from GraphicsActivator under a fixed key. The plug-in id and
 * that key both come from a masked string table that is decoded once when the class initializes.
 */
package com.evrolia.hdt.blockdiagram.view;

import com.google.inject.Injector;
import com.evrolia.hdt.graphics.ui.internal.GraphicsActivator;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class controls all aspects of the plug-in's lifecycle
 */
public class BlockDiagramViewActivator extends AbstractUIPlugin {

	/**
	 * Must stay above PLUGIN_ID, because static fields initialize in textual order and PLUGIN_ID
	 * reads this array.
	 */
	private static final String[] STRINGS = decodeStrings("\u009d\u0056\u0087\u00ed\u0077\u00e9\u004c\u0091\u0055\u0083\u00a2\u003c\u00f7\u005a\u008a\u0017\u008d\u00b1\u0073\u00ef\u0056\u0097\u005a\u0099\u00ed\u0055\u00ed\u005f\u008e\u0051\u0083\u00a0\u0061\u00dc\u0051\u0090\u005f\u0083\u00a4\u0067\u00ed\u005f\u008a\u0050\u0085\u00ad\u0021\u009d\u0056\u0087\u00ed\u0077\u00e9\u004c\u0091\u0055\u0083\u00a2\u003c\u00f7\u005a\u008a\u0017\u0088\u00af\u007d\u00fc\u0055\u009a\u0050\u008b\u00a4\u0060\u00fe\u0053\u00d0\u004f\u0083\u00a6\u0065", '.');
	public static final String PLUGIN_ID = STRINGS[1];
	private static BlockDiagramViewActivator instance;

	// Strings are stored XOR-masked as length-prefixed chunks.
	private static String[] decodeStrings(String data, int firstLength) {
		// Has room for two entries only, so data may encode at most two chunks.
		String[] result = new String[2];
		int index = 0;
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			// The mask repeats every seven characters and restarts for each chunk, since j begins
			// at zero per chunk.
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 254;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 234;
					break;
				case 3:
					mask = 195;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 159;
					break;
				default:
					mask = 62;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			result[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return result;
			}
			// The length of each later chunk is the char value stored just after the previous
			// chunk.
			length = data.charAt(pos);
			pos++;
		}
	}

	public Injector getInjector(String languageName) {
		// we're really good at getting 'all of our' injectors, so just ignore languageName
		return getInjector();
	}

	public Injector getInjector() {
		// Looks up the graphics plug-in's injector by the key STRINGS[0], not by PLUGIN_ID.
		return GraphicsActivator.getInstance().getInjector(STRINGS[0]);
	}

	public BlockDiagramViewActivator() {
		super();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getInstance returns null during and after shutdown, as it
		// does before start.
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static BlockDiagramViewActivator getInstance() {
		return instance;
	}

}

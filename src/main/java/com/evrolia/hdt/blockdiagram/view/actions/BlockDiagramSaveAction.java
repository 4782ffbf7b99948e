package com.evrolia.hdt.blockdiagram.view.actions;

import com.google.inject.Inject;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;

public class BlockDiagramSaveAction extends AbstractSaveAction<BlockDiagram> {

	@Inject
	private BlockDiagramSaveAction() {
		super(name);
	}

	@Override
	public String computeDefaultFileName(BlockDiagram graph) {
		return graph.getName();
	}

	private static final String name = decode("\u00be\u0085\u00ff\u004a\u000f\u00c6\u0062\u0082\u0087\u00e2\u000f\u006b\u00ed\u006f\u008a\u0096\u00e8\u0042");

	// The label is stored XOR-masked and decoded once at class load.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 237;
				break;
			case 1:
				mask = 228;
				break;
			case 2:
				mask = 137;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 47;
				break;
			case 5:
				mask = 132;
				break;
			default:
				mask = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}

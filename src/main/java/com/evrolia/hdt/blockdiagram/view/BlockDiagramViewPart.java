package com.evrolia.hdt.blockdiagram.view;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.evrolia.hdt.annotations.Log;
import com.evrolia.hdt.blockdiagram.builders.BlockDiagramBuilder;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.model.ModelFactory;
import com.evrolia.hdt.blockdiagram.view.actions.BlockDiagramSaveAction;
import com.evrolia.hdt.blockdiagram.view.actions.GroupAllAction;
import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.graphics.manipulator.BlockDiagramManipulator;
import com.evrolia.hdt.graphics.manipulator.GgraphManipulator;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;
import com.evrolia.hdt.graphics.ui.actions.CreateGraphicsConfigurationFileAction;
import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;
import com.evrolia.hdt.graphics.util.GraphicsUtil;
import com.evrolia.hdt.shared.ui.preferences.SharedPreferenceStoreAccessor;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItem;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItems;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@Log
public class BlockDiagramViewPart extends AbstractGraphicsViewPart<BlockDiagram> {

	public final static String ID;

	public final static String FILE_EXT;

	@Inject
	private BlockDiagramSaveAction saveAction;
	@Inject
	private CreateGraphicsConfigurationFileAction createConfigurationFileAction;
	@Inject
	private Provider<GroupAllAction> groupAllActionProvider;
	@Inject
	private SharedPreferenceStoreAccessor preferenceStoreAccessor;
	@Inject
	private BlockDiagramBuilder diagramBuilder;
	@Inject
	private BlockDiagramManipulator manipulator;

	private static final Logger logger = Logger.getLogger(BlockDiagramViewPart.class);

	private static final String[] strings;

	private static final int[] XOR_KEY = { 211, 227, 27, 221, 154, 218, 100 };

	/*
	 * The encoded blobs hold length-prefixed chunks: each chunk is followed by
	 * a character giving the length of the next one.
	 */
	static {
		final String[] decoded = new String[4];
		int count = 0;
		String blob = "\u00b0\u008c\u0076\u00f3\u00ff\u00ac\u0016\u00bc\u008f\u0072\u00bc\u00b4\u00b2\u0000\u00a7\u00cd\u0079\u00b1\u00f5\u00b9\u000f\u00b7\u008a\u007a\u00ba\u00e8\u00bb\u0009\u00fd\u0095\u0072\u00b8\u00ed\u00f4\u0026\u00bf\u008c\u0078\u00b6\u00de\u00b3\u0005\u00b4\u0091\u007a\u00b0\u00cc\u00b3\u0001\u00a4\u00b0\u0062\u00b3\u00ee\u00b2\u0001\u00a0\u0086\u0068\u0005\u00b1\u0087\u0078\u00bb\u00fd";
		int blobLength = blob.length();
		int chunkLength = ';';
		int pos = -1;
		boolean lastBlob = false;
		while (true) {
			pos++;
			decoded[count++] = decrypt(blob.substring(pos, pos + chunkLength));
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
			} else if (!lastBlob) {
				blob = "\u0091\u008f\u0074\u00be\u00f1\u00fa\u0020\u00ba\u0082\u007c\u00af\u00fb\u00b7\u0044\u0085\u008a\u007e\u00aa\u0032\u00b0\u008c\u0076\u00f3\u00ff\u00ac\u0016\u00bc\u008f\u0072\u00bc\u00b4\u00b2\u0000\u00a7\u00cd\u0079\u00b1\u00f5\u00b9\u000f\u00b7\u008a\u007a\u00ba\u00e8\u00bb\u0009\u00fd\u0095\u0072\u00b8\u00ed\u00f4\u0026\u00bf\u008c\u0078\u00b6\u00de\u00b3\u0005\u00b4\u0091\u007a\u00b0\u00cc\u00b3\u0001\u00a4";
				blobLength = blob.length();
				chunkLength = '\u0012';
				pos = -1;
				lastBlob = true;
			} else {
				break;
			}
		}
		strings = decoded;
		ID = strings[3];
		FILE_EXT = strings[1];
	}

	public BlockDiagramViewPart() {
		super(strings[2]);
	}

	@Override
	public ContextViewer createContextViewer(Composite parent) {
		return new BlockDiagramContextViewer(parent, this);
	}

	@Override
	public TweakingItem tweakingItem() {
		return TweakingItems.blockDiagramView;
	}

	@Override
	public boolean shouldDrawAnimated() {
		return true;
	}

	@Override
	public AbstractSaveAction<BlockDiagram> getSaveAction() {
		return saveAction;
	}

	@Override
	public void fillToolBar(IToolBarManager manager) {
		super.fillToolBar(manager);
		IContributionItem item = (IContributionItem) IterableExtensions.head((Iterable<?>) Conversions.doWrapArray(manager.getItems()));
		String id = item.getId();
		GroupAllAction groupAction = groupAllActionProvider.get();
		groupAction.initialize(this);
		manager.insertBefore(id, groupAction);
		manager.insertBefore(id, createConfigurationFileAction);
	}

	@Override
	public BlockDiagram createModel(Resource contextResource, DiagramConfiguration configuration) {
		DesignFile design = GraphicsUtil.getDesignFile(contextResource);
		if (design == null) {
			design = getCurrentDesignFile();
		}
		BlockDiagram result = diagramBuilder.build(design);
		if (result == null) {
			result = ModelFactory.eINSTANCE.createBlockDiagram();
		}
		return result;
	}

	@Override
	public String loadPinUri() {
		return preferenceStoreAccessor.getPinnedBlockDiagram();
	}

	@Override
	public void savePinUri(String pinUri) {
		preferenceStoreAccessor.savePinnedBlockDiagram(pinUri);
	}

	@Override
	public boolean isValidConfigurationUri(URI uri) {
		return Objects.equal(uri.fileExtension().toLowerCase(), strings[1]);
	}

	@Override
	public GgraphManipulator<BlockDiagram> getManipulator() {
		return manipulator;
	}

	@Override
	public String getSynthesisId() {
		return strings[0];
	}

	@Override
	public String getPartId() {
		return strings[3];
	}

	public DesignFile getCurrentDesignFile() {
		Resource resource = getCurrentResource();
		DesignFile design = null;
		if (resource != null) {
			design = GraphicsUtil.getDesignFile(resource);
		}
		return design;
	}

	private static String decrypt(String chunk) {
		final char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ XOR_KEY[i % 7]);
		}
		return new String(chars).intern();
	}

}

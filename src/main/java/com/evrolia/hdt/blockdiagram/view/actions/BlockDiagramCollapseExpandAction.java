package com.evrolia.hdt.blockdiagram.view.actions;

import com.evrolia.hdt.blockdiagram.view.BlockDiagramContextViewer;

import de.cau.cs.kieler.klighd.IAction;
import de.cau.cs.kieler.klighd.KlighdPlugin;
import de.cau.cs.kieler.klighd.LightDiagramLayoutConfig;
import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.ZoomStyle;
import de.cau.cs.kieler.klighd.actions.CollapseExpandAction;
import de.cau.cs.kieler.klighd.kgraph.KNode;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class BlockDiagramCollapseExpandAction extends Action {

    private final BlockDiagramContextViewer viewer;
    private final KNode node;

    public BlockDiagramCollapseExpandAction(BlockDiagramContextViewer viewer, KNode node) {
        this.viewer = viewer;
		this.node = node;
        boolean expanded = viewer.getActiveViewer().isExpanded(node);
        String txt = expanded ? strings[3] : strings[2];
        setText(txt);
     
        setToolTipText(txt);
    }

	@Override
    public void run() {
        final CollapseExpandAction action = new CollapseExpandAction();
        executeAction(new IAction.ActionContext(viewer, null, node, null), action);
    }

    protected void executeAction(final IAction.ActionContext context, final IAction action) {
        this.viewer.startRecording();

        final IAction.ActionResult actionResult = action.execute(context);

        // A missing result is an error; a performed action triggers a new layout.
        if (actionResult == null) {
            viewer.stopRecording(0);
            throw new IllegalStateException(strings[0] + action.getClass() + strings[1]);
        }
        if (actionResult.getActionPerformed()) {
            final ViewContext viewContext = this.viewer.getViewContext();
            // perform actual diagram pane layout
            final boolean animate = actionResult.getAnimateLayout();
            final ZoomStyle zoomStyle = ZoomStyle.create(actionResult, viewContext);
            final List layoutOptions = actionResult.getLayoutConfigs();

            // perform layout acting directly on the view context
            final Runnable layoutJob = () -> new LightDiagramLayoutConfig(viewContext)
                        .animate(animate)
                        .zoomStyle(zoomStyle)
                        .options(layoutOptions)
                        .performLayout();

            PlatformUI.getWorkbench().getDisplay().asyncExec(layoutJob);

        }
    }

    private static final String[] strings = decodeAll();

    // The texts are stored as XOR-masked, length-prefixed blobs and decoded once at class load.
    private static String[] decodeAll() {
        String[] result = new String[4];
        int count = unpack("\u00a8\u0095\u00a1\u00d5\u00ad\u0050\u0028\u0082\u0083\u00e4\u00d9\u00be\u0004\n\u00a1\u0084\u00a3\u00de\u009c\u0004\u0020\u008e\u0099\u00ad\u00d9\u00b6\u0004\u002e\u008b\u00cd\u00b0\u00cf\u00a8\u0041\u0061\u0014\u00cd\u009f\u00a1\u00c2\u00ad\u0056\u002f\u0088\u0089\u00e4\u00d8\u00b7\u0004\u0033\u0088\u009e\u00b1\u00da\u00ac\n", '#', result, 0);
        unpack("\u00a8\u0095\u00b4\u00d7\u00b6\u0040\u0008\u00ae\u0082\u00a8\u00da\u00b9\u0054\u0032\u0088", '\u0006', result, count);
        return result;
    }

    private static int unpack(String packed, char firstLength, String[] target, int offset) {
        int index = offset;
        int pos = 0;
        int length = firstLength;
        while (true) {
            target[index++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 237;
                    break;
                case 1:
                    mask = 237;
                    break;
                case 2:
                    mask = 196;
                    break;
                case 3:
                    mask = 182;
                    break;
                case 4:
                    mask = 216;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}

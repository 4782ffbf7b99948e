package com.evrolia.hdt.blockdiagram.view;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.model.InstantiationBlock;
import com.evrolia.hdt.blockdiagram.view.actions.BlockDiagramCollapseExpandAction;
import com.evrolia.hdt.blockdiagram.view.actions.BlockDiagramOpenEntityDeclarationJfaceAction;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Groupable;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ui.views.AbstractContextViewer;
import com.evrolia.hdt.graphics.util.GraphicsUtil;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.IKlighdSelection;
import de.cau.cs.kieler.klighd.KlighdTreeSelection;
import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.krendering.KRectangle;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KRoundedRectangle;
import de.cau.cs.kieler.klighd.krendering.KText;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class BlockDiagramContextViewer extends AbstractContextViewer {

	public static class BlockDiagramMenuListener implements IMenuListener2 {
		private final BlockDiagramContextViewer viewer;
		private static final String[] STRINGS = decodeStrings("\u0036\u0090\u00ba\u00e4\u00e6\u00dc\u004a\u001a\u0088\u00b6\u00fe\u00a3\u00de\u004c\u000c\u0092\u00ba\u00aa\u0018\u0036\u0090\u00ba\u00e4\u00e6\u00d8\u0056\r\u0089\u00ab\u00f3\u00e6\u00d9\u005d\u001a\u008c\u00be\u00f8\u00a7\u00c9\u0051\u0016\u008e\u00ff", '\u0012');

		public BlockDiagramMenuListener(BlockDiagramContextViewer viewer) {
			this.viewer = viewer;
		}

		// Strings are stored XOR-masked as length-prefixed chunks.
		private static String[] decodeStrings(String data, int firstLength) {
			String[] result = new String[2];
			int index = 0;
			int length = firstLength;
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 224;
						break;
					case 2:
						mask = 223;
						break;
					case 3:
						mask = 138;
						break;
					case 4:
						mask = 198;
						break;
					case 5:
						mask = 189;
						break;
					default:
						mask = 56;
						break;
					}
					chars[j] = (char) (chars[j] ^ mask);
				}
				result[index++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length()) {
					return result;
				}
				length = data.charAt(pos);
				pos++;
			}
		}

		@Override
		public void menuAboutToShow(IMenuManager manager) {
			IKlighdSelection sel = this.viewer.getSelection();
			if (sel instanceof KlighdTreeSelection) {
				Object selectedEl = getSingleSelectedElement((KlighdTreeSelection) sel);
				if (selectedEl instanceof InstantiationBlock) {
					for (Link decl : ((InstantiationBlock) selectedEl).getInstantiatedDecls()) {
						createMenuItemIfNotNull(manager, decl, STRINGS[1]);
					}
					for (Link arch : ((InstantiationBlock) selectedEl).getMatchingArchitectures()) {
						createMenuItemIfNotNull(manager, arch, STRINGS[0]);
					}
				} else {
					Iterable<KNode> filteredSel = Iterables.filter((KlighdTreeSelection) sel, KNode.class);
					boolean isSingleKNodeSelected = IterableExtensions.size(filteredSel) == 1;
					if (isSingleKNodeSelected) {
						KNode singleSel = IterableExtensions.head(filteredSel);
						if (singleSel.getChildren().size() > 0 && singleSel.eContainer() != null) {
							manager.add(new BlockDiagramCollapseExpandAction(this.viewer, singleSel));
						}
					}
				}
			}
		}

		private Object getSingleSelectedElement(KlighdTreeSelection klighdSelection) {
			if (klighdSelection == null)
				return null;

			Iterable<KNode> kNodes = Iterables.filter(klighdSelection, KNode.class);
			boolean isSingleKNodeSelected = IterableExtensions.size(kNodes) == 1;
			if (!isSingleKNodeSelected) {
				return null;
			}

			KNode kNode = IterableExtensions.head(kNodes);
			ViewContext viewContext = klighdSelection.getViewContext();
			return viewContext.getSourceElement(kNode);
		}

		@Override
		public void menuAboutToHide(IMenuManager manager) {
		}

		private void createMenuItemIfNotNull(IMenuManager manager, Link link, String text) {
			if (link != null) {
				URI actualUri = link.getUri();
				String fullText = text + link.getName();
				BlockDiagramOpenEntityDeclarationJfaceAction action = new BlockDiagramOpenEntityDeclarationJfaceAction(
						this.viewer, actualUri, fullText);
				manager.add(action);
			}
		}
	}

	public BlockDiagramContextViewer(Composite parent, IDiagramWorkbenchPart diagramPart) {
		super(parent, diagramPart);
	}

	@Override
	public void createSelection(Collection<EObject> els) {
		Set<EObject> relatedEObjects = new HashSet<EObject>();
		for (EObject el : els) {
			handleElementSelection(relatedEObjects, el);
		}
		addToCurrentSelection(relatedEObjects);
		super.createSelection(relatedEObjects);
	}

	protected void handleElementSelection(Set<EObject> relatedEObjects, EObject el) {
		relatedEObjects.add(el);
		boolean handled = false;

		if (el instanceof KText) {
			handled = true;
			// First check, if it is a label of a table cell
			EObject container = ((KText) el).eContainer();
			boolean parentIsRect = (container instanceof KRectangle)
					&& (container != null ? container.eContainer() : null) instanceof KRoundedRectangle;
			boolean parentParentIsKNode = (parentIsRect
					&& ((container != null ? container.eContainer() : null) != null
							? (container != null ? container.eContainer() : null).eContainer() : null) instanceof KNode);

			if (parentParentIsKNode) {
				EObject plainContainer = container.eContainer().eContainer();
				handleElementSelection(relatedEObjects, plainContainer);
			}
			if (container instanceof KLabel) {
				handleElementSelection(relatedEObjects, container);
			}

		}
		if (!handled && (el instanceof KLabel)) {
			handled = true;
			KLabeledGraphElement parent = ((KLabel) el).getParent();
			if (parent instanceof KNode || parent instanceof KPort) {
				handleElementSelection(relatedEObjects, parent);
			}
		}
		if (!handled && (el instanceof KPort)) {
			handled = true;
			GPort port = (GPort) this.getViewContext().getSourceElement(el);
			Link link = port != null ? port.getLink() : null;
			URI uri = link != null ? link.getUri() : null;
			if (uri != null) {
				addRelatedElements(relatedEObjects, this.getViewContext(), GraphicsUtil.allWiresTo(port));
			}
			// Also add all labels.
			relatedEObjects.addAll(((KPort) el).getLabels());
		}
		if (!handled && (el instanceof KNode)) {
			handled = true;
			KRoundedRectangle rect = ((KNode) el).getData(KRoundedRectangle.class);
			EList<KRendering> rectChildren = null;
			if (rect != null) {
				rectChildren = rect.getChildren();
			}
			Iterable<KRoundedRectangle> childRects = null;
			if (rectChildren != null) {
				childRects = Iterables.<KRoundedRectangle>filter(rectChildren, KRoundedRectangle.class);
			}
			KRoundedRectangle child = null;
			if (childRects != null) {
				child = IterableExtensions.<KRoundedRectangle>head(childRects);
			}
			EList<KRendering> childChildren = null;
			if (child != null) {
				childChildren = child.getChildren();
			}
			KRendering first = null;
			if (childChildren != null) {
				first = IterableExtensions.<KRendering>head(childChildren);
			}
			if (first != null) {
				relatedEObjects.add(first);
			}
			// Also add all labels.
			relatedEObjects.addAll(((KNode) el).getLabels());
		}
		if (!handled && (el instanceof KEdge)) {
			handled = true;
			BlockDiagram bd = (BlockDiagram) this.getViewContext().getInputModel();
			GEdge ge = (GEdge) this.getViewContext().getSourceElement(el);
			Link link = ge.getLink();
			URI uri = null;
			if (link != null) {
				uri = link.getUri();
			}
			List<GEdge> edges = IterableExtensions.<GEdge>toList(
					Iterables.<GEdge>filter(GraphicsUtil.findMatchingElements(bd, uri), GEdge.class));
			addRelatedElements(relatedEObjects, this.getViewContext(), edges);
		}
	}

	private static void addRelatedElements(Set<EObject> relatedEObjects, ViewContext viewContext, List<GEdge> edges) {
		Iterable<Groupable> wiresAndEnds = Iterables.<Groupable>concat(ListExtensions.<GEdge, List<Groupable>>map(edges,
				(GEdge it) -> Collections.<Groupable>unmodifiableList(
						CollectionLiterals.<Groupable>newArrayList(it.getSource(), it, it.getTarget()))));
		Iterable<Collection<? extends EObject>> targets = IterableExtensions.map(
				IterableExtensions.<Groupable>filterNull(wiresAndEnds), (Groupable it) -> viewContext.getTargetElements(it));
		Iterables.<EObject>addAll(relatedEObjects, IterableExtensions.<EObject>filterNull(Iterables.<EObject>concat(targets)));
	}

	@Override
	public synchronized void setModel(Object object, boolean layout) {
		if (object instanceof ViewContext) {
			super.setModel(object, layout);
			createContextMenu();
		} else {
			super.setViewer(null);
		}
	}

	private void createContextMenu() {
		MenuManager menuManager = new MenuManager();
		Control control = getControl();
		if (control != null) {
			Menu contextMenu = menuManager.createContextMenu(control);
			control.setMenu(contextMenu);
		}
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new BlockDiagramMenuListener(this));
	}
}

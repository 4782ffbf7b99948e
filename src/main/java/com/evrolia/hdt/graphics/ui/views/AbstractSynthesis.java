/*
 * KLighD diagram synthesis shared by the graphics views. transform creates a root node associated
 * with the model, sets global layout options and then calls the subclass's createDiagram.
 * createBlock turns a GNode into a node with a rounded body, a header, a child area and a bold
 * label, asks the subclass to build each nested GNode, and adds ports through createBlockPort.
 * Hidden blocks and ports are skipped, and configured colours replace the default ones.
 */
package com.evrolia.hdt.graphics.ui.views;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.Terminal;

import de.cau.cs.kieler.klighd.KlighdConstants;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.kgraph.util.KGraphUtil;
import de.cau.cs.kieler.klighd.krendering.KColor;
import de.cau.cs.kieler.klighd.krendering.KRectangle;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KRenderingUtil;
import de.cau.cs.kieler.klighd.krendering.KRoundedRectangle;
import de.cau.cs.kieler.klighd.krendering.KStyleHolder;
import de.cau.cs.kieler.klighd.krendering.KText;
import de.cau.cs.kieler.klighd.krendering.extensions.KContainerRenderingExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KEdgeExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KLabelExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KNodeExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KRenderingExtensions;
import de.cau.cs.kieler.klighd.syntheses.AbstractDiagramSynthesis;
import de.cau.cs.kieler.klighd.util.KlighdProperties;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.PortLabelPlacement;
import org.eclipse.elk.core.options.PortSide;
import org.eclipse.elk.core.options.SizeConstraint;
import org.eclipse.emf.ecore.EObject;

/**
 * The diagram synthesis of the graphics views: blocks with a header, a child area and ports,
 * coloured and styled alike in every view.
 */
public abstract class AbstractSynthesis<T> extends AbstractDiagramSynthesis<T> {

	@Inject
	protected KNodeExtensions _kNodeExtensions;
	@Inject
	protected KEdgeExtensions _kEdgeExtensions;
	@Inject
	protected KLabelExtensions _kLabelExtensions;
	@Inject
	protected KRenderingExtensions _kRenderingExtensions;
	@Inject
	protected KContainerRenderingExtensions containerRenderingExtensions;

	@Override
	public KNode transform(T model) {
		final KNode root = _kNodeExtensions.createNode();
		// Associating the root with the model lets KLighD map diagram elements back to their
		// source, which HighlightInEditorAction reads through getSourceElement.
		associate(root, model);
		// Global options are set before createDiagram adds any content.
		setGlobalLayoutOptionsAndParameters(root);
		createDiagram(root, model);
		return root;
	}

	public abstract void createDiagram(KNode root, T model);

	public abstract String getBlockLabelText(GNode block);

	public abstract List<Terminal> sortBlockChildren(List<Terminal> blocks);

	public abstract KNode createChildBlock(KNode parent, GNode block);

	public abstract String getDoubleClickAction();

	public void setGlobalLayoutOptionsAndParameters(KNode topNode) {
		// Sets a spacing of 30 between nodes.
		setLayoutOption(topNode, CoreOptions.SPACING_NODE_NODE, 30.0);
	}

	public void setLayoutOptions(KNode node) {
		// Nodes grow to fit their labels, ports and port labels, and port labels go outside the
		// node.
		setLayoutOption(node, CoreOptions.NODE_SIZE_CONSTRAINTS,
				EnumSet.of(SizeConstraint.NODE_LABELS, SizeConstraint.PORTS, SizeConstraint.PORT_LABELS));
		setLayoutOption(node, CoreOptions.PORT_LABELS_PLACEMENT, PortLabelPlacement.outside());
	}

	/**
	 * A block: a rounded rectangle with a header that holds the first-level label and a child
	 * area with the nested blocks; its ports sit on the side their direction implies.
	 */
	public KNode createBlock(GNode block, KNode parent, boolean topLevel, boolean collapsed) {
		// A hidden block returns null, and neither its children nor its ports are drawn; callers
		// must accept null.
		if (block.isHide()) {
			return null;
		}
		final KNode node = _kNodeExtensions.createNode();
		associate(node, block);
		parent.getChildren().add(node);
		setLayoutOptions(node);
		// A collapsed block is drawn with its child area closed.
		node.setProperty(KlighdProperties.EXPAND, !collapsed);

		final KRoundedRectangle body = _kRenderingExtensions.addRoundedRectangle(node, 8.0F, 8.0F, 1.0F);
		final KColor color = getKColor(block.getColor());
		// White is used unless the configuration gave the block a colour.
		_kRenderingExtensions.setBackground(body, color != null ? color : getKColor("white"));
		_kRenderingExtensions.setForeground(body, getGray());
		_kRenderingExtensions.setSelectionStyleRef(body, getSelectionStyle(getGray(), getChildBodySelectionColor()));
		_kRenderingExtensions.addDoubleClickAction(body, getDoubleClickAction());
		// A one-column grid stacks the header above the child area.
		containerRenderingExtensions.setGridPlacement(body, 1);
		final KRoundedRectangle header = containerRenderingExtensions.addRoundedRectangle(body, 8.0F, 8.0F, 0.0F);
		// The header is at least the font size plus 10 high, i.e. 21 at the default size of 11.
		_kRenderingExtensions.setGridPlacementData(header).setMinCellHeight(getFontSize() + 10.0F);
		// Top-level blocks get the light gray header, nested ones the child header colour.
		_kRenderingExtensions.setBackground(header, topLevel ? getLightGray() : getChildHeaderColor());
		final KRectangle headerCell = containerRenderingExtensions.addRectangle(header);
		_kRenderingExtensions.setForegroundInvisible(headerCell, true);
		_kRenderingExtensions.setSelectionStyleRef(headerCell, getSelectionStyle(null, getChildBodySelectionColor()));
		// The child area is at least 20 wide, even when the block has no children.
		_kRenderingExtensions.setGridPlacementData(containerRenderingExtensions.addChildArea(body)).setMinCellWidth(20.0F);

		final String text = getBlockLabelText(block);
		final KLabel kLabel = _kLabelExtensions.addInsideTopCenteredNodeLabel(node, text, getFontSize(), getFontName());
		// The label is associated with the block too, so clicking it acts like clicking the block.
		associate(kLabel, block);
		final KText label = _kLabelExtensions.getFirstText(kLabel);
		_kRenderingExtensions.setFontBold(label, true);
		_kRenderingExtensions.setSelectionStyleRef(label, getSelectionStyle(getGray(), getChildBodySelectionColor()));
		_kRenderingExtensions.addDoubleClickAction(label, getDoubleClickAction());
		addToolTip(label, text);

		// The subclass decides the order and how each nested block is built; children that aren't
		// GNodes get no node here.
		for (final GNode child : Iterables.filter(sortBlockChildren(block.getChildren()), GNode.class)) {
			createChildBlock(node, child);
		}
		for (final GPort port : block.getPorts()) {
			// Output ports go on the east side and all others on the west, and every port is
			// labelled.
			createBlockPort(node, port, port.isOutput() ? PortSide.EAST : PortSide.WEST, topLevel, true);
		}
		return node;
	}

	/** A port of the block; labelled with its name unless the block is too small for it. */
	public KPort createBlockPort(KNode node, GPort port, PortSide portSide, boolean topLevel, boolean labeled) {
		// A hidden port returns null and isn't added.
		if (port.isHide()) {
			return null;
		}
		final KPort kPort = KGraphUtil.createInitializedPort();
		associate(kPort, port);
		node.getPorts().add(kPort);
		// Ports are 6 by 6.
		kPort.setSize(6.0F, 6.0F);
		setLayoutOption(kPort, CoreOptions.PORT_SIDE, portSide);
		final KRectangle rectangle = _kRenderingExtensions.addRectangle(kPort);
		final KColor color = getKColor(port.getColor());
		_kRenderingExtensions.setBackground(rectangle, color != null ? color : getGray());
		_kRenderingExtensions.setForeground(rectangle, getGray());
		_kRenderingExtensions.setSelectionStyleRef(rectangle,
				getSelectionStyle(getPortSelectionColor(), getPortSelectionColor()));
		_kRenderingExtensions.addDoubleClickAction(rectangle, getDoubleClickAction());
		final Link link = port.getLink();
		// A port without a link gets no tooltip and no label.
		final String name = link != null ? link.getName() : null;
		addToolTip(rectangle, name);
		if (labeled && name != null) {
			final KText text = _kLabelExtensions.getFirstText(
					_kLabelExtensions.addOutsidePortLabel(kPort, name, getFontSize() - 2, getFontName()));
			_kRenderingExtensions.setSelectionStyleRef(text, getSelectionStyle(getPortSelectionColor(), null));
		}
		return kPort;
	}

	/** Shows a message in place of the diagram. */
	public void showMessage(KNode root, String message) {
		final KNode node = _kNodeExtensions.createNode();
		root.getChildren().add(node);
		final KRectangle rectangle = _kRenderingExtensions.addRectangle(node);
		_kRenderingExtensions.setInvisible(rectangle, true);
		_kLabelExtensions.addInsideCenteredNodeLabel(node, message, getFontSize(), getFontName());
	}

	public void associate(EObject derived, Object source) {
		associateWith(derived, source);
	}

	public KColor getKColor(String color) {
		// Null yields null, so callers fall back to their default colour.
		if (color == null) {
			return null;
		}
		return KRenderingUtil.getColor(color);
	}

	public KColor getEdgeColor() {
		return getKColor("#1f4e79");
	}

	public KColor getLightGray() {
		return getKColor("#eeeeee");
	}

	public KColor getGray() {
		return getKColor("#606060");
	}

	public KColor getChildHeaderColor() {
		return getKColor("#dde8f3");
	}

	public KColor getChildBodySelectionColor() {
		return getKColor("#ffe9a8");
	}

	public KColor getEdgeSelectionColor() {
		return getKColor("#e07000");
	}

	public KColor getPortSelectionColor() {
		// Ports use the same selection colour as edges.
		return getEdgeSelectionColor();
	}

	/** A style holder that a selected rendering takes its foreground and background from. */
	public KStyleHolder getSelectionStyle(KColor foreground, KColor background) {
		// The holder is a new rectangle that only carries styles; a null colour leaves that style
		// unset.
		final KRectangle holder = RENDERING_FACTORY.createKRectangle();
		if (foreground != null) {
			_kRenderingExtensions.setForeground(holder, foreground);
		}
		if (background != null) {
			_kRenderingExtensions.setBackground(holder, background);
		}
		return holder;
	}

	public void addToolTip(KRendering rendering, String text) {
		// A null text sets no tooltip.
		if (text != null) {
			rendering.setProperty(KlighdProperties.TOOLTIP, text);
		}
	}

	public int getFontSize() {
		return 11;
	}

	public String getFontName() {
		return KlighdConstants.DEFAULT_FONT_NAME;
	}
}

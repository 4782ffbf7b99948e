/*
 * Exercises the block diagram viewer's context menu, its selection and its double-click action on
 * the sample design. A log4j appender on the editor opener's logger gathers the rendered messages,
 * so a test can check which file and line would be opened without an editor.
 */
package com.evrolia.hdt.blockdiagram.view;

import static com.evrolia.hdt.blockdiagram.view.Views.first;
import static com.evrolia.hdt.blockdiagram.view.Views.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.blockdiagram.model.BPort;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramContextViewer.BlockDiagramMenuListener;
import com.evrolia.hdt.blockdiagram.view.actions.BlockDiagramHighlightInEditorAction;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.vhdl.ui.editor.VhdlSpecificURIEditorOpener;

import de.cau.cs.kieler.klighd.IAction.ActionContext;
import de.cau.cs.kieler.klighd.KlighdDataManager;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.krendering.KContainerRendering;
import de.cau.cs.kieler.klighd.krendering.KRoundedRectangle;
import de.cau.cs.kieler.klighd.krendering.KText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.junit.Test;

public class InteractionTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets a freshly opened view.
	 */
	private final BlockDiagramViewPart view = Views.open(Views.SAMPLE);

	private final BlockDiagramContextViewer viewer = (BlockDiagramContextViewer) view.getViewer();

	/**
	 * Filled in logging order; the tests read the first entry.
	 */
	private final List<String> opened = new ArrayList<String>();
	{
		// Each test instance adds its own appender, which writes only to that instance's list.
		Logger.getLogger(VhdlSpecificURIEditorOpener.class).addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				opened.add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout() {
				// Only the rendered message is used, so no layout is needed.
				return false;
			}

			@Override
			public void close() {
			}
		});
	}

	/**
	 * Selects just the node and lets the viewer's menu listener fill a new menu manager, as
	 * happens before the menu opens.
	 */
	private IContributionItem[] menuFor(KNode node) {
		viewer.resetSelectionToDiagramElements(List.of(node));
		final MenuManager menu = new MenuManager();
		new BlockDiagramMenuListener(viewer).menuAboutToShow(menu);
		return menu.getItems();
	}

	private static List<String> texts(IContributionItem[] items) {
		// Every item is cast to ActionContributionItem; any other kind of item would throw.
		return IterableExtensions.toList(IterableExtensions.map((Iterable<IContributionItem>) Conversions.doWrapArray(items),
				it -> ((ActionContributionItem) it).getAction().getText()));
	}

	@Test
	public void offersDeclarationsOfAnInstanceAndOpensThem() {
		final IContributionItem[] items = menuFor(first(view, KNode.class, "u_reg"));
		// The entity comes first, then the architectures in the order the model lists them.
		assertEquals(List.of("Open entity declaration reg", "Open architecture rtl", "Open architecture latch"),
				texts(items));
		((ActionContributionItem) items[2]).getAction().run();
		assertTrue(opened.get(0).endsWith("sample.vhd at line 46"));
	}

	@Test
	public void offersToCollapseAndExpandANestedBlock() {
		final KNode regs = first(view, KNode.class, "regs");
		// The menu switches between Collapse and Expand depending on the block's state, and the
		// tick node offers no item.
		assertEquals(List.of("Collapse"), texts(menuFor(regs)));
		viewer.collapse(regs);
		assertEquals(List.of("Expand"), texts(menuFor(regs)));
		assertEquals(List.of(), texts(menuFor(first(view, KNode.class, "tick"))));
	}

	private Set<EObject> select(EObject element) {
		// Selects the element and reads back whatever the viewer marks as selected, filtered to
		// EObjects.
		viewer.createSelection(List.of(element));
		return IterableExtensions.toSet(Iterables.filter(viewer.getDiagramSelection(), EObject.class));
	}

	@Test
	public void selectsWhatBelongsToAPortAWireOrABlock() {
		// Selecting port index 2 of the counter also selects every count wire.
		final Set<EObject> net = select(first(view, KNode.class, "u_counter").getPorts().get(2));
		assertTrue(net.containsAll(shown(view, KEdge.class, "count")));
		final List<KEdge> clk = shown(view, KEdge.class, "clk");
		// Selecting the last clk wire yields three wires; the first clk wire is not among them,
		// while the selected wire's target port is.
		final Set<EObject> signal = select(clk.get(clk.size() - 1));
		assertEquals(3, Iterables.size(Iterables.filter(signal, KEdge.class)));
		assertFalse(signal.contains(clk.get(0)));
		assertTrue(signal.contains(clk.get(clk.size() - 1).getTargetPort()));
		final KNode counter = first(view, KNode.class, "u_counter");
		// Picking a block's label text selects the block's node and the first child of its header
		// rendering.
		final Set<EObject> block = select(counter.getLabels().get(0).getData(KText.class));
		assertTrue(block.contains(counter));
		// The header is the first child of the node's rounded rectangle.
		final KContainerRendering header = (KContainerRendering) counter.getData(KRoundedRectangle.class).getChildren().get(0);
		assertTrue(block.contains(header.getChildren().get(0)));
	}

	@Test
	public void opensTheDeclarationOfADoubleClickedElement() {
		// The action is fetched by its id from the actions KLighD has registered.
		final BlockDiagramHighlightInEditorAction action = (BlockDiagramHighlightInEditorAction) KlighdDataManager
				.getInstance().getActionById(BlockDiagramHighlightInEditorAction.ID);
		final KPort d = first(view, KNode.class, "u_reg").getPorts().get(1);
		action.execute(new ActionContext(viewer, null, d, null));
		assertTrue(opened.get(0).endsWith("sample.vhd at line 61"));
		final BPort port = new BPort();
		port.setLink(new Link("d", URI.createURI("a.vhd#2")));
		// A port with only a link resolves to the link's URI.
		assertEquals("a.vhd#2", action.getUri(port, null, null).toString());
		port.setMapping(new Link("s", URI.createURI("a.vhd#5")));
		// Once a mapping is set, the mapping's URI takes precedence over the link's.
		assertEquals("a.vhd#5", action.getUri(port, null, null).toString());
		final GNode block = new GNode();
		block.setLink(new Link("b", URI.createURI("a.vhd#9")));
		// A plain block resolves to its own link's URI.
		assertEquals("a.vhd#9", action.getUri(block, null, null).toString());
	}
}

/*
 * Opens the sample design, or small designs written to a temporary folder, in the block diagram
 * view. Each test then checks the drawn KGraph, and the model behind it, against the design:
 * nesting, labels, port order and direction, wire endpoints, declaration links and the message for
 * a design without an architecture. Elements are found by the name on their model element's link.
 */
package com.evrolia.hdt.blockdiagram.view;

import static com.evrolia.hdt.blockdiagram.view.Views.first;
import static com.evrolia.hdt.blockdiagram.view.Views.line;
import static com.evrolia.hdt.blockdiagram.view.Views.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrolia.hdt.blockdiagram.model.BPort;
import com.evrolia.hdt.blockdiagram.model.InstantiationBlock;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;

import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KNode;

import java.util.List;

import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.junit.Test;

public class BlockDiagramTest {

	@Test
	public void drawsBlocksPortsAndWiresOfTheDesign() {
		final BlockDiagramViewPart view = Views.open(Views.SAMPLE);
		final KNode structure = first(view, KNode.class, "structure");
		final KNode counter = first(view, KNode.class, "u_counter");
		// The instance node is a direct child of the architecture node.
		assertSame(structure, counter.getParent());
		assertSame(first(view, KNode.class, "regs"), first(view, KNode.class, "u_reg").getParent());
		assertEquals("u_counter : counter", counter.getLabels().get(0).getText());
		assertEquals("tick", first(view, KNode.class, "tick").getLabels().get(0).getText());
		// Counts the top-level nodes of the view model.
		assertEquals(4, view.getViewContext().getViewModel().getChildren().size());
		// The entity's ports keep their declaration order.
		assertEquals(List.of("clk", "rst", "leds", "alarm"),
				ListExtensions.map(structure.getPorts(), it -> it.getLabels().get(0).getText()));
		// count runs from the counter's output to both assignments and the assertion
		final List<KEdge> count = shown(view, KEdge.class, "count");
		// One wire for each reader of count.
		assertEquals(3, count.size());
		for (final KEdge wire : count) {
			// Each count wire leaves a port of the counter and ends at a node inside the structure
			// node.
			assertSame(counter, wire.getSourcePort().getNode());
			assertSame(structure, wire.getTarget().getParent());
		}
		// A clk wire starts at the structure node itself, the entity boundary, and enters a port
		// of the counter.
		assertTrue(shown(view, KEdge.class, "clk").stream().anyMatch(
				it -> it.getSource() == structure && it.getTargetPort().getNode() == counter));
	}

	@Test
	public void showsTheMessageWithoutArchitectures() throws Exception {
		// An entity without an architecture is drawn as a single node that carries the message.
		final BlockDiagramViewPart view = Views.open(Views.write("empty.vhd", "entity e is port (a : in bit); end;"));
		final KNode message = view.getViewContext().getViewModel().getChildren().get(0);
		assertEquals("No architecture to show in this design.", message.getLabels().get(0).getText());
	}

	@Test
	public void linksInstancesToTheirEntityAndArchitectures() {
		final BlockDiagramViewPart view = Views.open(Views.SAMPLE);
		final InstantiationBlock reg = (InstantiationBlock) view.getViewContext()
				.getSourceElement(first(view, KNode.class, "u_reg"));
		// line keeps the part of the link's fragment before the first dot.
		assertEquals("28", line(reg.getInstantiatedDecls().get(0)));
		assertEquals(List.of("36", "46"),
				ListExtensions.map(reg.getMatchingArchitectures(), Views::line));
		// the port map: formal d takes the signal bits
		final BPort d = (BPort) reg.getPorts().get(1);
		assertEquals("d", d.getLink().getName());
		assertEquals("bits", d.getMapping().getName());
		assertEquals("31", line(d.getLink()));
		assertFalse(d.isOutput());
		assertTrue(reg.getPorts().get(2).isOutput());
	}

	@Test
	public void givesAGenerateStatementPortsForTheOuterSignals() {
		final BlockDiagramViewPart view = Views.open(Views.SAMPLE);
		final GNode regs = (GNode) view.getViewContext().getSourceElement(first(view, KNode.class, "regs"));
		// The generate node contains the u_reg instance.
		assertEquals("u_reg", ((GNode) regs.getChildren().get(0)).getLink().getName());
		assertEquals(List.of("clk", "bits", "leds"), ListExtensions.map(regs.getPorts(), it -> it.getLink().getName()));
		// Signals read inside the generate become input ports; the driven leds becomes an output
		// port.
		assertEquals(List.of(false, false, true), ListExtensions.map(regs.getPorts(), GPort::isOutput));
		// inside, the register drives leds to the generate's port; outside that port drives the entity's
		final GEdge inside = regs.getEdges().get(2);
		assertSame(regs.getChildren().get(0), inside.getSource().eContainer());
		assertSame(regs.getPorts().get(2), inside.getTarget());
		// Outside, a leds wire starts at that same generate port.
		assertTrue(shown(view, KEdge.class, "leds").stream()
				.anyMatch(it -> view.getViewContext().getSourceElement(it.getSourcePort()) == regs.getPorts().get(2)));
	}

	@Test
	public void letsTheFirstPortDriveWhereNoModeIsKnown() throws Exception {
		// Neither component is declared, so no port mode is known; u2 comes first in the text and
		// is expected to drive s.
		final BlockDiagramViewPart view = Views.open(Views.write("unknown.vhd", "entity t is end;\n"
				+ "architecture a of t is signal s : bit; begin\n"
				+ "u2 : black port map (i => s);\nu1 : box port map (o => s);\nend;"));
		final KEdge wire = first(view, KEdge.class, "s");
		assertEquals("u2", ((GNode) view.getViewContext()
				.getSourceElement(wire.getSourcePort().getNode())).getLink().getName());
	}
}

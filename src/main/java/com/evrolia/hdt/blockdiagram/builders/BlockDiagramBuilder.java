/*
 * Turns a parsed VHDL design file into a block diagram model. build makes one block per
 * architecture and gives it the ports of its entity, and fill adds a nested block per concurrent
 * statement. Names resolve through Scope, which maps lower-cased signal names to Net objects, and
 * every port that writes or reads a signal is added to that signal's net. When a scope's
 * statements are all added, connect draws an edge from each net's source to each of its other
 * ports. A generate statement opens a child scope, which must connect before its enclosing scope
 * does.
 */
package com.evrolia.hdt.blockdiagram.builders;

import com.evrolia.hdt.blockdiagram.model.ArchitectureBlock;
import com.evrolia.hdt.blockdiagram.model.AssertionBlock;
import com.evrolia.hdt.blockdiagram.model.AssignmentBlock;
import com.evrolia.hdt.blockdiagram.model.BPort;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.model.GenerateStatementBlock;
import com.evrolia.hdt.blockdiagram.model.InstantiationBlock;
import com.evrolia.hdt.blockdiagram.model.ModelFactory;
import com.evrolia.hdt.blockdiagram.model.ProcessBlock;
import com.evrolia.hdt.blockdiagram.model.StatementBlock;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.util.GraphicsUtil;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;
import com.evrolia.hdt.vhdl.vhdl.DesignFile.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Builds the block diagram of a VHDL design: a block per architecture with its entity's ports,
 * a nested block per concurrent statement, and a wire from the driver of each signal to each
 * of its readers.
 */
public class BlockDiagramBuilder {

	public BlockDiagram build(DesignFile design) {
		if (design == null) {
			return null;
		}
		final BlockDiagram diagram = ModelFactory.eINSTANCE.createBlockDiagram();
		final Resource resource = design.eResource();
		// The diagram is named after the file without its extension, e.g. "top.vhd" gives "top".
		diagram.setName(resource.getURI().trimFileExtension().lastSegment());
		// Units are gathered from every loaded resource so that an entity declared in another file
		// can still be matched; resources with no design file are skipped.
		final List<Element> units = new ArrayList<Element>();
		for (final Resource loaded : resource.getResourceSet().getResources()) {
			final DesignFile file = GraphicsUtil.getDesignFile(loaded);
			if (file != null) {
				units.addAll(file.units);
			}
		}
		for (final Element unit : design.units) {
			// Only architecture units produce blocks; entities are used only to look up ports.
			if (unit.kind.equals("architecture")) {
				final ArchitectureBlock block = new ArchitectureBlock();
				block.setLink(link(unit));
				final Scope scope = new Scope(block, null);
				// The match ignores case because VHDL names do; when no entity matches, the
				// architecture block gets no ports.
				final Element entity = IterableExtensions.findFirst(units,
						it -> it.kind.equals("entity") && it.name.equalsIgnoreCase(unit.of));
				if (entity != null) {
					for (final Element decl : entity.decls) {
						final GPort port = new GPort();
						port.setLink(link(decl));
						// Every mode other than "in" puts the port on the output side.
						port.setOutput(!decl.mode.equals("in"));
						block.getPorts().add(port);
						// seen from inside, an input port drives its signal
						scope.declare(decl).add(port, !port.isOutput());
					}
				}
				// Local declarations go into the same map after the ports, keyed by lower-cased
				// name, so a later entry with an equal name replaces the earlier one.
				for (final Element signal : unit.decls) {
					scope.declare(signal);
				}
				// Runs only after all declarations exist, so that statements can resolve every
				// signal name.
				fill(scope, unit.statements, units);
				diagram.getArchitectures().add(block);
			}
		}
		return diagram;
	}

	/**
	 * Adds a block for each statement to the scope's block and then wires the scope's nets; a
	 * recursive call handles the body of a generate statement.
	 */
	private void fill(Scope scope, List<Element> statements, List<Element> units) {
		for (final Element statement : statements) {
			final GNode block;
			// Any kind other than the four named cases becomes an AssignmentBlock.
			switch (statement.kind) {
			case "instance":
				block = instance(scope, statement, units);
				break;
			case "generate":
				block = new GenerateStatementBlock();
				// The nested fill connects the inner scope before this scope connects, so each
				// boundary port is already on its outer net when the outer edges are drawn.
				fill(new Scope(block, scope), statement.statements, units);
				break;
			case "process":
				block = statementBlock(new ProcessBlock(), scope, statement);
				break;
			case "assertion":
				block = statementBlock(new AssertionBlock(), scope, statement);
				break;
			default:
				block = statementBlock(new AssignmentBlock(), scope, statement);
			}
			block.setLink(link(statement));
			scope.block.getChildren().add(block);
		}
		// Wiring waits until every statement has added its ports, because a net's driver is known
		// only then.
		scope.connect();
	}

	/**
	 * Records every entity with the instantiated name and every architecture of it; the first
	 * matching entity supplies the port modes, and each port-map entry becomes a port wired to the
	 * net of its actual.
	 */
	private InstantiationBlock instance(Scope scope, Element statement, List<Element> units) {
		final InstantiationBlock block = new InstantiationBlock();
		block.setInstantiatedName(statement.of);
		Element entity = null;
		for (final Element unit : units) {
			if (unit.kind.equals("entity") && unit.name.equalsIgnoreCase(statement.of)) {
				block.getInstantiatedDecls().add(link(unit));
				// Keeps the first matching entity, even when later units have the same name.
				entity = entity == null ? unit : entity;
			}
			if (unit.kind.equals("architecture") && unit.of.equalsIgnoreCase(statement.of)) {
				block.getMatchingArchitectures().add(link(unit));
			}
		}
		// In each association, index 0 is the formal port name and index 1 the actual name.
		for (final String[] association : statement.portMap) {
			final Element formal = entity == null ? null
					: IterableExtensions.findFirst(entity.decls, it -> it.name.equalsIgnoreCase(association[0]));
			final BPort port = new BPort();
			// With no matching formal, the link carries only the formal name and has no URI.
			port.setLink(formal != null ? link(formal) : new Link(association[0], null));
			// without the entity the mode is unknown: the port drives nothing
			port.setOutput(formal != null && !formal.mode.equals("in"));
			block.getPorts().add(port);
			// Inside a generate scope this lookup may add a boundary port; when the actual names
			// no visible signal, the result is null and the port stays unmapped and unwired.
			final Net net = scope.net(association[1]);
			if (net != null) {
				port.setMapping(net.link);
				net.add(port, port.isOutput());
			}
		}
		return block;
	}

	/**
	 * Makes one port per signal the statement uses. Writes are entered first as outputs and reads
	 * are then added only if absent, so a signal that is both read and written gets a single
	 * output port. For example, writes [q] and reads [Q, d] give ports q (output) and d (input),
	 * in that order.
	 */
	private StatementBlock statementBlock(StatementBlock block, Scope scope, Element statement) {
		final Map<String, Boolean> used = new LinkedHashMap<String, Boolean>();
		for (final String name : statement.writes) {
			used.put(name.toLowerCase(), true);
		}
		for (final String name : statement.reads) {
			used.putIfAbsent(name.toLowerCase(), false);
		}
		// Names with no visible net get no port.
		used.forEach((name, output) -> {
			final Net net = scope.net(name);
			if (net != null) {
				final GPort port = new GPort();
				port.setLink(net.link);
				port.setOutput(output);
				block.getPorts().add(port);
				net.add(port, output);
			}
		});
		return block;
	}

	private static Link link(Element element) {
		return new Link(element.name, element.uri);
	}

	/** The signals visible in a block; a generate statement reaches outer ones through a port of its own. */
	private static class Scope {
		/**
		 * The block that receives this scope's boundary ports and edges.
		 */
		private final GNode block;
		private final Scope parent;
		/**
		 * Keyed by lower-cased name; insertion order decides the order in which nets are wired.
		 */
		private final Map<String, Net> nets = new LinkedHashMap<String, Net>();

		Scope(GNode block, Scope parent) {
			this.block = block;
			this.parent = parent;
		}

		Net declare(Element decl) {
			final Net net = new Net(link(decl));
			nets.put(decl.name.toLowerCase(), net);
			return net;
		}

		/**
		 * Looks the name up locally first and then, through the parent chain, in enclosing scopes.
		 * An outer hit creates a local net with its own boundary port on this block and caches it,
		 * so later lookups reuse the same port. Returns null when no scope declares the name.
		 */
		Net net(String name) {
			Net net = nets.get(name.toLowerCase());
			// Through several levels of generate statements, each level adds its own boundary
			// port, chaining the nets outward.
			final Net outer = net == null && parent != null ? parent.net(name) : null;
			if (outer != null) {
				net = new Net(outer.link);
				net.outer = outer;
				net.boundary = new GPort();
				net.boundary.setLink(outer.link);
				block.getPorts().add(net.boundary);
				nets.put(name.toLowerCase(), net);
			}
			return net;
		}

		void connect() {
			for (final Net net : nets.values()) {
				net.connect(block);
			}
		}
	}

	/** The ports on one signal; the first driving port drives the others, else the first port does. */
	private static class Net {
		private final Link link;
		/**
		 * Ports in the order they were added; the first one is the fallback source.
		 */
		private final List<GPort> terminals = new ArrayList<GPort>();
		/**
		 * The first port added as driving; later driving ports become ordinary targets.
		 */
		private GPort driver;
		private GPort boundary;
		private Net outer;

		Net(Link link) {
			this.link = link;
		}

		/**
		 * Only the first driving port becomes the driver.
		 */
		void add(GPort port, boolean drives) {
			terminals.add(port);
			if (drives && driver == null) {
				driver = port;
			}
		}

		/**
		 * For a net crossing a generate block, the boundary port joins both sides. If a statement
		 * inside drives the signal, the boundary reads it inside and drives the outer net.
		 * Otherwise the boundary drives inside and reads outside. Then one edge is drawn from the
		 * source to each other terminal, so a net with a single terminal gets no edges.
		 */
		void connect(GNode block) {
			if (boundary != null) {
				// the boundary port leaves the generate block when something inside drives the signal
				boundary.setOutput(driver != null);
				// A boundary with no inner driver becomes the inner driver, so the outer signal
				// reaches every inner reader through it.
				add(boundary, driver == null);
				// On the outer net it becomes the driver only if that net has none yet.
				outer.add(boundary, boundary.isOutput());
			}
			// With no terminals, head yields null and the loop below draws nothing.
			final GPort source = driver != null ? driver : IterableExtensions.head(terminals);
			for (final GPort target : terminals) {
				if (target != source) {
					final GEdge edge = new GEdge();
					edge.setLink(link);
					edge.setSource(source);
					edge.setTarget(target);
					// Edges belong to the scope's block, i.e. the architecture or generate block.
					block.getEdges().add(edge);
				}
			}
		}
	}
}

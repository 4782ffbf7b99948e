/*
 * Stand-in for the product's VHDL language (its Xtext grammar, model and parser): a design file
 * read from a .vhd or .vhdl file through an EMF resource, for the subset the block diagram needs:
 * entities with ports, architectures with signals, and the concurrent statements (instances with
 * named port maps, processes, signal assignments, assertions, for/if generate statements).
 */
package com.evrolia.hdt.vhdl.vhdl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

public class DesignFile extends MinimalEObjectImpl.Container {

	/** An entity, port, architecture, signal or concurrent statement; its URI points at its line. */
	public static class Element {
		public final String kind;
		public final String name;
		public final URI uri;
		/** The entity of an architecture, the unit of an instance. */
		public String of;
		/** The mode of a port. */
		public String mode;
		/** Ports of an entity, signals of an architecture. */
		public final List<Element> decls = new ArrayList<Element>();
		public final List<Element> statements = new ArrayList<Element>();
		/** Formal and actual of each association of an instance's port map. */
		public final List<String[]> portMap = new ArrayList<String[]>();
		public final List<String> reads = new ArrayList<String>();
		public final List<String> writes = new ArrayList<String>();

		Element(String kind, String name, URI uri) {
			this.kind = kind;
			this.name = name;
			this.uri = uri;
		}
	}

	/** Entities and architectures in the order of the file. */
	public final List<Element> units = new ArrayList<Element>();

	/** Reads .vhd and .vhdl files, as the VHDL plug-in's resource factory does in Eclipse. */
	public static class ResourceFactory extends ResourceFactoryImpl {
		@Override
		public Resource createResource(URI uri) {
			return new ResourceImpl(uri) {
				@Override
				protected void doLoad(InputStream in, Map<?, ?> options) throws IOException {
					getContents().add(new Parser(uri, new String(in.readAllBytes(), StandardCharsets.UTF_8)).parse());
				}
			};
		}
	}

	private static class Parser {
		private static final Pattern TOKEN = Pattern.compile("--[^\\n]*|\"[^\"]*\"|'.'|(\\w+|<=|=>|\\S)");
		private final URI uri;
		private final List<String> tokens = new ArrayList<String>();
		private final List<Integer> lines = new ArrayList<Integer>();
		private int pos;

		Parser(URI uri, String text) {
			this.uri = uri;
			final Matcher matcher = TOKEN.matcher(text);
			int line = 1;
			int last = 0;
			while (matcher.find()) {
				for (; last < matcher.start(); last++) {
					if (text.charAt(last) == '\n') {
						line++;
					}
				}
				if (matcher.group(1) != null) {
					tokens.add(matcher.group(1));
					lines.add(line);
				}
			}
		}

		DesignFile parse() {
			final DesignFile file = new DesignFile();
			while (pos < tokens.size()) {
				if (at("entity")) {
					final Element entity = element("entity", ++pos);
					while (!at("end")) {
						if (at("port")) {
							ports(entity.decls);
						}
						pos++;
					}
					skipTo(";");
					file.units.add(entity);
				} else if (at("architecture")) {
					final Element architecture = element("architecture", ++pos);
					pos += 2;
					architecture.of = tokens.get(pos);
					while (!at("begin")) {
						if (at("signal")) {
							do {
								architecture.decls.add(element("signal", ++pos));
							} while (tokens.get(++pos).equals(","));
							skipTo(";");
						} else if (at("component")) {
							while (!(at("end") && token(pos + 1).equalsIgnoreCase("component"))) {
								pos++;
							}
							skipTo(";");
						} else {
							pos++;
						}
					}
					pos++;
					statements(architecture.statements);
					skipTo(";");
					file.units.add(architecture);
				} else {
					pos++;
				}
			}
			return file;
		}

		private void ports(List<Element> ports) {
			pos += 2;
			final List<Integer> names = new ArrayList<Integer>();
			boolean inNames = true;
			for (int depth = 1; depth > 0; pos++) {
				final String token = token(pos);
				if (token.equals("(")) {
					depth++;
				} else if (token.equals(")")) {
					depth--;
				} else if (depth == 1 && token.equals(";")) {
					inNames = true;
				} else if (inNames && token.equals(":")) {
					for (final int name : names) {
						final Element port = element("port", name);
						final String mode = token(pos + 1).toLowerCase();
						port.mode = mode.matches("in|out|inout|buffer") ? mode : "in";
						ports.add(port);
					}
					names.clear();
					inNames = false;
				} else if (inNames && !token.equals(",")) {
					names.add(pos);
				}
			}
			pos--;
		}

		private void statements(List<Element> statements) {
			while (!at("end")) {
				final int start = pos;
				String label = null;
				if (token(pos + 1).equals(":")) {
					label = tokens.get(pos);
					pos += 2;
				}
				final Element statement;
				if (at("process")) {
					statement = new Element("process", label, line(start));
					if (token(++pos).equals("(")) {
						words(statement.reads, ")");
					}
					while (!(at("end") && token(pos + 1).equalsIgnoreCase("process"))) {
						if (token(pos + 1).equals("<=") && token(pos - 1).matches("(?i);|then|else|begin|=>")) {
							statement.writes.add(tokens.get(pos));
						}
						pos++;
					}
				} else if (at("for") || at("if")) {
					statement = new Element("generate", label, line(start));
					skipTo("generate");
					if (at("begin")) {
						pos++;
					}
					statements(statement.statements);
				} else if (at("assert")) {
					statement = new Element("assertion", label, line(start));
					words(statement.reads, ";");
					pos--;
				} else if (at("entity") || at("component") || token(pos + 1).matches("(?i)port|generic")) {
					statement = new Element("instance", label, line(start));
					if (at("entity") || at("component")) {
						pos++;
					}
					if (token(pos + 1).equals(".")) {
						pos += 2;
					}
					statement.of = tokens.get(pos);
					while (!(at("port") && token(pos + 1).equalsIgnoreCase("map"))) {
						pos++;
					}
					pos += 3;
					for (int depth = 1; depth > 0; pos++) {
						final String token = token(pos);
						depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
						if (token.equals("=>")) {
							statement.portMap.add(new String[] { tokens.get(pos - 1), token(pos + 1) });
						}
					}
				} else {
					statement = new Element("assignment", label, line(start));
					statement.writes.add(tokens.get(pos));
					skipTo("<=");
					words(statement.reads, ";");
					pos--;
				}
				skipTo(";");
				statements.add(statement);
			}
		}

		/** Collects the words up to the closing token and consumes it. */
		private void words(List<String> words, String close) {
			while (!at(close) && pos < tokens.size()) {
				final String token = tokens.get(pos++);
				if (token.matches("[A-Za-z]\\w*")) {
					words.add(token);
				}
			}
			pos++;
		}

		private boolean at(String keyword) {
			return token(pos).equalsIgnoreCase(keyword);
		}

		/** The token at that index; "end" past the end of the file, which ends every open part. */
		private String token(int index) {
			return index < tokens.size() ? tokens.get(index) : "end";
		}

		private void skipTo(String token) {
			while (!at(token) && pos < tokens.size()) {
				pos++;
			}
			pos++;
		}

		/** The URI of the element at the token: its line, then the token's index that tells it apart. */
		private URI line(int index) {
			final int token = Math.min(index, lines.size() - 1);
			return uri.appendFragment(lines.get(token) + "." + token);
		}

		private Element element(String kind, int index) {
			return new Element(kind, tokens.get(index), line(index));
		}
	}
}

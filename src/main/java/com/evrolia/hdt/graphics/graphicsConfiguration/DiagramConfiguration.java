package com.evrolia.hdt.graphics.graphicsConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed graphics configuration: one statement a line, its words apart by blanks:
 * <code>hide NAME</code>, <code>color NAME COLOR</code>, <code>group NAME WIRE WIRE...</code>.
 * Lines that are no complete statement are left out.
 */
public class DiagramConfiguration {

	private static final Map<String, Integer> WORDS = Map.of("hide", 2, "color", 3, "group", 3);

	private final List<String[]> statements = new ArrayList<String[]>();

	public DiagramConfiguration(String text) {
		for (final String line : text.split("\\R")) {
			final String[] words = line.trim().split("\\s+");
			if (words.length >= WORDS.getOrDefault(words[0], Integer.MAX_VALUE)) {
				statements.add(words);
			}
		}
	}

	public List<String[]> getStatements() {
		return statements;
	}
}

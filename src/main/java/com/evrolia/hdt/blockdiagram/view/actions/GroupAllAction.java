/*
 * Rewrites a graphics configuration file so that each pair of blocks joined by more than one wire
 * gets a group statement, then redraws the diagram and opens the file. run gets the file from the
 * view and runs GroupAllProgressRunnable in a progress dialog. Only when that finishes without an
 * exception does it update the diagram and schedule OpenEditorJob. groupAll keeps the file's other
 * lines, drops its old group lines and appends new ones.
 */
package com.evrolia.hdt.blockdiagram.view.actions;

import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewPart;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.util.GraphicsUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Groups, in the graphics configuration, the wires that run between the same two blocks.
 */
public class GroupAllAction extends Action {

	static final Logger logger = Logger.getLogger(GroupAllAction.class);

	private BlockDiagramViewPart part;

	public void initialize(BlockDiagramViewPart part) {
		this.part = part;
		setText("Group All Wires");
		setToolTipText("Group the wires that run between the same two blocks");
	}

	@Override
	public void run() {
		final IFile file = part.getConfigurationFile(BlockDiagramViewPart.FILE_EXT);
		try {
			// Forks the runnable off the UI thread and offers no cancel button; the call returns
			// only after the runnable ends.
			new ProgressMonitorDialog(part.getSite().getShell()).run(true, false, new GroupAllProgressRunnable(this, file));
		} catch (InvocationTargetException | InterruptedException exception) {
			// On failure the diagram is not redrawn and no editor is opened.
			logger.error(exception.getMessage(), exception);
			return;
		}
		part.updateDiagram();
		new OpenEditorJob(this, getText(), file).schedule();
	}

	/** Writes a group statement for each set of wires between two blocks, replacing the earlier ones. */
	void groupAll(IFile file, IProgressMonitor monitor) throws IOException, CoreException {
		// The amount of work is not known in advance, so the monitor shows no percentage.
		monitor.beginTask(getText(), IProgressMonitor.UNKNOWN);
		final List<String> lines = new ArrayList<String>();
		if (file.exists()) {
			try (InputStream in = file.getContents()) {
				lines.addAll(Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")));
			}
			// Dropping the old group lines lets a second run replace the earlier groups instead of
			// adding to them. A bare "group" with nothing after it does not match "group " and
			// stays.
			lines.removeIf(it -> it.trim().startsWith("group "));
		}
		// No configuration is passed, so the existing group statements play no part in finding the
		// wires.
		final BlockDiagram diagram = part.createModel(part.getCurrentResource(), null);
		for (final List<GEdge> wires : GraphicsUtil.wiresBetweenBlocks(EcoreUtil2.eAllOfType(diagram, GEdge.class))
				.values()) {
			// A pair of blocks joined by a single wire gets no group line.
			if (wires.size() > 1) {
				// Names keep first-seen order with duplicates removed: wires clk, rst, clk give
				// {clk, rst} and the line "group clk_rst clk rst". Two wires that both carry clk
				// give "group clk clk". Separate block pairs can produce identical lines.
				final Set<String> names = new LinkedHashSet<String>(ListExtensions.map(wires, it -> it.getLink().getName()));
				lines.add("group " + String.join("_", names) + " " + String.join(" ", names));
			}
		}
		// Lines are joined with "\n" and end with a newline; a missing file with no groups becomes
		// a single empty line.
		final InputStream contents = new ByteArrayInputStream(
				(String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, true, monitor);
		} else {
			file.create(contents, true, monitor);
		}
	}
}

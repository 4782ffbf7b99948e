/*
 * Checks the toolbar-level behaviour of the block diagram view: drawing from a configuration file,
 * the output of GroupAllAction, keeping a pin across reopenings, removing the part listener on
 * dispose and saving the diagram as a PNG. Designs are copied into temporary folders, and
 * java.lang.reflect.Proxy objects take the place of the workspace file and the view site.
 */
package com.evrolia.hdt.blockdiagram.view.actions;

import static com.evrolia.hdt.blockdiagram.view.Views.first;
import static com.evrolia.hdt.blockdiagram.view.Views.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.blockdiagram.model.BlockDiagram;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewActivator;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewPart;
import com.evrolia.hdt.blockdiagram.view.Views;
import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;
import com.evrolia.hdt.shared.ui.preferences.SharedPreferenceStoreAccessor;

import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.krendering.KForeground;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.util.KlighdProperties;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

public class ToolbarTest {

	/** A copy of the sample design in a folder of its own, with a configuration beside it. */
	private static Path design(String configurationName, String configuration) throws Exception {
		// Each call copies the sample into a new folder, so a configuration written beside the
		// copy affects only that copy.
		final Path design = Path.of(Views.write("sample.vhd", Files.readString(Path.of(Views.SAMPLE))));
		Files.writeString(design.resolveSibling(configurationName), configuration);
		return design;
	}

	@Test
	public void drawsTheDesignAsItsConfigurationSays() throws Exception {
		// "color alarm" has two words where color needs three, so the parser drops it; the other
		// three lines apply. The extension is written in upper case.
		final BlockDiagramViewPart view = Views.open(design("sample.BDCFG",
				"hide store\ncolor count red\ngroup clk_rst clk rst\ncolor alarm\n").toString());
		assertEquals(List.of(), shown(view, KNode.class, "store"));
		final KRendering count = first(view, KEdge.class, "count").getData(KRendering.class);
		// Red 255 confirms "color count red" was applied.
		assertEquals(255, Iterables.getOnlyElement(Iterables.filter(count.getStyles(), KForeground.class)).getColor().getRed());
		final KEdge group = first(view, KEdge.class, "clk_rst");
		final KNode tick = first(view, KNode.class, "tick");
		// The clk_rst group is drawn as one edge into tick, with the member names one per line as
		// its tooltip.
		assertEquals(tick, group.getTarget());
		assertEquals("clk\nrst", group.getData(KRendering.class).getProperty(KlighdProperties.TOOLTIP));
		// No single clk wire into tick remains once it is grouped.
		assertTrue(shown(view, KEdge.class, "clk").stream().noneMatch(it -> it.getTarget() == tick));
	}

	private static IFile workspaceFile(Path path) {
		// exists and getContents read from disk; every other call, such as setContents or create,
		// copies its first argument, an InputStream, over the file.
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "exists":
						return Files.exists(path);
					case "getContents":
						return Files.newInputStream(path);
					default:
						Files.copy((InputStream) args[0], path, StandardCopyOption.REPLACE_EXISTING);
						return null;
					}
				});
	}

	@Test
	public void groupsAllWiresBetweenTheSameBlocks() throws Exception {
		// Starts from a kept color line and an old group line that must disappear.
		final Path configuration = design("sample.bdcfg", "color q blue\ngroup old a b\n").resolveSibling("sample.bdcfg");
		final BlockDiagramViewPart view = Views.open(configuration.resolveSibling("sample.vhd").toString());
		final GroupAllAction action = BlockDiagramViewActivator.getInstance().getInjector().getInstance(GroupAllAction.class);
		action.initialize(view);
		// Calls groupAll directly, bypassing run's progress dialog and editor job.
		action.groupAll(workspaceFile(configuration), new NullProgressMonitor());
		// New lines follow the old ones in the order wiresBetweenBlocks yields the block pairs;
		// clk_rst appears twice because two block pairs each share clk and rst.
		assertEquals(List.of("color q blue", "group clk_rst clk rst", "group clk_d clk d", "group clk_bits clk bits",
				"group clk_rst clk rst"), Files.readAllLines(configuration));
		// Reloads the rewritten file from disk and draws both clk_rst groups.
		view.updateDiagram();
		assertEquals(2, shown(view, KEdge.class, "clk_rst").size());
		assertEquals(1, shown(view, KEdge.class, "clk_bits").size());
	}

	private static IAction pinAction(BlockDiagramViewPart view) {
		final ToolBarManager manager = new ToolBarManager();
		view.fillToolBar(manager);
		// Found by the id the view's constructor gave the pin action.
		return ((ActionContributionItem) manager.find(AbstractGraphicsViewPart.class.getName() + ".pin")).getAction();
	}

	@Test
	public void keepsThePinnedDesignAcrossRestarts() throws Exception {
		final IAction pin = pinAction(Views.open(Views.SAMPLE));
		pin.setChecked(true);
		// setChecked followed by run mirrors a click and stores the sample's URI as the pin.
		pin.run();
		// A view opened on another design still shows the pinned sample.
		final BlockDiagramViewPart restarted = Views.open(Views.write("other.vhd", "entity e is end;"));
		assertTrue(restarted.getCurrentResource().getURI().toFileString().endsWith("sample.vhd"));
		final IAction unpin = pinAction(restarted);
		unpin.setChecked(false);
		// Unpinning returns to the design the view was opened on and clears the stored pin.
		unpin.run();
		assertTrue(restarted.getCurrentResource().getURI().toFileString().endsWith("other.vhd"));
		assertNull(new SharedPreferenceStoreAccessor().getPinnedBlockDiagram());
	}

	@Test
	public void stopsFollowingTheEditorsWhenClosed() throws Exception {
		final Set<Object> listeners = new HashSet<Object>();
		// One proxy serves as site, page and action bars: unhandled calls return the proxy itself,
		// so getPage and getActionBars lead back to it.
		final IViewSite site = (IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(),
				new Class<?>[] { IViewSite.class, IWorkbenchPage.class, IActionBars.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getToolBarManager":
						return new ToolBarManager();
					case "addPartListener":
						// Records the listener that init adds, and below removes the one dispose
						// takes away.
						return listeners.add(args[0]);
					case "removePartListener":
						return listeners.remove(args[0]);
					default:
						return proxy;
					}
				});
		final BlockDiagramViewPart view = Views.open(Views.SAMPLE);
		view.init(site);
		// init adds exactly one listener and dispose removes it.
		assertEquals(1, listeners.size());
		view.dispose();
		assertEquals(Set.of(), listeners);
	}

	@Test
	public void savesTheShownDiagramAsPng() throws Exception {
		final BlockDiagramViewPart view = Views.open(Views.SAMPLE);
		// The default file name is the design's base name.
		assertEquals("sample", view.getSaveAction().computeDefaultFileName(
				(BlockDiagram) view.getViewContext().getInputModel()));
		final Path file = Files.createTempFile("diagram", ".png");
		assertTrue(view.getSaveAction().save(file.toString()).isOK());
		// A PNG file starts with the bytes 0x89 'P' 'N' 'G'.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(Files.readAllBytes(file), 4));
		// The size check rules out a nearly empty image.
		assertTrue(Files.size(file) > 10000);
	}
}

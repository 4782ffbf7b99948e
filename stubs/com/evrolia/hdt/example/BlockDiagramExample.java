/*
 * Stand-in for the Eclipse host of the Block Diagram view. It does the host's part and no more:
 * starts the plug-ins with a bundle context of an in-process OSGi framework, makes the
 * registrations that plugin.xml and KLighD's UI bundle make in Eclipse, opens the view in a shell
 * with a toolbar and hands it the VHDL file named on the command line, as the active editor would.
 */
package com.evrolia.hdt.example;

import com.google.inject.Injector;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewActivator;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewPart;
import com.evrolia.hdt.blockdiagram.view.BlockDiagramViewSyntheses;
import com.evrolia.hdt.blockdiagram.view.actions.BlockDiagramHighlightInEditorAction;
import com.evrolia.hdt.graphics.ui.internal.GraphicsActivator;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import de.cau.cs.kieler.klighd.KlighdDataManager;
import de.cau.cs.kieler.klighd.piccolo.export.BitmapOffscreenRenderer;
import de.cau.cs.kieler.klighd.piccolo.viewer.PiccoloViewer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.elk.core.data.LayoutMetaDataService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class BlockDiagramExample {

	private static final Logger logger = Logger.getLogger(BlockDiagramExample.class);

	static {
		// KLighD draws with AWT's geometry; AWT's own X11 toolkit would race SWT's on the display
		System.setProperty("java.awt.headless", "true");
	}

	public static void main(String[] args) throws Exception {
		final Display display = new Display();
		final BlockDiagramViewPart view = open(display, args[0]);
		final Shell shell = view.getViewer().getControl().getShell();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
		}
		display.dispose();
		System.exit(0);
	}

	/** Starts the plug-ins and opens the view on the design file. */
	public static BlockDiagramViewPart open(Display display, String designFile) throws Exception {
		if (BlockDiagramViewActivator.getInstance() == null) {
			final Map<String, String> configuration = new HashMap<String, String>();
			configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
			final Framework framework = new EquinoxFactory().newFramework(configuration);
			framework.init();
			final BundleContext context = framework.getBundleContext();
			new GraphicsActivator().start(context);
			new BlockDiagramViewActivator().start(context);

			LayoutMetaDataService.getInstance();
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("vhd", new DesignFile.ResourceFactory());
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("vhdl", new DesignFile.ResourceFactory());
			final Injector injector = BlockDiagramViewActivator.getInstance().getInjector();
			KlighdDataManager.getInstance()
					.registerViewer("de.cau.cs.kieler.klighd.piccolo.viewer.PiccoloViewer", new PiccoloViewer.Provider())
					.registerOffscreenRenderer(BitmapOffscreenRenderer.ID, new BitmapOffscreenRenderer(), "png")
					.registerDiagramSynthesisClass(BlockDiagramViewSyntheses.ID, BlockDiagramViewSyntheses.class)
					.registerAction(BlockDiagramHighlightInEditorAction.ID,
							injector.getInstance(BlockDiagramHighlightInEditorAction.class));
		}
		final Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		toolBar.createControl(shell);
		final Composite area = new Composite(shell, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new GridLayout());
		final BlockDiagramViewPart view = BlockDiagramViewActivator.getInstance().getInjector()
				.getInstance(BlockDiagramViewPart.class);
		shell.setText(view.getPartName());
		view.createPartControl(area);
		view.getViewer().getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		view.fillToolBar(toolBar);
		toolBar.update(true);
		shell.setSize(1200, 800);
		shell.open();
		while (display.readAndDispatch()) {
			// lets the shell take its size before the view draws into it
		}
		view.setCurrentResource(new ResourceSetImpl()
				.getResource(URI.createFileURI(new File(designFile).getAbsolutePath()), true));
		return view;
	}
}

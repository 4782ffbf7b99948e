/*
 * Shows a design as a KLighD diagram, styled by a configuration file that sits beside the design.
 * The shown resource follows the active Xtext editor unless the view is pinned. init adds the
 * toolbar and a part listener. createPartControl must run before updateDiagram, because it creates
 * the viewer and restores the pin. Each update reloads the configuration from disk, has the
 * subclass build a model and the manipulator apply the configuration, then pushes the model into
 * one reused ViewContext and lays it out. Subclasses supply the viewer, the model, the synthesis
 * id, pin storage and the test for a configuration file.
 */
package com.evrolia.hdt.graphics.ui.views;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.graphics.manipulator.GgraphManipulator;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItem;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.IViewer;
import de.cau.cs.kieler.klighd.LightDiagramLayoutConfig;
import de.cau.cs.kieler.klighd.LightDiagramServices;
import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.ZoomStyle;
import de.cau.cs.kieler.klighd.util.KlighdSynthesisProperties;
import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.IXtextModelListener;
import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * A view that draws the design of the active editor, or the pinned one, as a KLighD diagram
 * styled by the design's graphics configuration.
 */
public abstract class AbstractGraphicsViewPart<T extends EObject> extends ViewPart implements IDiagramWorkbenchPart {

	/**
	 * Created in createPartControl; updateDiagram and setFocus need it set.
	 */
	private ContextViewer viewer;

	/**
	 * Created on the first updateDiagram and then only updated, so the viewer keeps one context.
	 */
	private ViewContext viewContext;

	/** The resource the view shows. */
	private Resource currentResource;

	/** The resource the editors showed last. */
	private Resource editorResource;

	/**
	 * Checking the pin saves the shown design's URI; unchecking saves null and, if an editor
	 * design is known, switches back to it.
	 */
	private final Action pinAction = new Action("Pin", IAction.AS_CHECK_BOX) {
		@Override
		public void run() {
			savePinUri(isChecked() ? currentResource.getURI().toString() : null);
			if (!isChecked() && editorResource != null) {
				setCurrentResource(editorResource);
			}
		}
	};

	/** Redraws the diagram when an editor's model changes. */
	private final IXtextModelListener modelListener = it -> Display.getDefault().asyncExec(() -> setCurrentResource(it));

	/** The documents the model listener was added to. */
	private final Set<IXtextDocument> documents = new HashSet<IXtextDocument>();

	/** Follows the activated editors. */
	private IPartListener2 partListener;

	/**
	 * The pin action's id is how a toolbar manager finds it again.
	 */
	public AbstractGraphicsViewPart(String name) {
		setPartName(name);
		pinAction.setId(AbstractGraphicsViewPart.class.getName() + ".pin");
	}

	public abstract ContextViewer createContextViewer(Composite parent);

	public abstract TweakingItem tweakingItem();

	public abstract boolean shouldDrawAnimated();

	public abstract AbstractSaveAction<T> getSaveAction();

	/**
	 * configuration is null when no design is shown or no configuration file is found;
	 * GroupAllAction also passes null.
	 */
	public abstract T createModel(Resource contextResource, DiagramConfiguration configuration);

	/**
	 * null means the view is not pinned.
	 */
	public abstract String loadPinUri();

	public abstract void savePinUri(String pinUri);

	/**
	 * Serves two roles: such resources are never shown as designs, and the same test picks the
	 * configuration file beside a design.
	 */
	public abstract boolean isValidConfigurationUri(URI uri);

	public abstract GgraphManipulator<T> getManipulator();

	public abstract String getSynthesisId();

	/** In Eclipse: the toolbar, and the editors the view follows. */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		fillToolBar(site.getActionBars().getToolBarManager());
		// The listener is kept in a field so dispose can remove the same instance.
		site.getPage().addPartListener(partListener = new IPartListener2() {
			@Override
			public void partActivated(IWorkbenchPartReference reference) {
				final IWorkbenchPart part = reference.getPart(false);
				// Parts that are not Xtext editors leave the view as it is.
				if (part instanceof XtextEditor) {
					final IXtextDocument document = ((XtextEditor) part).getDocument();
					document.addModelListener(modelListener);
					documents.add(document);
					// readOnly with the identity function hands back the document's resource.
					setCurrentResource(document.readOnly(it -> it));
				}
			}
		});
	}

	/** In Eclipse: the closed view follows the editors no more. */
	@Override
	public void dispose() {
		// Detaches the view from the page and from every document it listened to, so a closed view
		// gets no further updates.
		getSite().getPage().removePartListener(partListener);
		documents.forEach(it -> it.removeModelListener(modelListener));
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		// The viewer must exist before updateDiagram, which hands it the view context on first
		// use.
		viewer = createContextViewer(parent);
		final String pinUri = loadPinUri();
		if (pinUri != null) {
			pinAction.setChecked(true);
			// The pinned design is loaded into a new resource set of its own, with loading on
			// demand, not taken from an editor.
			currentResource = new ResourceSetImpl().getResource(URI.createURI(pinUri), true);
		}
		// With no pin and no active editor, currentResource is still null here.
		updateDiagram();
	}

	public void fillToolBar(IToolBarManager manager) {
		getSaveAction().setPart(this);
		manager.add(getSaveAction());
		manager.add(pinAction);
	}

	/**
	 * Takes the resource of the active editor: the view shows its design unless it is pinned;
	 * a graphics configuration is drawn on the shown design.
	 */
	public void setCurrentResource(Resource resource) {
		// A configuration file in the editor does not replace the shown design, but the redraw
		// below still picks up its edits.
		if (!isValidConfigurationUri(resource.getURI())) {
			editorResource = resource;
			// While pinned, the editor's design is only remembered, for when the pin is released.
			if (!pinAction.isChecked()) {
				currentResource = resource;
			}
		}
		updateDiagram();
	}

	public Resource getCurrentResource() {
		return currentResource;
	}

	/** Builds the model of the shown design, applies its graphics configuration and draws it. */
	public void updateDiagram() {
		// Read from disk on every update, so saved configuration edits show on the next redraw.
		final DiagramConfiguration configuration = loadConfiguration();
		final T model = createModel(currentResource, configuration);
		getManipulator().manipulate(model, configuration);
		// On the first call the context is created with the subclass's synthesis id and given to
		// the viewer; later calls update it in place.
		if (viewContext == null) {
			viewContext = new ViewContext(this, model).configure(KlighdSynthesisProperties.create()
					.setProperty(KlighdSynthesisProperties.REQUESTED_DIAGRAM_SYNTHESIS, getSynthesisId()));
			viewContext.update(model);
			viewer.setModel(viewContext, true);
		} else {
			viewContext.update(model);
		}
		// Each update lays the diagram out again and zooms it to fit.
		LightDiagramServices.layoutDiagram(new LightDiagramLayoutConfig(viewContext).animate(shouldDrawAnimated())
				.zoomStyle(ZoomStyle.ZOOM_TO_FIT));
	}

	/** The configuration file beside the design: same base name, a valid configuration extension. */
	private DiagramConfiguration loadConfiguration() {
		if (currentResource == null) {
			return null;
		}
		// asLocalURI turns a platform URI into a file URI so the folder can be listed.
		final File design = new File(CommonPlugin.asLocalURI(currentResource.getURI()).toFileString());
		// For /w/sample.vhd the base name is "sample".
		final String baseName = URI.createFileURI(design.getPath()).trimFileExtension().lastSegment();
		// The first accepted file in listFiles order wins.
		for (final File file : design.getParentFile().listFiles()) {
			// The last dot must come right after the base name: "sample.BDCFG" passes (dot at 6,
			// length 6), while "sample.v2.cfg" (dot at 9) and "samplex.cfg" (dot at 7) fail.
			if (file.getName().lastIndexOf('.') == baseName.length() && file.getName().startsWith(baseName)
					&& isValidConfigurationUri(URI.createFileURI(file.getPath()))) {
				try {
					return new DiagramConfiguration(Files.readString(file.toPath()));
				} catch (IOException e) {
					// Rethrows the IOException without declaring it.
					throw Exceptions.sneakyThrow(e);
				}
			}
		}
		return null;
	}

	/** The workspace file of the shown design's configuration. */
	public IFile getConfigurationFile(String fileExtension) {
		// For a design platform:/resource/p/sample.vhd and extension bdcfg this gives the
		// workspace path /p/sample.bdcfg.
		final URI uri = currentResource.getURI().trimFileExtension().appendFileExtension(fileExtension);
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
	}

	@Override
	public IViewer getViewer() {
		return viewer;
	}

	@Override
	public ViewContext getViewContext() {
		return viewContext;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}

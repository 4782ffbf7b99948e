/*
 * Gives Xtext's Guice-aware extension factory the bundle and injector of the block diagram view
 * plug-in, taken from the activator's shared instance, which is null until that plug-in starts.
 */
package com.evrolia.hdt.blockdiagram.view;

import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

public class BlockDiagramViewExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

  @Override
  protected Bundle getBundle() {
    return BlockDiagramViewActivator.getInstance().getBundle();
  }

  @Override
  protected Injector getInjector() {
    return BlockDiagramViewActivator.getInstance().getInjector();
  }
}

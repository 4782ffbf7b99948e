/*
 * OSGi activator of the graphics configuration language: start and stop manage a static instance,
 * and getInjector builds one Guice injector per language name on first request and caches it until
 * stop. Each injector binds the language name, the file extension in FILE_EXTENSION and its own
 * storage-to-URI mapper.
 */
package com.evrolia.hdt.graphics.ui.internal;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.Constants;
import org.eclipse.xtext.ui.resource.IStorage2UriMapper;
import org.eclipse.xtext.ui.resource.Storage2UriMapperImpl;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the graphics configuration language; it holds one injector per language.
 */
public class GraphicsActivator extends AbstractUIPlugin {

	private static final String FILE_EXTENSION = "bdcfg";

	/**
	 * Null before start and after stop.
	 */
	private static GraphicsActivator instance;

	private final Map<String, Injector> injectors = new HashMap<String, Injector>();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cached injectors are dropped, so after a restart getInjector builds new ones.
		injectors.clear();
		instance = null;
		super.stop(context);
	}

	public static GraphicsActivator getInstance() {
		return instance;
	}

	/**
	 * Synchronized because HashMap.computeIfAbsent isn't thread-safe, so two threads asking for
	 * one language get the same injector.
	 */
	public synchronized Injector getInjector(String language) {
		return injectors.computeIfAbsent(language, it -> Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				bindConstant().annotatedWith(Names.named(Constants.LANGUAGE_NAME)).to(language);
				bindConstant().annotatedWith(Names.named(Constants.FILE_EXTENSIONS)).to(FILE_EXTENSION);
				// without Xtext's shared state, the mapper has no contributions beyond the workspace
				bind(IStorage2UriMapper.class).toProvider((Provider<IStorage2UriMapper>) Storage2UriMapperImpl::new);
			}
		}));
	}
}

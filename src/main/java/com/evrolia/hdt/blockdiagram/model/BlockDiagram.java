/*
 * Root of the block diagram model: it holds the diagram's name and owns the architecture blocks
 * through an EMF containment list.
 */
package com.evrolia.hdt.blockdiagram.model;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * The architectures of a design file.
 */
public class BlockDiagram extends MinimalEObjectImpl.Container {

	private String name;

	/**
	 * Containment list with feature id 0, so adding a block makes this diagram its container.
	 */
	private final EList<ArchitectureBlock> architectures = new EObjectContainmentEList<ArchitectureBlock>(
			ArchitectureBlock.class, this, 0);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EList<ArchitectureBlock> getArchitectures() {
		return architectures;
	}

	/**
	 * Returns a new list each call, through which EMF traversals such as eAllContents reach the
	 * architecture blocks; changing it leaves the diagram unchanged.
	 */
	@Override
	public EList<EObject> eContents() {
		return new BasicEList<EObject>(architectures);
	}
}

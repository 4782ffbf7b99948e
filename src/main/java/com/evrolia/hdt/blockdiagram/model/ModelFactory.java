/*
 * Creates block diagram roots; eINSTANCE is one shared factory.
 */
package com.evrolia.hdt.blockdiagram.model;

public class ModelFactory {

	public static final ModelFactory eINSTANCE = new ModelFactory();

	public BlockDiagram createBlockDiagram() {
		return new BlockDiagram();
	}
}

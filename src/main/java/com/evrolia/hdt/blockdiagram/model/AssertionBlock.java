/*
 * Statement block made for assertion statements; it adds no members.
 */
package com.evrolia.hdt.blockdiagram.model;

public class AssertionBlock extends StatementBlock {
}

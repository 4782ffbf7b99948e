/*
 * Statement block made for process statements; it adds no members.
 */
package com.evrolia.hdt.blockdiagram.model;

public class ProcessBlock extends StatementBlock {
}

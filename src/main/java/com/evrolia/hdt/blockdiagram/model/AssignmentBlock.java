/*
 * Statement block made for every statement kind that has no case of its own; it adds no members.
 */
package com.evrolia.hdt.blockdiagram.model;

public class AssignmentBlock extends StatementBlock {
}

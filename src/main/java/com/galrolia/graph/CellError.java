/*
 * Kinds of problem recorded in a cell's error set.
 */
package com.galrolia.graph;

public enum CellError {
	NOT_ENOUGH_OUTPUT,
	NOT_ENOUGH_INPUT,
	TOO_MANY_OUTPUTS,
	TOO_MANY_INPUTS,
	INVALID_DATA;
}

/*
 * Narrows the container view to a full Cell, returning the instance passed to the constructor.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;

public abstract class GraphCellContainerView<C, E> extends GraphCellBaseContainerView<C, E> {

	private Cell<C, E> cell;

	protected GraphCellContainerView(GraphView<C, E> graphView, Cell<C, E> cell) {
		super(graphView, cell);		
		// Assigned after super returns, so getCell yields null while the superclass constructor
		// runs.
		this.cell = cell;
	}

	@Override
	public Cell<C, E> getCell() {
		return cell;
	}

}

/*
 * Callbacks and validation hooks that let cell data owners react to graph changes and report data
 * errors.
 */
package com.galrolia.graph;

import com.galrolia.utils.lang.Triple;

import java.util.Set;

public interface CellDataManager<C, E> {

	public void onEdgeChanged(Cell<C, E> cell);

	public void validateGraph(GraphModel<C, E> graph);

	public void onCellChanged(Cell<C, E> cell);
	
	public Set<Triple<CellError, CellInOutId, String>> getDataErrors(C data);

}

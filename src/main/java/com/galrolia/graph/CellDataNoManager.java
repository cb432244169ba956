/*
 * No-op manager: each callback does nothing, and each data value yields no errors, so cells get
 * only connection-count errors.
 */
package com.galrolia.graph;

import com.galrolia.utils.lang.Triple;

import java.util.Collections;
import java.util.Set;

public class CellDataNoManager<C, E> implements CellDataManager<C, E> {
	
	@Override
	public void onEdgeChanged(Cell<C, E> cell) { }

	@Override
	public void validateGraph(GraphModel<C, E> graph) { }

	@Override
	public void onCellChanged(Cell<C, E> cell) { }

	@Override
	public Set<Triple<CellError, CellInOutId, String>> getDataErrors(C data) {
		return Collections.emptySet();
	}
}

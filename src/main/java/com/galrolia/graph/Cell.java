/*
 * Graph cell that keeps the edges attached to it and checks their counts against its declared
 * connection points. Edges are added and removed through package-level methods. Queries filter
 * them by the connection point each edge uses on this cell. Setting data or running checkErrors
 * refills the inherited errors set, and any move re-anchors each attached edge.
 */
package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Cell<C, E> extends CellBase<C, E> {

	/**
	 * Holds edges ending on this cell in either direction. Field initializers run after the
	 * CellBase constructor, so this is still null while that constructor executes.
	 */
	private List<Edge<C, E>> edges = new ArrayList<>();

	
	public Cell(CellDataManager<C, E> dataManager) {
		super(dataManager);
	}
	
	public Cell(CellDataManager<C, E> dataManager, Cell<C, E> cellToCopy) {
		super(dataManager, cellToCopy);
	}
	

	@Override
	public void update(JSONObject json, JsonConvertible.FunctionFromJson<C> cellDataConverter) throws JSONException {
		super.update(json, cellDataConverter);
	}
	
	/**
	 * The super call already runs checkErrors, so the data manager is notified after errors are
	 * refreshed.
	 */
	@Override
	public void setData(C data) {
		super.setData(data);
		dataManager.onCellChanged(this);
	}

	void addEdge(Edge<C, E> edge) {
		edges.add(edge);
	}

	void removeEdge(Edge<C, E> edge) {
		edges.remove(edge);
	}

	public Collection<Edge<C, E>> getEdges() {
		// Only reachable as null during the CellBase copy constructor, whose setData call reaches
		// here through checkErrors before this class's fields are initialized.
		if (edges == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(edges);
	}
	
	/**
	 * Returns a new list of the edges whose end on this cell uses the given connection point,
	 * matched by type id and index only.
	 */
	public List<Edge<C, E>> getEdges(CellInOutId inOutId) {
		List<Edge<C, E>> res = new ArrayList<>();
		for (Edge<C, E> edge : getEdges()) {
			if (inOutId.equals(edge.getCellInOutId(this))) {
				res.add(edge);
			}
		}
		return res;
	}
	
	@Override
	protected void onLayoutChanged() {
		super.onLayoutChanged();
	
		// Each attached edge first takes its anchor from this cell's new position, then propagates
		// its own layout change.
		for (Edge<C, E> edge : getEdges()) {
			edge.applyAnchors(this);
			edge.onLayoutChanged();
		}
	}
	
	@Override
	public void checkErrors() {
		// Errors are rebuilt from scratch: data errors from the manager first, then
		// connection-count errors for each declared connection point.
		errors.clear();
		Set<Triple<CellError, CellInOutId, String>> dataErrors = dataManager.getDataErrors(getData());
		
		if (dataErrors != null && !dataErrors.isEmpty()) {
			errors.addAll(dataErrors);
		}
		
		for (Map.Entry<CellInOutId, CellInOut> entry : cellInOut.entrySet()) {
			List<Edge<C, E>> subEdges = getEdges(entry.getKey());
			int nbInput = 0;
			int nbOutput = 0;

			for (Edge<C, E> edge : subEdges) {
				// Edges with a missing end are ignored, so a half-detached edge never counts
				// toward the limits.
				if (edge.getCell1() == null || edge.getCell2() == null) {
					continue;
				}
				// Both tests run independently, so one edge can count as both an output and an
				// input.
				if (edge.isFromThisCellAvailable(this)) {
					nbOutput++;
				}
				if (edge.isToThisCellAvailable(this)) {
					nbInput++;
				}
			}
			
			CellInOut inOut = entry.getValue();
			// Example: with min 1, max 2 and three incoming edges, TOO_MANY_INPUTS is added with
			// "Expected : 2; Actual : 3". The same min and max apply to the input and output
			// sides.
			if (inOut.isInConnection()) {
				if (nbInput < inOut.getMinEdgeNb()) {
					errors.add(new Triple<>(CellError.NOT_ENOUGH_INPUT, inOut.getId(), "Expected : " + inOut.getMinEdgeNb() + "; Actual : " + nbInput));
				}
				if (nbInput > inOut.getMaxEdgeNb()) {
					errors.add(new Triple<>(CellError.TOO_MANY_INPUTS, inOut.getId(), "Expected : " + inOut.getMaxEdgeNb() + "; Actual : " + nbInput));
				}
			}
			if (inOut.isOutConnection()) {
				if (nbOutput < inOut.getMinEdgeNb()) {
					errors.add(new Triple<>(CellError.NOT_ENOUGH_OUTPUT, inOut.getId(), "Expected : " + inOut.getMinEdgeNb() + "; Actual : " + nbOutput));
				}
				if (nbOutput > inOut.getMaxEdgeNb()) {
					errors.add(new Triple<>(CellError.TOO_MANY_OUTPUTS, inOut.getId(), "Expected : " + inOut.getMaxEdgeNb() + "; Actual : " + nbOutput));
				}
			}
		}
		onErrorStatusChanged();
	}
	
	public boolean isNodeHasInputAvailable(CellInOutId cellInOutId) {
		return isNodeAvailable(cellInOutId, true);
	}
	
	public boolean isNodeHasOutputAvailable(CellInOutId cellInOutId) {
		return isNodeAvailable(cellInOutId, false);
	}
	
	/**
	 * Returns false for an undeclared id or a side the point does not accept. Otherwise it returns
	 * true while the count on that side is below the maximum; for example, max 1 with one edge
	 * gives false. Unlike checkErrors, this does not skip edges with a missing end.
	 */
	protected boolean isNodeAvailable(CellInOutId cellInOutId, boolean input) {
		boolean available = false;
		if (cellInOut.containsKey(cellInOutId)) {
			CellInOut inOut = cellInOut.get(cellInOutId);
			List<Edge<C, E>> subEdges = getEdges(cellInOutId);
			if (input) {
				int nbInput = 0;
				for (Edge<C, E> edge : subEdges) {
					if (edge.isToThisCellAvailable(this)) {
						nbInput++;
					}
				}
				if (inOut.isInConnection() && nbInput < inOut.getMaxEdgeNb()) {
					available = true;
				}
			} else {
				int nbOutput = 0;
				for (Edge<C, E> edge : subEdges) {
					if (edge.isFromThisCellAvailable(this)) {
						nbOutput++;
					}
				}
				if (inOut.isOutConnection() && nbOutput < inOut.getMaxEdgeNb()) {
					available = true;
				}
			}
		}
		return available;
	}

	@Override
	public Pair<Cell<C, E>, CellInOutId> getCell(CellInOutId id) {
		return new Pair<>(this, id);
	}
	
	@Override
	public Collection<Cell<C, E>> getSubCells() {
		return Collections.singleton(this);
	}

	@Override
	public Collection<PatternCell<C, E>> getSubPatterns() {
		return Collections.emptyList();
	}
	
	@Override
	public void clear() {
		super.clear();
		// Works on a snapshot, so the loop is unaffected if detaching an edge end changes this
		// cell's edge list.
		for (Edge<C, E> edge : new ArrayList<>(getEdges())) {
			if (edge.getCell1() == this) {
				edge.setCell1(null);
			}
			if (edge.getCell2() == this) {
				edge.setCell2(null);
			}
		}
	}

	@Override
	public Cell<C, E> copy(CellDataManager<C, E> newDataManager, Map<Cell<C, E>, Cell<C, E>> newCellMap) {
		// The copy starts with no edges. The map records old to new so that callers can rebuild
		// edges between the copied cells.
		Cell<C, E> cell = new Cell<>(newDataManager, this);
		newCellMap.put(this, cell);
		return cell;
	}

}

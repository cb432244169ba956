/*
 * Shared base for graph cells and patterns. It holds position, id, permission flags and connection
 * points, and reads and writes them from JSON. A cell may belong to an enclosing pattern, and the
 * walk up that chain gives the outermost owner and translates a connection id into the owner's id
 * space. Position setters call onLayoutChanged so that subclasses can react.
 */
package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointXY;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellBase<C, E> extends GraphElem<C> {

	/**
	 * Enclosing pattern, or null when this cell is top level.
	 */
	private PatternCell<C, E> pattern = null;
	
	protected final CellDataManager<C, E> dataManager;
	
	private final PointXY position = new PointXY();

	/**
	 * Connection points keyed by their id. Putting one whose id is equal to an existing one
	 * replaces it.
	 */
	protected Map<CellInOutId, CellInOut> cellInOut = new HashMap<>();
	
	private int id;

	private boolean moveable = true;
	private boolean linkable = true;
	private boolean deletable = true;
	
	protected CellBase(CellDataManager<C, E> dataManager) {
		this.dataManager = dataManager;
	}
	
	/**
	 * setData runs before the other fields are copied, so error checks triggered by it see no
	 * connection points yet. The copy shares the CellInOut objects, whose fields are all final.
	 */
	protected CellBase(CellDataManager<C, E> dataManager, CellBase<C, E> cellToCopy) {
		this(dataManager);
		
		setData(cellToCopy.getData());
		position.set(cellToCopy.position);
		moveable = cellToCopy.moveable;
		linkable = cellToCopy.linkable;
		deletable = cellToCopy.deletable;
		cellInOut.putAll(cellToCopy.cellInOut);
	}

	@Override
	protected void update(JSONObject json, JsonConvertible.FunctionFromJson<C> cellDataConverter) throws JSONException {
		// Position and Id are required and throw if absent. The three flags default to true when
		// missing.
		position.set(json.getJSONObject("Position"));
		deletable = json.optBoolean("deletable", true);
		linkable = json.optBoolean("linkable", true);
		moveable = json.optBoolean("moveable", true);
		id = json.getInt("Id");
		super.update(json, cellDataConverter);
	}
	
	@Override
	public JSONObject toJson(JsonConvertible.FunctionToJson<C> dataConverter) throws JSONException {
		JSONObject json = super.toJson(dataConverter);
		
		json.put("Position", position.toJson());
		json.put("Id", id);
		json.put("deletable", deletable);
		json.put("linkable", linkable);
		json.put("moveable", moveable);
		
		return json;
	}
	
	@Override
	public void setData(C data) {
		super.setData(data);
		// Each data change recomputes this cell's errors.
		checkErrors();
	}
	
	public double getX() {
		return position.getX();
	}
	
	public double getY() {
		return position.getY();
	}
	
	/**
	 * Each position setter triggers onLayoutChanged after updating the point.
	 */
	public void setX(double x) {
		position.setX(x);
		onLayoutChanged();
	}
	
	public void setY(double y) {
		position.setY(y);
		onLayoutChanged();
	}
	
	public void setXY(double x, double y) {
		position.set(x, y);
		onLayoutChanged();
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Changing the id does not trigger any layout or error update.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isMoveable() {
		return moveable;
	}

	public boolean isLinkable() {
		return linkable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public void setLinkable(boolean linkable) {
		this.linkable = linkable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public Collection<CellInOut> getCellInOut() {
		return cellInOut.values();
	}

	public CellInOut getCellInOut(CellInOutId inOutId) {
		return cellInOut.get(inOutId);
	}
	
	/**
	 * Replaces all connection points. When ids repeat, the last one in the iteration wins.
	 */
	public void setCellInOuts(Iterable<CellInOut> inOuts) {
		cellInOut.clear();
		for (CellInOut inOut : inOuts) {
			addCellInOut(inOut);
		}
	}
	
	public void addCellInOut(CellInOut inOut) {
		cellInOut.put(inOut.getId(), inOut);
	}
	
	public void removeCellInOut(CellInOut inOut) {
		cellInOut.remove(inOut.getId());
	}

	public void removeCellInOut(CellInOutId inOutId) {
		cellInOut.remove(inOutId);
	}

	public PatternCell<C, E> getPattern() {
		return pattern;
	}

	public void setPattern(PatternCell<C, E> pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * Follows the pattern chain up to the cell with no enclosing pattern. Returns this cell when
	 * it has none.
	 */
	public CellBase<C, E> getMainCell() {

		CellBase<C, E> mainCell = this;
		
		while (mainCell.pattern != null) {
			mainCell = mainCell.pattern;
		}
		
		return mainCell;
	}
	
	public abstract Pair<Cell<C, E>, CellInOutId> getCell(CellInOutId id);
	
	/**
	 * At each level the enclosing pattern maps the current id to its own id, so the result pairs
	 * the outermost owner with the id as that owner names it.
	 */
	public Pair<CellBase<C, E>, CellInOutId> getParentCell(CellInOutId inOutId) {
		CellBase<C, E> curCell = this;
		CellInOutId curId = inOutId;
		
		while (curCell.pattern != null) {
			curId = curCell.pattern.getId(curCell, curId);
			curCell = curCell.pattern;
		}
		return new Pair<>(curCell, curId);
	}

	public abstract Collection<Cell<C, E>> getSubCells();
	
	public abstract Collection<PatternCell<C, E>> getSubPatterns();
	
	/**
	 * Implementations record each copied Cell in newCellMap as old to new.
	 */
	protected abstract CellBase<C, E> copy(CellDataManager<C, E> newDataManager, Map<Cell<C, E>, Cell<C, E>> newCellMap);
	
}

package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of cells.
 *
 * @param <C> Type of the data on cells.
 * @param <E> Type of the data on edges.
 */
public class PatternCell<C, E> extends CellBase<C, E> {

    /**
     * Cells in this pattern.
     */
    private List<CellBase<C, E>> internalCells = new ArrayList<>();

    /**
     * Wrap an internal cell and its cellInOutId to the pattern's cellInOutId.
     */
    private Map<Pair<CellBase<C, E>, CellInOutId>, CellInOutId> cellInOutIdPerInternalCell = new HashMap<>();
    /**
     * Unwrap a pattern's cellInOutId to the internal cell and its cellInOutId.
     */
    private Map<CellInOutId, Pair<CellBase<C, E>, CellInOutId>> internalCellPerCellInOutId = new HashMap<>();

    /**
     * Id of the pattern, shared by all the instances of the same kind.
     */
    private int patternId;

    /**
     * Constructor.
     *
     * @param dataManager The data manager.
     */
    public PatternCell(CellDataManager<C, E> dataManager) {
        super(dataManager);
    }

    /**
     * Copy constructor.
     *
     * @param dataManager The new data manager.
     * @param cellToCopy  The cell to copy.
     */
    public PatternCell(CellDataManager<C, E> dataManager, PatternCell<C, E> cellToCopy) {
        super(dataManager, cellToCopy);
        // One map is shared by all the internal copies, so edges between them can be rebuilt on
        // the copies.
        Map<Cell<C, E>, Cell<C, E>> newCellMap = new HashMap<>();
        for (CellBase<C, E> internal : cellToCopy.internalCells) {
            CellBase<C, E> copy = internal.copy(dataManager, newCellMap);
            copy.setPattern(this);
            internalCells.add(copy);
        }
        for (Edge<C, E> internal : cellToCopy.getInternalEdges()) {
            // Rebuilds the internal edges between the copied cells through newCellMap.
            internal.clone(newCellMap);
        }
        patternId = cellToCopy.patternId;
        // getSubPatterns returns this pattern and all nested ones, so the whole copied tree
        // rebuilds its in/outs.
        for (PatternCell<C, E> pattern : getSubPatterns()) {
            pattern.updateInOut();
        }
    }

    /**
     * Constructor called by other {@link #copy} methods.
     *
     * @param dataManager The data manager.
     * @param cellToCopy  The cell to copy.
     * @param newCellMap  Map from the original cells to their copies.
     */
    private PatternCell(CellDataManager<C, E> dataManager, PatternCell<C, E> cellToCopy,
                        Map<Cell<C, E>, Cell<C, E>> newCellMap) {
        // Used for nested patterns. It sets the parent pattern of its copies but does not rebuild
        // in/outs; the public copy constructor does that for the whole tree.
        super(dataManager, cellToCopy);
        for (CellBase<C, E> internal : cellToCopy.internalCells) {
            CellBase<C, E> copy = internal.copy(dataManager, newCellMap);
            copy.setPattern(this);
            internalCells.add(copy);
        }
        patternId = cellToCopy.patternId;
    }

    /**
     * Constructor.
     *
     * @param dataManager   The data manager.
     * @param internalCells The internal cells in this pattern.
     */
    public PatternCell(CellDataManager<C, E> dataManager, Collection<CellBase<C, E>> internalCells) {
        super(dataManager);
        this.internalCells.addAll(internalCells);
        updateInOut();
    }


    /**
     * Self explanatory.
     *
     * @return the Internal cells in this pattern.
     */
    public List<CellBase<C, E>> getInternalCells() {
        return Collections.unmodifiableList(internalCells);
    }

    /**
     * Self explanatory.
     *
     * @return all the edges from/to children of this pattern.
     */
    public Collection<Edge<C, E>> getInternalEdges() {
        // A set, because an edge between two sub cells is met once from each end.
        Set<Edge<C, E>> internalEdges = new HashSet<>();
        List<Cell<C, E>> subCells = new ArrayList<>();
        for (CellBase<C, E> internalCell : internalCells) {
            subCells.addAll(internalCell.getSubCells());
        }
        for (Cell<C, E> subCell : subCells) {
            for (Edge<C, E> edge : subCell.getEdges()) {
                if (subCells.contains(edge.getCell1())) {
                    if (subCells.contains(edge.getCell2())) {
                        internalEdges.add(edge);
                    }
                }
            }
        }
        return internalEdges;
    }

    /**
     * Update the inputs/outputs edges for the pattern. This is called when the cells of the pattern are modified.
     */
    public void updateInOut() {
        // Ids are (-1, running index). Example: internal cells with 2 and 1 in/outs give (-1,0),
        // (-1,1), (-1,2).
        cellInOut.clear();
        cellInOutIdPerInternalCell.clear();
        internalCellPerCellInOutId.clear();
        int idx = 0;
        int typeId = -1;
        if (internalCells != null) {
            for (CellBase<C, E> cell : internalCells) {
                for (CellInOut inOut : cell.getCellInOut()) {
                    CellInOutId key = new CellInOutId(typeId, idx);
                    // Keeps the edge count bounds and direction flags of the wrapped in/out.
                    cellInOut.put(key, new CellInOut(key, inOut.getMinEdgeNb(), inOut.getMaxEdgeNb(), inOut.isInConnection(), inOut.isOutConnection()));
                    cellInOutIdPerInternalCell.put(new Pair<>(cell, inOut.getId()), key);
                    internalCellPerCellInOutId.put(key, new Pair<>(cell, inOut.getId()));
                    idx++;
                }
            }
        }
        checkErrors();
    }

    /**
     * Self explanatory.
     *
     * @return the cell id for a given internal cell in out.
     */
    public CellInOutId getId(CellBase<C, E> cell, CellInOutId inOutId) {
        return cellInOutIdPerInternalCell.get(new Pair<>(cell, inOutId));
    }

    /**
     * Self explanatory.
     *
     * @return the id of the pattern. All pattern instances of the same kind share the same id.
     */
    public int getPatternId() {
        return patternId;
    }

    /**
     * Self explanatory.
     *
     * @param patternId Sets the id of the pattern. All the instances of the pattern should share the same id.
     */
    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }

    @Override
    public Pair<Cell<C, E>, CellInOutId> getCell(CellInOutId id) {
        // Unwraps through nested patterns down to a plain cell. An unknown id gives null.
        Pair<CellBase<C, E>, CellInOutId> pair = internalCellPerCellInOutId.get(id);
        if (pair != null) {
            return pair.getFirst().getCell(pair.getSecond());
        }
        return null;
    }

    @Override
    public Collection<Cell<C, E>> getSubCells() {
        List<Cell<C, E>> subCells = new ArrayList<>();
        for (CellBase<C, E> internalCell : internalCells) {
            subCells.addAll(internalCell.getSubCells());
        }
        return subCells;
    }

    @Override
    public Collection<PatternCell<C, E>> getSubPatterns() {
        List<PatternCell<C, E>> subPatterns = new ArrayList<>();
        // The pattern itself comes first, followed by its nested patterns.
        subPatterns.add(this);
        for (CellBase<C, E> internalCell : internalCells) {
            subPatterns.addAll(internalCell.getSubPatterns());
        }
        return subPatterns;
    }

    @Override
    protected void onLayoutChanged() {
        super.onLayoutChanged();
        for (CellBase<C, E> cell : internalCells) {
            cell.onLayoutChanged();
        }
    }

    public void update(JSONObject json, JsonConvertible.FunctionFromJson<C> cellDataConverter, Map<Integer, Cell<C, E>> idCellMap) {
        super.update(json, cellDataConverter);
        // getInt throws JSONException when "PatternId" is missing.
        this.patternId = json.getInt("PatternId");
        for (int i = 0; i < json.getJSONArray(SUB_CELL_IDS).length(); i++) {
            // Ids must be those written by GraphModel.toJson. Each cell is linked back to this
            // pattern, as createPattern does.
            Cell<C, E> cell = idCellMap.get(json.getJSONArray(SUB_CELL_IDS).getInt(i));
            cell.setPattern(this);
            internalCells.add(cell);
        }
        updateInOut();
    }

    /**
     * Key in json for the ids of the internal cells.
     */
    private static final String SUB_CELL_IDS = "SubCellIds";

    @Override
    public JSONObject toJson(JsonConvertible.FunctionToJson<C> dataConverter) throws JSONException {
        JSONObject json = super.toJson(dataConverter);
        json.put("PatternId", this.patternId);
        // These are the ids just assigned by GraphModel.toJson, so the cells must be renumbered
        // before this runs.
        json.put(SUB_CELL_IDS, JsonConvertible.toJsonArray(internalCells, CellBase::getId));
        return json;
    }

    @Override
    protected PatternCell<C, E> copy(CellDataManager<C, E> newDataManager, Map<Cell<C, E>, Cell<C, E>> newCellMap) {
        return new PatternCell<>(newDataManager, this, newCellMap);
    }
}

/*
 * Connects two cells as one graph edge. For each end it holds the cell and its in/out id, plus a
 * flag for each direction of travel, a colour and a list of bend points whose first and last can
 * be pinned to an end cell. Changing an end first detaches the edge from the old cell and attaches
 * it to the new one. onEdgeChanged then reports each attached cell to the shared CellDataManager,
 * rechecks that cell's errors and tells the views to redraw. update and toJson use the same JSON
 * keys, writing cells as ids and resolving them back through an id-to-cell map.
 */
package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class Edge<C, E> extends GraphElem<E> {

    /**
     * Ends are compared by reference in every lookup below, and either may be null while the edge
     * is detached.
     */
    private Cell<C, E> cell1;
    private Cell<C, E> cell2;
    private CellInOutId inOutIdCell1;
    private CellInOutId inOutIdCell2;
    private boolean direction1To2Available;
    private boolean direction2To1Available;

    private List<PointXY> extraPoints = new ArrayList<>();
    // anchors du premier et du dernier point extra (null si aucun)
    private ExtraPointAnchor firstPointAnchor;
    private ExtraPointAnchor lastPointAnchor;

    /**
     * Shared with clones, and told about each attached cell whenever an end changes or the edge is
     * cleared.
     */
    private final CellDataManager<C, E> dataManager;
    private String color;

    public Edge(CellDataManager<C, E> dataManager) {
        this(dataManager, null, null);
    }

    public Edge(CellDataManager<C, E> dataManager, Cell<C, E> cell1, Cell<C, E> cell2) {
        this.dataManager = dataManager;
        this.setCell1(cell1);
        this.setCell2(cell2);
    }

    /**
     * Base data is read first, then the ends. Each end setter fires onEdgeChanged, so views hear
     * of the layout before the direction flags, points, colour and anchors below are written, and
     * those direct writes send no further notice. An id missing from cellIdMap leaves that end
     * null. Points are assigned directly, so the anchor reset in setExtraPoints does not run here.
     */
    public void update(JSONObject json, JsonConvertible.FunctionFromJson<E> dataConverter, Map<Integer, Cell<C, E>> cellIdMap) throws JSONException {
        this.update(json, dataConverter);

        this.setCellAndInOutId1(cellIdMap.get(json.get("Cell1Id")), new CellInOutId(json.getJSONObject("InOutIdCell1")));
        this.setCellAndInOutId2(cellIdMap.get(json.get("Cell2Id")), new CellInOutId(json.getJSONObject("InOutIdCell2")));
        this.direction1To2Available = json.getBoolean("Direction1To2");
        this.direction2To1Available = json.getBoolean("Direction2To1");
        this.extraPoints = JsonConvertible.getList(json.getJSONArray("ExtraPoints"), PointXY::new);
        this.color = json.optString("Color");
        // anchors optionnels : absents => null
        JSONObject fpaJson = json.optJSONObject("FirstPointAnchor");
        this.firstPointAnchor = fpaJson != null ? new ExtraPointAnchor(fpaJson) : null;
        JSONObject lpaJson = json.optJSONObject("LastPointAnchor");
        this.lastPointAnchor = lpaJson != null ? new ExtraPointAnchor(lpaJson) : null;
    }

    @Override
    public JSONObject toJson(JsonConvertible.FunctionToJson<E> dataConverter) throws JSONException {
        JSONObject json = super.toJson(dataConverter);
        json.put("Cell1Id", cell1.getId());
        json.put("Cell2Id", cell2.getId());
        json.put("InOutIdCell1", inOutIdCell1.toJson());
        json.put("InOutIdCell2", inOutIdCell2.toJson());
        json.put("Direction1To2", direction1To2Available);
        json.put("Direction2To1", direction2To1Available);
        json.put("ExtraPoints", JsonConvertible.toJsonArray(extraPoints));
        json.put("Color", this.color);
        // ne sérialiser les anchors que s'ils sont présents
        if (firstPointAnchor != null) {
            json.put("FirstPointAnchor", firstPointAnchor.toJson());
        }
        if (lastPointAnchor != null) {
            json.put("LastPointAnchor", lastPointAnchor.toJson());
        }
        return json;
    }
    public Cell<C, E> getCell1() {
        return cell1;
    }

    /**
     * The old cell is detached before reassignment so it can drop this edge and recompute its
     * errors without it. Passing the same cell again removes and re-adds the edge, and the full
     * change notice still fires.
     */
    public void setCellAndInOutId1(Cell<C, E> cell1, CellInOutId inOutIdCell1) {
        if (this.cell1 != null) {
            this.cell1.removeEdge(this);
            this.cell1.checkErrors();
        }
        this.cell1 = cell1;
        this.inOutIdCell1 = inOutIdCell1;
        if (this.cell1 != null) {
            this.cell1.addEdge(this);
        }

        this.onEdgeChanged();
    }

    /**
     * Keeps the current in/out id, which is still null when called from the constructor.
     */
    public void setCell1(Cell<C, E> cell1) {
        this.setCellAndInOutId1(cell1, this.getInOutIdCell1());
    }

    public Cell<C, E> getCell2() {
        return cell2;
    }

    public void setCellAndInOutId2(Cell<C, E> cell2, CellInOutId inOutIdCell2) {
        if (this.cell2 != null) {
            this.cell2.removeEdge(this);
            this.cell2.checkErrors();
        }
        this.cell2 = cell2;
        this.inOutIdCell2 = inOutIdCell2;
        if (this.cell2 != null) {
            this.cell2.addEdge(this);
        }

        this.onEdgeChanged();
    }

    public void setCell2(Cell<C, E> cell2) {
        this.setCellAndInOutId2(cell2, this.getInOutIdCell2());
    }

    public boolean isDirection1To2Available() {
        return direction1To2Available;
    }

    /**
     * Only views are told about this change; the data manager is not.
     */
    public void setDirection1To2Available(boolean direction1To2Available) {
        this.direction1To2Available = direction1To2Available;
        this.onLayoutChanged();
    }

    public boolean isDirection2To1Available() {
        return direction2To1Available;
    }

    public void setDirection2To1Available(boolean direction2To1Available) {
        this.direction2To1Available = direction2To1Available;
        this.onLayoutChanged();
    }

    public List<PointXY> getExtraPoints() {
        return extraPoints;
    }

    // remplace la liste des points extra ; les anchors sont réinitialisés si le nombre de points change
    public void setExtraPoints(List<PointXY> extraPoints) {
        int oldSize = this.extraPoints.size();
        this.extraPoints = extraPoints == null ? Collections.emptyList() : extraPoints;
        int newSize = this.extraPoints.size();
        if (oldSize != newSize) {
            this.firstPointAnchor = null;
            this.lastPointAnchor = null;
        }
        this.onLayoutChanged();
    }

    public ExtraPointAnchor getFirstPointAnchor() {
        return firstPointAnchor;
    }

    /**
     * Stores the anchor without moving any point or notifying views; applyAnchors puts it into
     * effect.
     */
    public void setFirstPointAnchor(ExtraPointAnchor anchor) {
        this.firstPointAnchor = anchor;
    }

    public ExtraPointAnchor getLastPointAnchor() {
        return lastPointAnchor;
    }

    public void setLastPointAnchor(ExtraPointAnchor anchor) {
        this.lastPointAnchor = anchor;
    }

    // réapplique les anchors rattachés à `cell` (cell1 ou cell2) sur les points extra
    // correspondants et rafraîchit l'affichage si un point a été modifié
    public void applyAnchors(CellBase<C, E> cell) {
        // With no points there is nothing to move. A cell that is neither end, compared by
        // reference, is ignored just below.
        if (this.extraPoints.isEmpty()) {
            return;
        }
        ExtraPointAnchor.Endpoint endpoint;
        if (cell == this.cell1) {
            endpoint = ExtraPointAnchor.Endpoint.CELL_1;
        } else if (cell == this.cell2) {
            endpoint = ExtraPointAnchor.Endpoint.CELL_2;
        } else {
            return;
        }
        boolean changed = false;
        // The first anchor always targets point 0. changed is set whenever an anchor refers to
        // this end, even if the point ends up where it was.
        if (this.firstPointAnchor != null && this.firstPointAnchor.refersTo(endpoint)) {
            this.firstPointAnchor.apply(this.extraPoints.get(0), endpoint, cell);
            changed = true;
        }
        int lastIndex = this.extraPoints.size() - 1;
        // Example: with 3 points lastIndex is 2, so the last anchor moves point 2. With 1 point
        // lastIndex is 0, so both anchors move point 0, and the last one, applied second, wins on
        // any axis both of them pin.
        if(lastIndex > 0) {
            // cas edges > 1 points
            if (this.lastPointAnchor != null && this.lastPointAnchor.refersTo(endpoint)) {
                this.lastPointAnchor.apply(this.extraPoints.get(lastIndex), endpoint, cell);
                changed = true;
            }
        } else{
            // un seul point : le dernier anchor s'applique aussi au point 0
            if (this.lastPointAnchor != null && this.lastPointAnchor.refersTo(endpoint)) {
                this.lastPointAnchor.apply(this.extraPoints.get(0), endpoint, cell);
                changed = true;
            }
        }
        if (changed) {
            this.onLayoutChanged();
        }
    }

    public CellInOutId getInOutIdCell1() {
        return inOutIdCell1;
    }

    public void setInOutIdCell1(CellInOutId inOutIdCell1) {
        this.setCellAndInOutId1(this.getCell1(), inOutIdCell1);
    }

    public CellInOutId getInOutIdCell2() {
        return inOutIdCell2;
    }

    public void setInOutIdCell2(CellInOutId inOutIdCell2) {
        this.setCellAndInOutId2(this.getCell2(), inOutIdCell2);
    }

    /**
     * If both ends are the same cell, the cell1 branch answers, so a self-loop returns that same
     * cell. A cell that is not an end gives null.
     */
    public Cell<C, E> getOtherCell(Cell<C, E> cell) {
        if (cell == cell1) {
            return cell2;
        } else if (cell == cell2) {
            return cell1;
        }
        return null;
    }

    public CellInOutId getCellInOutId(Cell<C, E> cell) {
        if (cell == cell1) {
            return inOutIdCell1;
        } else if (cell == cell2) {
            return inOutIdCell2;
        }
        return null;
    }

    /**
     * True when the edge can be left from cell: direction1To2 for cell1, direction2To1 for cell2,
     * and false for any other cell.
     */
    public boolean isFromThisCellAvailable(Cell<C, E> cell) {
        if (cell == cell1) {
            return direction1To2Available;
        } else if (cell == cell2) {
            return direction2To1Available;
        }
        return false;
    }

    /**
     * The reverse lookup: the flag for travelling into cell, for example direction2To1 when cell
     * is cell1.
     */
    public boolean isToThisCellAvailable(Cell<C, E> cell) {
        if (cell == cell1) {
            return direction2To1Available;
        } else if (cell == cell2) {
            return direction1To2Available;
        }
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        if (cell1 != null) {
            cell1.removeEdge(this);
            this.dataManager.onEdgeChanged(this.cell1);
            cell1.checkErrors();
        }
        if (cell2 != null) {
            cell2.removeEdge(this);
            this.dataManager.onEdgeChanged(this.cell2);
            cell2.checkErrors();
        }
    }


    /**
     * Ends are looked up in newCellMap, so a cell missing from the map leaves that end null. The
     * constructor already attaches the copy to its mapped cells. Points are copied one by one into
     * a mutable list, while data and in/out ids are the same objects as in this edge.
     */
    public Edge<C, E> clone(Map<Cell<C, E>, Cell<C, E>> newCellMap) {
        Edge<C, E> edge = new Edge<>(dataManager, newCellMap.get(cell1), newCellMap.get(cell2));
        edge.setInOutIdCell1(inOutIdCell1);
        edge.setInOutIdCell2(inOutIdCell2);
        edge.setData(getData());
        edge.setExtraPoints(extraPoints.stream().map(PointXY::clone).collect(Collectors.toCollection(ArrayList::new)));
        // Set after the points, whose count change drops anchors; anchors are immutable, so shared.
        edge.setFirstPointAnchor(firstPointAnchor);
        edge.setLastPointAnchor(lastPointAnchor);
        edge.setColor(color);
        edge.setDirection1To2Available(direction1To2Available);
        edge.setDirection2To1Available(direction2To1Available);
        return edge;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    /**
     * For each non-null end, the data manager hears first and the cell's errors are rechecked
     * after. Views then redraw once.
     */
    protected void onEdgeChanged() {
        if (this.cell1 != null) {
            this.dataManager.onEdgeChanged(this.cell1);
            this.cell1.checkErrors();
        }
        if (this.cell2 != null) {
            this.dataManager.onEdgeChanged(this.cell2);
            this.cell2.checkErrors();
        }
        this.onLayoutChanged();
    }
}

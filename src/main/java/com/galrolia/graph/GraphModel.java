package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a graph.
 *
 * @param <C> Data on cells.
 * @param <E> Data on edges.
 */
public class GraphModel<C, E> {

    /**
     * Key in json file for the version.
     */
    private static final String VERSION_KEY = "Version";
    /**
     * Key in json file for the cells.
     */
    private static final String CELLS_KEY = "Cells";
    /**
     * Key in json file for the edges.
     */
    private static final String EDGES_KEY = "Edges";
    /**
     * Key in json file for the patterns.
     */
    private static final String PATTERNS_KEY = "Patterns";

    /**
     * Current version of a json file.
     */
    private static final int CURRENT_VERSION = 2;

    /**
     * Reference size used to convert the coordinates of json files saved before version 2.
     */
    public static final double REFERENCE_SIZE = 1000;

    /**
     * Views registered in this model.
     */
    private List<GraphViewI<C, E>> views = new ArrayList<>();
    /**
     * Patterns in this model.
     */
    private List<PatternCell<C, E>> patterns = new ArrayList<>();
    /**
     * Cells in this model.
     */
    private List<Cell<C, E>> cells = new ArrayList<>();
    /**
     * Edges in this model.
     */
    private List<Edge<C, E>> edges = new ArrayList<>();

    /**
     * Logic for highlighting cells and edges. Define the graph part to highlight when a cell or an ede is highlighted
     * in the GUI.
     */
    private final CellDataManager<C, E> dataManager;

    /**
     * Constructor.
     *
     * @param dataManager Logic for highlighting cells and edges. Define the graph part to highlight when a cell or an
     *                    ede is highlighted in the GUI.
     */
    public GraphModel(CellDataManager<C, E> dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Update this model with the data provided by a json object.
     *
     * @param json               Json object to load.
     * @param cellDataConverter  Converts a json object to cell data.
     * @param edgeDataConverter  Converts a json object to edge data.
     * @throws JSONException Thrown if there is an error while reading json.
     */
    public void importGraph(JSONObject json,
                            JsonConvertible.FunctionFromJson<C> cellDataConverter,
                            JsonConvertible.FunctionFromJson<E> edgeDataConverter) throws JSONException {
        // The old lists are kept aside and the fields replaced, not cleared, so views can still be
        // sent the previous contents as removed once loading is done.
        List<Cell<C, E>> oldCells = cells;
        List<Edge<C, E>> oldEdges = edges;
        List<PatternCell<C, E>> oldPatterns = patterns;
        cells = new ArrayList<>();
        edges = new ArrayList<>();
        patterns = new ArrayList<>();

        // Ids come from the file, and edges and patterns refer to cells by them. If two cells
        // share an id, the later one wins in this map.
        Map<Integer, Cell<C, E>> idCellMap = new HashMap<>();

        JSONArray cellsJson = json.getJSONArray(CELLS_KEY);
        for (int i = 0; i < cellsJson.length(); i++) {
            // Goes through the factory method, so a subclass's cell type is used here too; the
            // data is filled in by update.
            Cell<C, E> cell = createCell(null);
            cell.update(cellsJson.getJSONObject(i), cellDataConverter);
            idCellMap.put(cell.getId(), cell); // Map of cell id to cell, to create edges
            cells.add(cell);
        }

        JSONArray edgesJson = json.getJSONArray(EDGES_KEY);
        for (int i = 0; i < edgesJson.length(); i++) {
            Edge<C, E> edge = createEdge(null);
            // Edge ends are resolved through idCellMap, so all cells must be read before any edge.
            edge.update(edgesJson.getJSONObject(i), edgeDataConverter, idCellMap);
            edges.add(edge);
        }

        // optJSONArray gives null when the key is absent.
        JSONArray patternsJson = json.optJSONArray(PATTERNS_KEY); // Patterns is optional
        if (patternsJson != null) { // import patterns
            for (int i = 0; i < patternsJson.length(); i++) {
                PatternCell<C, E> pattern = new PatternCell<>(dataManager);
                // Sub cells are looked up by id, so this also needs every cell loaded first.
                pattern.update(patternsJson.getJSONObject(i), cellDataConverter, idCellMap);
                patterns.add(pattern);
            }
        }

        // Backward compatibility: files older than version 2 store relative coordinates, scale cells and edge points
        // to the reference size.
        int version = json.optInt(VERSION_KEY, 1);
        // A missing version key counts as version 1. Coordinates are scaled by REFERENCE_SIZE. For
        // example, a cell stored at (0.25, 0.5) becomes (250, 500).
        if (version < 2) {
            for (Cell<C, E> cell : cells) {
                cell.setXY(cell.getX() * REFERENCE_SIZE, cell.getY() * REFERENCE_SIZE);
            }
            for (Edge<C, E> edge : edges) {
                // The points are scaled in place and then handed back to the edge through its
                // setter.
                List<PointXY> extraPoints = edge.getExtraPoints();
                if (extraPoints != null) {
                    for (PointXY p : extraPoints) {
                        p.set(p.getX() * REFERENCE_SIZE, p.getY() * REFERENCE_SIZE);
                    }
                    edge.setExtraPoints(extraPoints);
                }
            }
        }

        // Runs after scaling, so views only ever see converted coordinates. The old elements are
        // reported as removed and the new ones as added.
        onStructureChanged(oldEdges, oldCells, oldPatterns, edges, cells, patterns);
    }

    /**
     * Save this model as json.
     *
     * @param cellDataConverter Converts cell data to json.
     * @param edgeDataConverter Converts edge data to json.
     * @return A json version of this graph.
     */
    public JSONObject toJson(JsonConvertible.FunctionToJson<C> cellDataConverter,
                             JsonConvertible.FunctionToJson<E> edgeDataConverter) throws JSONException {
        return toJson(cellDataConverter, edgeDataConverter, cells, edges, patterns);
    }

    /**
     * Save this model as json.
     *
     * @param cellDataConverter Converts cell data to json.
     * @param edgeDataConverter Converts edge data to json.
     * @param cellsToExport     The cells to export.
     * @param edgesToExport     The edges to export.
     * @param patternsToExport  The patterns to export.
     * @return A json version of this graph.
     */
    private JSONObject toJson(JsonConvertible.FunctionToJson<C> cellDataConverter,
                              JsonConvertible.FunctionToJson<E> edgeDataConverter,
                              Collection<Cell<C, E>> cellsToExport,
                              Collection<Edge<C, E>> edgesToExport,
                              Collection<PatternCell<C, E>> patternsToExport) {
        JSONObject json = new JSONObject();

        // Side effect: ids of the exported cells are overwritten with 0, 1, 2, ... These must be
        // set before edges and patterns are serialised, because they write these ids as
        // references.
        int id = 0;
        for (Cell<C, E> cell : cellsToExport) { // Sequential ids, referenced by the exported edges and patterns
            cell.setId(id);
            id++;
        }

        json.put(VERSION_KEY, CURRENT_VERSION);
        json.put(CELLS_KEY, JsonConvertible.toJsonArray(cellsToExport, cell -> cell.toJson(cellDataConverter)));
        json.put(EDGES_KEY, JsonConvertible.toJsonArray(edgesToExport, edge -> edge.toJson(edgeDataConverter)));
        json.put(PATTERNS_KEY, JsonConvertible.toJsonArray(patternsToExport, pattern -> pattern.toJson(null)));
        return json;
    }

    /**
     * Saves the data specific to a pattern as json object.
     *
     * @param pattern           Pattern to save.
     * @param cellDataConverter Converts cell data to json.
     * @param edgeDataConverter Converts edge data to json.
     * @return A json object containing the data specific to the pattern.
     * @throws JSONException If the pattern is invalid.
     */
    public JSONObject patternToJson(PatternCell<C, E> pattern,
                                    JsonConvertible.FunctionToJson<C> cellDataConverter,
                                    JsonConvertible.FunctionToJson<E> edgeDataConverter) throws JSONException {
        // getSubPatterns includes the pattern itself. Only edges whose two ends are inside the
        // pattern are exported. The sub cells are renumbered from 0 by toJson.
        return toJson(cellDataConverter, edgeDataConverter, pattern.getSubCells(), pattern.getInternalEdges(), pattern.getSubPatterns());
    }

    /**
     * Creates a cell without adding it to the model or to the view.
     *
     * @param c The cell data.
     * @return The created cell.
     */
    public Cell<C, E> createCell(C c) {
        Cell<C, E> cell = new Cell<>(dataManager);
        cell.setData(c);
        return cell;
    }

    /**
     * Creates a cell without adding it to the model or to the view. To call when overriding {@link #createCell}
     *
     * @return The created cell.
     */
    public Cell<C, E> createCell() {
        return new Cell<>(dataManager);
    }

    /**
     * Creates an edge between two cells. update its display version accordingly.
     *
     * @param e The edge data.
     * @return The created edge.
     */
    protected Edge<C, E> createEdge(E e) {
        // Overridable factory used by importGraph and addEdge.
        Edge<C, E> edge = new Edge<>(dataManager);
        edge.setData(e);
        return edge;
    }

    /**
     * Creates a cell and add it to the model and to the view.
     *
     * @param c The cell data.
     * @return The created cell.
     */
    public Cell<C, E> addCell(C c) {
        Cell<C, E> cell = createCell(c);
        return addCell(cell);
    }

    /**
     * Add a cell.
     *
     * @param cell the cell to add
     * @return the added cell
     */
    public Cell<C, E> addCell(Cell<C, E> cell) {
        // The cell is added before views are notified, so views see it in getCells.
        cells.add(cell);

        onStructureChanged(null, null, null, null, Collections.singletonList(cell), null);
        return cell;
    }

    /**
     * To be called by the main controller when a cell is removed from the view but remain in the logical model. This
     * will remove this cell from the logical model of the graph.
     *
     * @param cell The cell to remove.
     */
    public void removeCell(Cell<C, E> cell) {
        if (cell == null) {
            throw new IllegalArgumentException("Cannot remove a null cell");
        }
        cells.remove(cell);

        // Edges touching the removed cell go with it, so no edge is left pointing at a cell
        // outside the model.
        Iterator<Edge<C, E>> edgeIte = edges.iterator();
        List<Edge<C, E>> removedEdges = new ArrayList<>();
        while (edgeIte.hasNext()) { // remove linked edges
            Edge<C, E> edge = edgeIte.next();
            if (cell.equals(edge.getCell1()) || cell.equals(edge.getCell2())) {
                edgeIte.remove();
                removedEdges.add(edge);
            }
        }

        // The cell and its edges are reported together, then cleared after the views have seen
        // them.
        onStructureChanged(removedEdges, Collections.singletonList(cell), null, null, null, null);
    }

    /**
     * Creates an edge between two cells and add it to the model and to the view.
     *
     * @param e The edge data.
     * @return The created edge.
     */
    public Edge<C, E> addEdge(E e) {
        Edge<C, E> edge = createEdge(e);

        return addEdge(edge);
    }

    /**
     * Add an edge.
     *
     * @param edge the edge to add
     * @return the added edge
     */
    public Edge<C, E> addEdge(Edge<C, E> edge) {
        edges.add(edge);
        onStructureChanged(null, null, null, Collections.singletonList(edge), null, null);

        return edge;
    }

    /**
     * To be called by the main controller when an edge is removed from the view but remain in the logical model. This
     * will remove this edge from the logical model of the graph.
     *
     * @param edge The edge removed.
     */
    public void removeEdge(Edge<C, E> edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Cannot remove a null edge");
        }
        edges.remove(edge);

        onStructureChanged(Collections.singletonList(edge), null, null, null, null, null);
    }

    /**
     * Remove all cells, edges, patterns.
     */
    public void clear() {
        // Copies are needed because the model lists are cleared in place below, while views must
        // still receive the removed elements.
        List<Edge<C, E>> removedEdges = new ArrayList<>(edges);
        List<Cell<C, E>> removedCells = new ArrayList<>(cells);
        List<PatternCell<C, E>> removedPatterns = new ArrayList<>(patterns);
        cells.clear();
        edges.clear();
        patterns.clear();
        onStructureChanged(removedEdges, removedCells, removedPatterns, null, null, null);
    }

    /**
     * Self explanatory.
     *
     * @param view View to add.
     */
    public void addView(GraphViewI<C, E> view) {
        views.add(view);
        // A new view gets the whole current content as added, so it starts in step with the model.
        // The live model lists are passed.
        view.onModelStructureChanged(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), edges, cells, patterns);
    }

    /**
     * Self explanatory.
     *
     * @param view View to remove.
     */
    public void removeView(GraphViewI<C, E> view) {
        views.remove(view);
    }

    /**
     * To be called when the structure of the model changes.
     *
     * @param removedEdges    Edges removed from the model.
     * @param removedCells    Cells removed from the model.
     * @param removedPatterns Patterns removed from the model.
     * @param addedEdges      Edges added to the model.
     * @param addedCells      Cells added to the model.
     * @param addedPatterns   Patterns to the model.
     */
    private void onStructureChanged(Collection<Edge<C, E>> removedEdges, Collection<Cell<C, E>> removedCells,
                                    Collection<PatternCell<C, E>> removedPatterns, Collection<Edge<C, E>> addedEdges,
                                    Collection<Cell<C, E>> addedCells, Collection<PatternCell<C, E>> addedPatterns) {
        // Nulls become empty lists, so views never receive null.
        if (removedEdges == null) {
            removedEdges = Collections.emptyList();
        }
        if (removedCells == null) {
            removedCells = Collections.emptyList();
        }
        if (removedPatterns == null) {
            removedPatterns = Collections.emptyList();
        }
        if (addedEdges == null) {
            addedEdges = Collections.emptyList();
        }
        if (addedCells == null) {
            addedCells = Collections.emptyList();
        }
        if (addedPatterns == null) {
            addedPatterns = Collections.emptyList();
        }
        // Views are notified before the removed elements are cleared, so they can still read their
        // state.
        for (GraphViewI<C, E> view : views) {
            view.onModelStructureChanged(removedEdges, removedCells, removedPatterns, addedEdges, addedCells, addedPatterns);
        }
        for (Edge<C, E> edge : removedEdges) {
            edge.clear();
        }
        for (Cell<C, E> cell : removedCells) {
            cell.clear();
        }
        for (PatternCell<C, E> pattern : removedPatterns) {
            pattern.clear();
        }
    }

    /**
     * Self explanatory.
     *
     * @return All cells contained in the model.
     */
    public List<Cell<C, E>> getCells() {
        // Read-only views of the live list: they reflect later changes, and mutation attempts
        // throw UnsupportedOperationException.
        return Collections.unmodifiableList(cells);
    }

    /**
     * Self explanatory.
     *
     * @return All edges contained in the model, including edges inside patterns.
     */
    public List<Edge<C, E>> getEdges() {
        return Collections.unmodifiableList(edges);
    }

    @Override
    public GraphModel<C, E> clone() {
        GraphModel<C, E> model = new GraphModel<>(dataManager);
        // Maps each original cell to its copy, so cloned edges attach to the new cells.
        Map<Cell<C, E>, Cell<C, E>> newCellMap = new HashMap<>();
        for (Cell<C, E> cell : cells) {
            Cell<C, E> newCell = new Cell<>(dataManager, cell);
            newCellMap.put(cell, newCell);
            model.cells.add(newCell);
        }
        for (Edge<C, E> edge : edges) {
            model.edges.add(edge.clone(newCellMap));
        }
        return model;
    }

    /**
     * Self explanatory.
     *
     * @return The render manager for this model.
     */
    public CellDataManager<C, E> getDataManager() {
        return dataManager;
    }

    /**
     * Check errors for all the cells.
     */
    public void validateGraph() {
        dataManager.validateGraph(this);
    }

    /**
     * Add an existing pattern cell to this model.
     *
     * @param patternCell The pattern cell to add.
     * @return The pattern cell in input.
     */
    public PatternCell<C, E> addPattern(PatternCell<C, E> patternCell) {
        // Views receive the pattern as added.
        patterns.add(patternCell);
        onStructureChanged(null, null, null, null, null, Collections.singletonList(patternCell));
        return patternCell;
    }

    /**
     * Create a Pattern containing the input cells.
     *
     * @param internalCells The cells to add in the pattern.
     * @param patternId     The id of the pattern.
     * @return The created pattern.
     */
    public PatternCell<C, E> createPattern(Collection<CellBase<C, E>> internalCells, int patternId) {
        // The pattern is not added to the model here; use addPattern. An empty collection gives
        // NaN coordinates. Example: cells at (0, 0) and (100, 50) put the pattern at (50, 25).
        double x = 0;
        double y = 0;
        PatternCell<C, E> patternCell = new PatternCell<>(dataManager, internalCells);
        patternCell.setId(patternId);
        for (CellBase<C, E> cell : internalCells) {
            // Each cell is linked back to the new pattern.
            cell.setPattern(patternCell);
            x += cell.getX(); // Pattern position is the average of its cell positions
            y += cell.getY();
        }
        x /= internalCells.size();
        y /= internalCells.size();
        patternCell.setX(x);
        patternCell.setY(y);
        return patternCell;
    }
}

package com.galrolia.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Functions that operates on a graph.
 */
public class GraphModelUtils {

    /**
     * To avoid instantiation.
     */
    private GraphModelUtils() {
    }

    /**
     * Returns a map associating any cell to the number of edges to pass through to reach it. The root has 0 as
     * distance. Only cell that can be accesses from the root, either by a directed or undirected edge are returned.
     *
     * @param root The root of this exploration.
     * @param <T>  Data on cells.
     * @param <U>  Data on edges.
     * @return A map associating any cell to the number of edges to pass through to reach it.
     */
    public static <T, U> Map<Cell<T,U>, Integer> getCellAccessibilityMap(Cell<T, U> root) {
        Map<Cell<T,U>, Integer> res = new HashMap<>();
        getCellAccessibilityMap(root, res, 0);
        return res;
    }

    /**
     * Self-called method to obtain the same result as {@link #getCellAccessibilityMap(Cell)} while recursing over the
     * graph. When calling this method directly, the two last parameters have to be initialized.
     *
     * @param root            The root of this exploration. If null, nothing will happen.
     * @param resMap          The map to fill.
     * @param currentDistance The distance of the root.
     * @param <T>             Data on cells.
     * @param <U>             Data on edges.
     */
    private static <T, U> void getCellAccessibilityMap(Cell<T, U> root, Map<Cell<T,U>, Integer> resMap, int currentDistance) {
        // Depth-first: a cell reached again by a shorter path is explored again from there, so each
        // keeps its shortest distance. A null root leaves the map unchanged.
        if (root != null) {
            resMap.put(root, currentDistance);
            for (Edge<T, U> edge : root.getEdges()) {
                Cell<T, U> otherCell = edge.getOtherCell(root);
                // Edge direction is respected: only edges usable from the current cell are
                // followed.
                if (edge.isFromThisCellAvailable(root)) { // edge usable from this cell
                    // Cells already mapped at this distance or less are skipped, which also stops cycles.
                    if (!resMap.containsKey(otherCell) || resMap.get(otherCell) > currentDistance + 1) { // unexplored or farther, explore it.
                        getCellAccessibilityMap(otherCell, resMap, currentDistance + 1);
                    }
                }
            }
        }
    }
}

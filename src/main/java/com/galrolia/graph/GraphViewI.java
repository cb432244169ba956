package com.galrolia.graph;

import java.util.Collection;

/**
 * A view of the graph. Can represent a cell, an edge, a group of cells or even the whole graph.
 *
 * @param <C> The type of cell data.
 * @param <E> The type of edge data.
 */
public interface GraphViewI<C, E> {

    /**
     * To be called when a view is first initiated and when a cell or an edge is removed from the logical model.
     *
     * @param removedEdges    Edges removed from the model.
     * @param removedCells    Cells removed from the model.
     * @param removedPatterns Patterns removed from the model.
     * @param addedEdges      Edges added to the model.
     * @param addedCells      Cells added to the model.
     * @param addedPatterns   Patterns added to the model.
     */
    void onModelStructureChanged(Collection<Edge<C, E>> removedEdges, Collection<Cell<C, E>> removedCells,
                                 Collection<PatternCell<C, E>> removedPatterns, Collection<Edge<C, E>> addedEdges,
                                 Collection<Cell<C, E>> addedCells, Collection<PatternCell<C, E>> addedPatterns);

    /**
     * Self explanatory.
     *
     * @return The graph model associated to this view.
     */
    GraphModel<C, E> getGraphModel();
}

package com.galrolia.graph;

import com.galrolia.utils.lang.Pair;

import java.util.Collection;

/**
 * A specific {@link GraphElemParamEditorView} to edit the data associated to a {@link GraphElem}.
 *
 * @param <T>   Type of the data on Graph Elem.
 */
public interface MultiGraphElemParamEditorView<T> extends GraphElemParamEditorView<T>, MultiGraphElemViewI<T> {

    /**
     * Self explanatory.
     *
     * @return the local data registered in this view. They are not yet confirmed.
     */
    Collection<Pair<GraphElem<T>, T>> getLocalData();

    @Override
    default void confirmLocalData() {
        // Each pending value is written to its own elem before the shared confirmation runs.
        for (Pair<GraphElem<T>, T> pair : getLocalData()) {
            pair.getFirst().setData(pair.getSecond());
        }
        GraphElemParamEditorView.super.confirmLocalData();
    }

    @Override
    default void addGraphElem(GraphElem<T> elem) {
        // Register first, so the refreshed local data covers the new set of elems.
        MultiGraphElemViewI.super.addGraphElem(elem);
        refreshLocalData();
    }

    @Override
    default void removeGraphElem(GraphElem<T> elem) {
        MultiGraphElemViewI.super.removeGraphElem(elem);
        refreshLocalData();
    }
}

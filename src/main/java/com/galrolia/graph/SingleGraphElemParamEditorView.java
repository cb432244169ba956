package com.galrolia.graph;

/**
 * A specific {@link GraphElemParamEditorView} to edit the data associated to a {@link GraphElem}.
 *
 * @param <T>   Type of the data on Graph Elem.
 */
public interface SingleGraphElemParamEditorView<T> extends GraphElemParamEditorView<T>, SingleGraphElemViewI<T> {

    /**
     * Self explanatory.
     *
     * @return the local data registered in this view. They are not yet confirmed.
     */
    T getLocalData();

    @Override
    default void confirmLocalData() {
        // The pending value is written to the elem before the shared confirmation runs.
        getGraphElem().setData(getLocalData());
        GraphElemParamEditorView.super.confirmLocalData();
    }
}

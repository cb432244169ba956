package com.galrolia.graph;

import com.galrolia.graph.javafx.impl.GraphElemParamEditorViewImpl;

/**
 * An implementation of a {@link SingleGraphElemParamEditorView}
 */
public abstract class SingleGraphElemParamEditorViewImpl<T> extends GraphElemParamEditorViewImpl<T> implements SingleGraphElemParamEditorView<T> {

    /**
     * The GraphElem associated to this node.
     */
    private final GraphElem<T> graphElem;

    /**
     * Constructor.
     *
     * @param graphElem The {@link GraphElem} associated to this node.
     */
    protected SingleGraphElemParamEditorViewImpl(GraphElem<T> graphElem) {
        // Fixed for the lifetime of this view; the defaults in SingleGraphElemViewI handle a null
        // elem.
        this.graphElem = graphElem;
        // Registered so that changes made elsewhere reach onDataChanged; clear() unregisters it.
        if (graphElem != null) {
            graphElem.addView(this);
        }
    }

    @Override
    public GraphElem<T> getGraphElem() {
        return graphElem;
    }
}

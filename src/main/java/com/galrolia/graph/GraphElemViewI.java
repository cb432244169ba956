/*
 * Callbacks a GraphElem sends to its registered views; each defaults to doing nothing, so
 * implementers override only the events they need.
 */
package com.galrolia.graph;

import com.galrolia.utils.fx.widgets.INodeContainer;

public interface GraphElemViewI <T> extends INodeContainer {

    default void onDataChanged(GraphElem<T> graphElem) {
    }

    default void onLayoutChanged() {
    }

    default void onErrorStatusChange() {
    }

    default void startParamEdition() {
    }

    default void clear() {
    }
}

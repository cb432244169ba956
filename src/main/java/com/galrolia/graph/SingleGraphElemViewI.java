package com.galrolia.graph;

import javafx.css.PseudoClass;
import javafx.scene.Node;

/**
 * Describes a view that can be associated to only one data elem.
 *
 * @param <T>  Type of the elem data associated to this view.
 */
public interface SingleGraphElemViewI<T> extends GraphElemViewI<T> {

    /**
     * Self explanatory.
     *
     * @return the {@link GraphElem} associated to this view.
     */
    GraphElem<T> getGraphElem();

    @Override
    default void onErrorStatusChange() {
        Node node = getNode();
        GraphElem<T> graphElem = getGraphElem();
        // Nothing is done until both the node and the elem exist.
        if (node != null && graphElem != null) {
            // Each error name is a CSS pseudo class, switched on or off so a stylesheet can style
            // each error separately.
            for (CellError error : CellError.values()) {
                node.pseudoClassStateChanged(PseudoClass.getPseudoClass(error.toString()), graphElem.containsError(error));
            }
            // "cellError" is set whenever the elem has at least one error.
            node.pseudoClassStateChanged(PseudoClass.getPseudoClass("cellError"), !graphElem.getErrors().isEmpty());
        }
    }

    @Override
    default void clear() {
        GraphElem<T> graphElem = getGraphElem();
        if (graphElem != null) {
            graphElem.removeView(this);
        }
    }
}

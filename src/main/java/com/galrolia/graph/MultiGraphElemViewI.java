package com.galrolia.graph;

import java.util.Collection;

/**
 * Describes a view that can be associated to several data elem.
 *
 * @param <T>  Type of the elem data associated to this view.
 */
public interface MultiGraphElemViewI<T> extends GraphElemViewI<T> {

    /**
     * Self explanatory.
     *
     * @return the {@link GraphElem} associated to this view.
     */
    Collection<GraphElem<T>> getGraphElems();

    /**
     * Register a new graph elem to this view. From now on, the view will be notified when the data of the elem changes.
     * In this method, the view is not forced to refresh its content.
     *
     * @param elem  The added elem.
     */
    default void addGraphElem(GraphElem<T> elem) {
        // The elem keeps a reference to this view and notifies it when its data changes.
        elem.addView(this);
    }

    /**
     * Remove an elem from this view. When this elem is updated, this view will not be notified.
     *
     * @param elem  The removed elem.
     */
    default void removeGraphElem(GraphElem<T> elem) {
        elem.removeView(this);
    }

    /**
     * To be called by the {@link GraphElem} when they want to remove themselves from the GUI.
     */
    @Override
    default void clear() {
        // A null collection is tolerated. Only the elems' links to this view are dropped; the
        // collection itself is left as is.
        Collection<GraphElem<T>> graphElems = getGraphElems();
        if (graphElems != null) {
            for (GraphElem<T> graphElem : graphElems) {
                graphElem.removeView(this);
            }
        }
    }
}

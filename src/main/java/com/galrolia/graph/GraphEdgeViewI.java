/*
 * Edge view whose generic graph element is the edge returned by getEdge.
 */
package com.galrolia.graph;

public interface GraphEdgeViewI<C, E> extends SingleGraphElemViewI<E> {

    @Override
    default GraphElem<E> getGraphElem() {
        return this.getEdge();
    }

    Edge<C, E> getEdge();

}

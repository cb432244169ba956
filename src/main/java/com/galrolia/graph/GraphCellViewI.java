/*
 * Cell view whose generic graph element is the cell returned by getCell.
 */
package com.galrolia.graph;

public interface GraphCellViewI<C, E> extends SingleGraphElemViewI<C> {

    @Override
    default GraphElem<C> getGraphElem() {
        return this.getCell();
    }

    CellBase<C, E> getCell();

}

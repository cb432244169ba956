package com.galrolia.graph;

/**
 * Interface describing the data that will be filled when editing parameters.
 */
public interface ParamEditionFields {

    /**
     * Call when the editor is no longer in edition.
     */
    default void clear() {
        // nothing by default
    }
}

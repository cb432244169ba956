package com.galrolia.graph.javafx.impl;

/**
 * Marker interface that declares no methods.
 */
public interface GraphPlugin {

}

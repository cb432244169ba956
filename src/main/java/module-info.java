/**
 * Graph module exposing the core graph package and its JavaFX implementation.
 */
module com.galrolia.graph {
	requires transitive javafx.controls;
	requires transitive com.galrolia.utils;
	requires transitive com.galrolia.utils.fx;
	
	exports com.galrolia.graph;
	exports com.galrolia.graph.javafx.impl;
}

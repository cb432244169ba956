/*
 * Resolves graph.css from the class path once, at class initialization, into an external-form URL
 * string.
 */
package com.galrolia.graph.javafx.impl;

public class GraphCSS {
	
	private static final String GRAPH_CSS_FILE = "graph.css";

	private GraphCSS() {
	}

	public static final String GRAPH_CSS = GraphCSS.class.getClassLoader().getResource(GRAPH_CSS_FILE).toExternalForm();

}

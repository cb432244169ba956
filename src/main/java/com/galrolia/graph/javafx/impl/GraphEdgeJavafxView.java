/*
 * Extends the generic edge view with nodes for its extra points and an edge color setter.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.GraphEdgeViewI;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;

public interface GraphEdgeJavafxView<C, E> extends GraphEdgeViewI<C, E> {

	public List<Node> getExtraPointNodes();

	public void setEdgeColor(Color color);

}

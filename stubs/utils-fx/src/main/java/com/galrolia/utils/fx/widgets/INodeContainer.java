// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.widgets;

import javafx.scene.Node;

/**
 * Anything that is shown through one JavaFX node.
 */
public interface INodeContainer {

	Node getNode();
}

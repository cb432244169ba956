// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.pane;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * A pane, placed anywhere by the caller, that shows one parameter view at a time.
 */
public class ExternalParameterViewContainer extends StackPane {

	public void setContent(Node content) {
		getChildren().setAll(content);
	}

	public void resetContent() {
		getChildren().clear();
	}
}

// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.pane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * A row holding a Confirm and a Cancel button.
 */
public class ConfirmCancelBtnPane extends HBox {
	private final Button confirmBtn = new Button("Confirm");
	private final Button cancelBtn = new Button("Cancel");

	public ConfirmCancelBtnPane() {
		setSpacing(5);
		getStyleClass().add("confirmCancelPane");
		getChildren().addAll(confirmBtn, cancelBtn);
	}

	public void setConfirmAction(EventHandler<ActionEvent> action) {
		confirmBtn.setOnAction(action);
	}

	public void setCancelAction(EventHandler<ActionEvent> action) {
		cancelBtn.setOnAction(action);
	}
}

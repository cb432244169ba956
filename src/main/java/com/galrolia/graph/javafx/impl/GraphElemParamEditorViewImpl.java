/*
 * A VBox base for parameter editors that stacks a growing content pane above a Confirm/Cancel
 * button row. Subclasses show their editor with setRoot, or with displayInParameterView, which
 * sends the node to the ExternalParameterViewContainer when one was given and to the local pane
 * otherwise. The buttons call confirmLocalData and cancelLocalData, while the confirmation and
 * cancellation callbacks are only stored and returned here.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.GraphElemParamEditorView;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public abstract class GraphElemParamEditorViewImpl<T> extends VBox implements GraphElemParamEditorView<T> {
	
	private Runnable onConfirmation;
	private Runnable onCancellation;

	private StackPane params = new StackPane();
	private HBox confirmCancelBox;
	
	private ExternalParameterViewContainer parameterContainer;
	
	protected GraphElemParamEditorViewImpl() {
		// A null container keeps all content in the local pane.
		this(null);
	}
	protected GraphElemParamEditorViewImpl(ExternalParameterViewContainer parameterContainer) {
		this.parameterContainer = parameterContainer;
		Button confirmBtn = new Button("Confirm");
		confirmBtn.getStyleClass().add("button-primary");
		Button cancelBtn = new Button("Cancel");
		cancelBtn.getStyleClass().add("button-secondary");
		confirmCancelBox = new HBox(confirmBtn, cancelBtn);
		confirmCancelBox.getStyleClass().add("confirmCancelPane");
		confirmBtn.setOnAction(e -> confirmLocalData());
		cancelBtn.setOnAction(e -> cancelLocalData());
		
		// The content pane takes all spare height, so the button row stays at its preferred height
		// at the bottom.
		VBox.setVgrow(params, Priority.ALWAYS);
		
		getChildren().addAll(params, confirmCancelBox);
				
		getStyleClass().add("acqCellParamEdition");
		getStyleClass().add("basicAcqCellParamEdition");
	}
	
	@Override
	public final Node getNode() {
		return this;
	}
	
	/**
	 * Turning off managed as well as visible removes the row from layout, so the content pane can
	 * take its space.
	 */
	public void setConfirmCancelVisibility(boolean visible) {
		confirmCancelBox.setVisible(visible);
		confirmCancelBox.setManaged(visible);
	}
	
	protected void setRoot(Node root) {
		// The external container is emptied first, so content placed there earlier does not linger
		// beside the new root.
		if(parameterContainer != null)
			parameterContainer.resetContent();
		// setAll replaces any previous root instead of stacking on it.
		params.getChildren().setAll(root);
	}
	
	protected void displayInParameterView(Node root) {
		if(parameterContainer != null)
			parameterContainer.setContent(root);
		else
			params.getChildren().setAll(root);
	}
	
	
	/**
	 * Does nothing by default; subclasses may override it.
	 */
	@Override
	public void onLayoutChanged() {}
		
	@Override
	public Runnable getOnConfirmation() {
		return onConfirmation;
	}
	@Override
	public Runnable getOnCancellation() {
		return onCancellation;
	}
	@Override
	public void setOnConfirmation(Runnable onConfirmation) {
		this.onConfirmation = onConfirmation;
	}
	@Override
	public void setOnCancellation(Runnable onCancellation) {
		this.onCancellation = onCancellation;
	}

}

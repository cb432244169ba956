/*
 * Builds an editor for a visual pattern, turning each input or output of each given cell into a
 * small styled text node on a graph preview and a row in a table. A check box per row shows or
 * hides the matching node. Edit buttons, double-clicks and the preview container's edition hook
 * all open one edition form. The form backs up the node's border, background and text, then
 * restyles the node live on every field change until confirm keeps the result or cancel restores
 * the backup. getPatternCellViewParameters reads the visible nodes back out as style, text and
 * positions relative to their shared top-left corner.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellBase;
import com.galrolia.graph.CellDataManager;
import com.galrolia.graph.CellError;
import com.galrolia.graph.CellInOut;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.collection.WrappedCollection;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.TableColumnSelection;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * C and E are only carried through to CellBase and the returned parameter; the preview graph
 * itself holds Data cells with a Void edge type.
 */
public class PatternCreatorView<C, E> extends VBox {
    private TextField patternNameField = new TextField();
    private Pane editionParamContainer = new VBox();
    /**
     * Check-box column whose state decides both a node's visibility in the preview and whether it
     * is exported.
     */
    private TableColumnSelection<Data> selectionCol;
    private TextField textField = new TextField();
    private ColorPicker borderColorField = new ColorPicker();
    private ColorPicker backgroundColorField = new ColorPicker();
    private SpinnerDouble radiusField = new SpinnerDouble(0d, 50d, 0d);
    private SpinnerDouble borderWidthField = new SpinnerDouble(0d, 50d, 0d);
    /**
     * Style and text of editingData captured by startNodeEdition; cancelEdition writes them back.
     */
    private Border borderBackup;
    private Background backgroundBackup;
    private String textBackup;
    /**
     * Node the edition form writes to, set by startNodeEdition before the form is shown.
     */
    private Data editingData;
    // Set while the edition fields are filled programmatically, so listeners ignore the changes
    private boolean updating;
    /**
     * Manager with empty callbacks: the preview runs no validation, and getDataErrors returns an
     * empty set for any Data.
     */
    private CellDataManager<Data, Void> manager = new CellDataManager<Data, Void>() {
        @Override
        public void validateGraph(GraphModel<Data, Void> graph) {

        }

        @Override
        public void onEdgeChanged(Cell<Data, Void> cell) {

        }

        @Override
        public void onCellChanged(Cell<Data, Void> cell) {

        }

        @Override
        public Set<Triple<CellError, CellInOutId, String>> getDataErrors(Data data) {
            return Collections.emptySet();
        }
    };
    private GraphModel<Data, Void> model = new GraphModel<>(manager);
    /**
     * Each cell view shows the Data's pane as its body with no input or output nodes;
     * createEdgeView returns null as this class only adds cells to the model.
     */
    private GraphView<Data, Void> previewContainer = new GraphView<Data, Void>(model) {
        @Override
        protected GraphCellJavafxView<Data, Void> createCellView(Cell<Data, Void> cell) {
            GraphCellContainerView<Data, Void> graphCellContainerView = new GraphCellContainerView<Data, Void>(this,
                    cell) {
                @Override
                public void startParamEdition() {
                    // Routes the container's parameter edition to the same form used by the table
                    // and double-click.
                    startNodeEdition(this.getCell().getData());
                }
            };
            graphCellContainerView.setDataView(new GraphCellParamView() {
                @Override
                public Node getNode() {
                    return cell.getData().pane;
                }

                @Override
                public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
                    return FXCollections.emptyObservableList();
                }

                @Override
                public ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
                    return FXCollections.emptyObservableList();
                }
            });
            return graphCellContainerView;
        }

        @Override
        protected GraphEdgeJavafxView<Data, Void> createEdgeView(Edge<Data, Void> edge) {
            return null;
        }
    };
    private TableView<Data> table = new TableView<>();
    /**
     * Order matters: the exported cell index is this list's indexOf, so the second cell exports
     * index 1.
     */
    private List<CellBase<C, E>> cells;

    public PatternCreatorView(List<CellBase<C, E>> cells) {
        this.cells = cells;
        // Min and max are both 300, which pins the preview to 300x300 px. Positions are in preview
        // pixels, as a drag stores them (zoom 1, no pan).
        previewContainer.setMinWidth(300);
        previewContainer.setMinHeight(300);
        previewContainer.setMaxWidth(300);
        previewContainer.setMaxHeight(300);

        // One node per cell and in/out pair: two cells with three in/outs each give six nodes and
        // six table rows.
        for (CellBase<C, E> cell : cells) {
            for (CellInOut inout : cell.getCellInOut()) {
                Text text = new Text(cell.getData() + " " + inout.getId().getName());
                StackPane pane = new StackPane(text);
                Data data = new Data(cell, inout.getId(), pane, text);
                // A filter runs in the capture phase, so the double-click is seen even if the Text
                // child or graph view handles the click.
                pane.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
                    if (event.getClickCount() == 2) {
                        startNodeEdition(data);
                    }
                });
                // Edition and export read fill 0 and stroke 0 and cast them to Color, so every
                // pane must start with one Color fill and one Color stroke.
                pane.setBorder(getDefaultBorder());
                pane.setBackground(getDefaultBackground());
                Cell<Data, Void> previewCell = model.addCell(data);
                // Centres are spread at random over the preview, 50 px inside its border.
                previewCell.setXY(50 + 200 * Math.random(), 50 + 200 * Math.random());
            }
        }

        // Rows are the model cells mapped through GraphElem::getData, so table order follows the
        // model's cell order.
        table.getItems().addAll(new WrappedCollection<>(model.getCells(), GraphElem::getData));
        selectionCol = new TableColumnSelection<>();
        // The listener is added before everything is selected, so the initial selection goes
        // through the same visibility update.
        selectionCol.addSelectionListener((elem, selected) -> updateSubNodeVisibility());
        selectionCol.setAllSelected(true);
        table.getColumns().add(selectionCol);

        TableColumn<Data, Text> nameColumn = new TableColumn<>();
        nameColumn.setCellValueFactory(features -> {
            Data value = features.getValue();
            Text text = new Text(value.cell.getData() + " " + value.inOut.getName());
            // Greys out the name while its row is unchecked; the cast relies on getCellContent
            // returning the row's CheckBox.
            text.disableProperty().bind(((CheckBox) selectionCol.getCellContent(value)).selectedProperty().not());
            return new SimpleObjectProperty<>(text);
        });
        table.getColumns().add(nameColumn);

        TableColumn<Data, Button> editColumn = new TableColumn<>();
        // A new button is made per value request; its action edits that row's Data.
        editColumn.setCellValueFactory(features -> {
            Button editBtn = new Button("Edit");
            editBtn.setOnAction(action -> startNodeEdition(features.getValue()));
            return new SimpleObjectProperty<>(editBtn);
        });
        table.getColumns().add(editColumn);
        HBox.setHgrow(table, Priority.ALWAYS);

        // Hidden and unmanaged so the form takes no layout space until an edition starts.
        editionParamContainer.setVisible(false);
        editionParamContainer.setManaged(false);
        // One shared listener: a change in any of the five fields rebuilds the node's whole border
        // and background from all fields.
        InvalidationListener listener = obs -> updateEditingNode();
        textField.textProperty().addListener(listener);
        borderColorField.valueProperty().addListener(listener);
        radiusField.valueProperty().addListener(listener);
        borderWidthField.valueProperty().addListener(listener);
        backgroundColorField.valueProperty().addListener(listener);
        GridPane editionParamGrid = new GridPane();
        int rowIdx = 0;
        editionParamGrid.add(new Text("Text"), 0, rowIdx);
        editionParamGrid.add(textField, 1, rowIdx);
        rowIdx++;
        editionParamGrid.add(new Text("Background Color"), 0, rowIdx);
        editionParamGrid.add(backgroundColorField, 1, rowIdx);
        rowIdx++;
        editionParamGrid.add(new Text("Radius"), 0, rowIdx);
        editionParamGrid.add(radiusField, 1, rowIdx);
        rowIdx++;
        editionParamGrid.add(new Text("Border Width"), 0, rowIdx);
        editionParamGrid.add(borderWidthField, 1, rowIdx);
        rowIdx++;
        editionParamGrid.add(new Text("Border Color"), 0, rowIdx);
        editionParamGrid.add(borderColorField, 1, rowIdx);

        ConfirmCancelBtnPane confirmCancelBtnPane = new ConfirmCancelBtnPane();
        confirmCancelBtnPane.setConfirmAction(e -> confirmEdition());
        confirmCancelBtnPane.setCancelAction(e -> cancelEdition());
        editionParamContainer.getChildren().addAll(new Text("Edition"), editionParamGrid, confirmCancelBtnPane);

        this.getChildren().addAll(new HBox(new Text("Pattern Name"), patternNameField),
                new HBox(previewContainer, table, editionParamContainer));
    }

    /**
     * Visibility and layout both follow the check box; export skips nodes whose pane is not
     * visible.
     */
    private void updateSubNodeVisibility() {
        for (Data data : table.getItems()) {
            data.pane.setVisible(selectionCol.isSelected(data));
            data.pane.setManaged(selectionCol.isSelected(data));
        }
    }

    /**
     * The radius feeds both the border's and the fill's corners so they match, e.g. radius 10 with
     * width 3 gives a 3 px stroke and fill both rounded at 10; the fill uses no insets, so it
     * covers the whole pane.
     */
    private void updateEditingNode() {
        if (!updating) {
            editingData.text.setText(textField.getText());
            editingData.pane.setBorder(new Border(
                    new BorderStroke(borderColorField.getValue(), BorderStrokeStyle.SOLID,
                            new CornerRadii(radiusField.getValue()), new BorderWidths(borderWidthField.getValue()))));
            editingData.pane.setBackground(
                    new Background(new BackgroundFill(backgroundColorField.getValue(),
                            new CornerRadii(radiusField.getValue()), Insets.EMPTY)));
        }
    }

    /**
     * Restores the objects saved at edition start, undoing every live change made since.
     */
    private void cancelEdition() {
        editionParamContainer.setVisible(false);
        editionParamContainer.setManaged(false);
        editingData.pane.setBackground(backgroundBackup);
        editingData.pane.setBorder(borderBackup);
        editingData.text.setText(textBackup);
    }

    /**
     * Only hides the form: changes were already applied live, and the backups stay until the next
     * edition overwrites them.
     */
    private void confirmEdition() {
        editionParamContainer.setVisible(false);
        editionParamContainer.setManaged(false);
    }

    /**
     * Backups and editingData are set before the fields are loaded; radius comes from the fill's
     * top-left vertical radius and width from the stroke's top, so values set elsewhere with
     * uneven sides load only those.
     */
    private void startNodeEdition(Data data) {
        editionParamContainer.setVisible(true);
        editionParamContainer.setManaged(true);
        borderBackup = data.pane.getBorder();
        backgroundBackup = data.pane.getBackground();
        textBackup = data.text.getText();
        editingData = data;

        updating = true;
        textField.setText(data.text.getText());
        borderColorField.setValue((Color) borderBackup.getStrokes().get(0).getTopStroke());
        backgroundColorField.setValue((Color) backgroundBackup.getFills().get(0).getFill());
        radiusField.setValue(backgroundBackup.getFills().get(0).getRadii().getTopLeftVerticalRadius());
        borderWidthField.setValue(borderBackup.getStrokes().get(0).getWidths().getTop());
        updating = false;
    }

    /**
     * Exports only visible nodes, each with RGB style, width, radius, text and a top-left position
     * relative to the group.
     */
    public PatternCellViewParameter<C, E> getPatternCellViewParameters() {
        List<PatternCellViewParameterElem> paramElems = new ArrayList<>();
        // Top-left corner of the visible nodes, used to make positions relative to it
        double xMin = Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE;
        // With no visible node, xMin stays at Double.MAX_VALUE and the second loop adds nothing,
        // giving an empty element list.
        for (Cell<Data, Void> cell : model.getCells()) {
            Data data = cell.getData();
            if (data.pane.isVisible()) {
                // The cell position is the node's centre in preview pixels. For example, x 150
                // with a 40 px wide pane gives a left edge of 150 - 20 = 130.
                xMin = Math.min(xMin, cell.getX() - data.pane.getWidth() / 2);
                yMin = Math.min(yMin, cell.getY() - data.pane.getHeight() / 2);
            }
        }

        for (Cell<Data, Void> cell : model.getCells()) {
            Data data = cell.getData();
            if (data.pane.isVisible()) {
                Background background = data.pane.getBackground();
                BackgroundFill backgroundFill = background.getFills().get(0);
                Color backgroundColor = (Color) backgroundFill.getFill();
                Border border = data.pane.getBorder();
                BorderStroke borderStroke = border.getStrokes().get(0);
                Color borderColor = (Color) borderStroke.getTopStroke();
                // The element keeps the source cell's index in the constructor's list and the
                // in/out id.
                PatternCellViewParameterElem param = new PatternCellViewParameterElem(cells.indexOf(data.cell), data.inOut);
                // Channels are passed as Color gives them, from 0 to 1; opacity is not exported.
                param.setBackgroundColor(backgroundColor.getRed(), backgroundColor.getGreen(),
                        backgroundColor.getBlue());
                param.setBorderColor(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue());
                param.setBorderWidth(borderStroke.getWidths().getTop());
                param.setRadius(backgroundFill.getRadii().getTopLeftVerticalRadius());
                param.setText(data.text.getText());
                // Left edge minus xMin: with xMin 130, a 40 px node at x 150 exports 0 and a 60 px
                // node at x 200 exports 170 - 130 = 40.
                param.setXY(cell.getX() - xMin - data.pane.getWidth() / 2,
                        cell.getY() - yMin - data.pane.getHeight() / 2);
                paramElems.add(param);
            }
        }

        return new PatternCellViewParameter<>(patternNameField.getText(), paramElems);
    }

    /**
     * Default fill: one solid colour with square corners, the shape the edition form expects to
     * read.
     */
    private static Background getDefaultBackground() {
        return new Background(new BackgroundFill(Color.BLUEVIOLET, CornerRadii.EMPTY, Insets.EMPTY));
    }

    /**
     * Default border: one 2 px solid stroke with square corners.
     */
    private static Border getDefaultBorder() {
        return new Border(
                new BorderStroke(Color.CORAL, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(2)));
    }

    /**
     * Links a preview node to its source cell and in/out id; pane and text are the nodes that
     * edition restyles and export reads.
     */
    private class Data {
        final CellBase<C, E> cell;
        final CellInOutId inOut;
        final Pane pane;
        final Text text;

        public Data(CellBase<C, E> cell, CellInOutId inOut, Pane pane, Text text) {
            this.cell = cell;
            this.inOut = inOut;
            this.pane = pane;
            this.text = text;
        }
    }
}

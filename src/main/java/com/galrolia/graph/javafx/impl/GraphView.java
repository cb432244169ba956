package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellBase;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.GraphViewI;
import com.galrolia.graph.PatternCell;
import com.galrolia.utils.collection.WrappedList;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.widgets.ContextMenuColorPicker;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

/**
 * Vue pour le rendu d'un graphe JavaFX utilisant des vues de cellules et d'arêtes.
 * <p>
 * Cette classe gère la création, la mise à jour et la suppression des vues associées
 * aux cellules ({@link GraphCellJavafxView}) et arêtes ({@link GraphEdgeJavafxView}) du modèle de graphe.
 * Elle fournit également des utilitaires pour le mode d’édition, le zoom, le déplacement de la vue,
 * et le calcul de l’alignement lors du drag.
 * </p>
 * <p>
 * Cette classe est abstraite et doit être étendue par une vue concrète qui fournit les
 * implémentations spécifiques de création de vues de cellules et d’arêtes.
 * </p>
 *
 * @param <C> Le type de la donnée associée aux cellules du graphe.
 * @param <E> Le type de la donnée associée aux arêtes du graphe.
 */
public abstract class GraphView<C, E> extends BorderPane implements GraphViewI<C, E> {

    /**
     * Distance in container pixels. It is used for snapping and to tell a click from a rectangle
     * selection.
     */
    private static final int ANCHOR_THRESHOLD = 10;

    /**
     * Pseudo-classe CSS utilisée pour indiquer qu'une arête est en cours de création.
     */
    public final static PseudoClass DRAWING_PSEUDO_CLASS = PseudoClass.getPseudoClass("drawing");

    public static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    public static final PseudoClass DOOMED_PSEUDO_CLASS = PseudoClass.getPseudoClass("doomed");

    /**
     * Panneau contenant tous les éléments graphiques du graphe (nœuds et arêtes).
     */
    protected Pane graphElemContainer = new Pane();

    /**
     * Map associant chaque arête du modèle à sa vue JavaFX.
     */
    protected Map<Edge<C, E>, GraphEdgeJavafxView<C, E>> edges = new HashMap<>();

    /**
     * Map associant chaque cellule du modèle à sa vue JavaFX.
     */
    protected Map<CellBase<C, E>, GraphCellJavafxView<C, E>> cells = new HashMap<>();

    /**
     * Ensemble des cellules actuellement visibles dans la vue.
     */
    protected Set<GraphCellJavafxView<C, E>> visibleCells = new HashSet<>();

    /**
     * Mode d’édition courant du graphe (création d’arêtes, déplacement de cellule, etc.).
     */
    private ObjectProperty<GraphEditMode> editMode = new SimpleObjectProperty<>(GraphEditMode.MOVE_CELL);

    /**
     * Modèle de données du graphe.
     */
    protected GraphModel<C, E> graph;

    /** Predicate de filtrage dynamique des cellules */
    private Predicate<CellBase<C, E>> cellVisibilityFilter;

    /**
     * Real-unit span that fits the smaller side of the container when the graph is empty.
     */
    public static final double REFERENCE_SIZE = 1000.0;

    // --- Viewport et interaction
    private double viewportX = 0.0;
    private double viewportY = 0.0;
    private double viewportZoom = 1.0;
    private PointXY viewportDragContext;
    private boolean fitPending = false;
    private PointXY selectionStartingPoint;

    private Rectangle selectionRectangle = new Rectangle();

    private ObservableList<GraphCellJavafxView<C, E>> selectedCells = FXCollections.observableArrayList();

    /**
     * Arête temporaire utilisée pendant l’interaction de création.
     */
    protected Edge<C, E> tmpEdge;

    /**
     * Position actuelle du pointeur de souris pendant le drag (en coordonnées locales).
     */
    private PointXY mousePoint;

    private int patternId = 0;

    protected ObservableMap<Integer, PatternCellViewParameter<C, E>> patternViewMap = FXCollections.observableHashMap();

    /**
     * Construit une vue associée à un graphe donné.
     *
     * @param graph le modèle de graphe à afficher.
     */
    protected GraphView(GraphModel<C, E> graph) {
        setGraphModel(graph);

        this.getStyleClass().add("graphView");
        this.setCenter(graphElemContainer);
        graphElemContainer.getStyleClass().add("graphElemContainer");

        // A new clip is built on each resize, because the Rectangle has a fixed size. It keeps
        // content from drawing outside the pane.
        final InvalidationListener clipListener = obs -> graphElemContainer.setClip(
                new Rectangle(graphElemContainer.getWidth(), graphElemContainer.getHeight()));

        graphElemContainer.widthProperty().addListener(clipListener);
        graphElemContainer.heightProperty().addListener(clipListener);

        this.editMode.addListener((obs, ov, nv) -> onEditModeChanged(ov, nv));
        // Called once with no old mode so the initial mode's pseudo-class is applied.
        onEditModeChanged(null, editMode.get());

        // Keeps the SELECTED pseudo-class in step with the list. Removed and added entries of one
        // change are both handled.
        selectedCells.addListener((ListChangeListener<? super GraphCellJavafxView<C, E>>) c -> {
            while (c.next()) {
                if (c.wasRemoved()) {
                    for (GraphCellJavafxView<C, E> removedCell : c.getRemoved()) {
                        removedCell.getNode().pseudoClassStateChanged(SELECTED, false);
                    }
                }
                if (c.wasAdded()) {
                    for (GraphCellJavafxView<C, E> addedCell : c.getAddedSubList()) {
                        addedCell.getNode().pseudoClassStateChanged(SELECTED, true);
                    }
                }
            }
        });

        // Gestion du déplacement de la souris pendant le drag, et sans bouton pour une polyligne
        EventHandler<MouseEvent> pointerFilter = e -> {
            // Screen coordinates are converted because the dragged event may come from a child
            // node.
            var screenToLocal = graphElemContainer.screenToLocal(e.getScreenX(), e.getScreenY());
            // A destination is considered set once cell2 is set. After that the pointer is no
            // longer tracked, because setEdgeCreatingDestination has removed the mouse point.
            if ((getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE || getEditMode() == GraphEditMode.DRAW_LINE_EDGE)
                    && tmpEdge != null && tmpEdge.getCell2() == null
            ) {
                List<PointXY> extraPoints = tmpEdge.getExtraPoints();
                double x = screenToLocal.getX();
                double y = screenToLocal.getY();
                List<Node> extraPointNodes = getEdge(tmpEdge).getExtraPointNodes();
                PointXY alignedPoint;
                // Shift, or straight-line mode, skips snapping and uses the raw pointer position.
                if (e.isShiftDown() || getEditMode() == GraphEditMode.DRAW_LINE_EDGE) {
                    alignedPoint = new PointXY(x, y);
                } else {
                    // The node at the last extra-point index is taken to be the live mouse point's
                    // node. It is excluded from its own alignment. This relies on the node list
                    // matching the extra-point list index for index.
                    final var result = alignPoint(extraPointNodes.isEmpty() ? null : extraPointNodes.get(extraPoints.size() - 1), x, y);
                    alignedPoint = result.toPointXY();
                }
                setMousePoint(alignedPoint.getX(), alignedPoint.getY());
                // Consumed so cell nodes do not also react to this drag while an edge is being
                // drawn.
                e.consume();
                return;
            }

            if (e.getEventType() == MouseEvent.MOUSE_DRAGGED && getEditMode() == GraphEditMode.SELECT_CELL && selectionRectangle != null) {
                double x1 = selectionStartingPoint.getX();
                double y1 = selectionStartingPoint.getY();
                double x2 = e.getX();
                double y2 = e.getY();

                selectionRectangle.setX(Math.min(x1, x2));
                selectionRectangle.setY(Math.min(y1, y2));
                selectionRectangle.setWidth(Math.abs(x1 - x2));
                selectionRectangle.setHeight(Math.abs(y1 - y2));

                List<GraphCellJavafxView<C, E>> selected = new ArrayList<>();
                for (var c : visibleCells) {
                    // Selection uses intersection, so a cell that is only touched by the rectangle
                    // is selected. setAll also resets the SELECTED pseudo-class through the list
                    // listener.
                    if (c.getNode().getBoundsInParent().intersects(selectionRectangle.getBoundsInParent())) {
                        selected.add(c);
                    }
                }
                selectedCells.setAll(selected);
            }
        };
        graphElemContainer.addEventFilter(MouseEvent.MOUSE_DRAGGED, pointerFilter);
        // Polyline mode has no button held between clicks, so plain moves track the pointer too.
        graphElemContainer.addEventFilter(MouseEvent.MOUSE_MOVED, pointerFilter);

        // Début du déplacement de la vue (bouton du milieu) ou de la sélection rectangulaire
        graphElemContainer.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
            if (e.getButton() == MouseButton.MIDDLE) {
                viewportDragContext = new PointXY(e.getX(), e.getY());
            }
            if (getEditMode() == GraphEditMode.SELECT_CELL) {
                selectionStartingPoint = new PointXY(e.getX(), e.getY());
                // Each press in select mode starts a new 1x1 rectangle at the press point. It is
                // mouse-transparent so it does not block cells.
                selectionRectangle = new Rectangle(e.getX(), e.getY(), 1, 1);
                selectionRectangle.setMouseTransparent(true);
                selectionRectangle.getStyleClass().add("selectionRectangle");
                graphElemContainer.getChildren().add(selectionRectangle);
            }
        });

        graphElemContainer.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
            viewportDragContext = null;
            // The rectangle is taken off the container on release, but its last size is kept for
            // the click check.
            if (selectionRectangle != null) {
                graphElemContainer.getChildren().remove(selectionRectangle);
            }
        });

        // Ajout d’un point intermédiaire pour les arêtes polylignes
        graphElemContainer.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            // A double middle click fits the view to the content.
            if (e.getClickCount() == 2 && e.getButton() == MouseButton.MIDDLE) {
                fitToContent();
            }
            if (e.getClickCount() < 2) {
                if (getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE && tmpEdge != null && e.getButton() == MouseButton.PRIMARY && tmpEdge.getCell2() == null) {
                    // With no move since the edge started, the live mouse point is put at the click.
                    if (tmpEdge.getExtraPoints().isEmpty()) {
                        setMousePoint(e.getX(), e.getY());
                    }
                    List<PointXY> extraPoints = new ArrayList<>(tmpEdge.getExtraPoints());
                    // The fixed point is a copy inserted before the last entry. The live mouse
                    // point therefore stays last, and the fixed point no longer follows the
                    // pointer. This needs at least one extra point, which the pointer filter adds
                    // through setMousePoint on the moves before the click, or the line above.
                    extraPoints.add(extraPoints.size() - 1, new PointXY(mousePoint));
                    tmpEdge.setExtraPoints(extraPoints);
                    e.consume();
                } else if (e.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.SELECT_CELL && selectionRectangle.getWidth() < ANCHOR_THRESHOLD && selectionRectangle.getHeight() < ANCHOR_THRESHOLD) {
                    selectedCells.clear();
                } else if (e.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.MOVE_CELL) {
                    selectedCells.clear();
                }
            } else {
                // A double click of any button ends edge creation. It is a no-op when no edge is
                // being drawn.
                endEdgeCreation();
            }
        });

        // This second drag filter sits on the same node as the first, so consuming the event there
        // does not stop it. A middle-button drag therefore pans even while an edge is being drawn.
        graphElemContainer.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
            if (viewportDragContext != null) {
                // The pan is divided by the zoom so content follows the cursor one to one. At zoom
                // 2, a 10 px drag moves viewportX by 5 real units, which is 10 px on screen.
                viewportX += (e.getX() - viewportDragContext.getX()) / viewportZoom;
                viewportY += (e.getY() - viewportDragContext.getY()) / viewportZoom;
                viewportDragContext.set(e.getX(), e.getY());
                requestLayout();
            }
        });

        graphElemContainer.addEventHandler(ScrollEvent.SCROLL, e -> {
            double factor = e.getDeltaY() > 0 ? 1.25d : e.getDeltaY() < 0 ? 0.8d : 1d;
            // mouseZoomX/Y is the real coordinate under the cursor, and it is kept fixed across
            // the zoom. Example: zoom 1, viewportX 0, cursor at 200 gives real 200; factor 1.25
            // gives zoom 1.25 and viewportX = 160 - 200 = -40, and (200 - 40) * 1.25 = 200 puts
            // the same point back under the cursor.
            double mouseZoomX = e.getX() / viewportZoom - viewportX;
            double mouseZoomY = e.getY() / viewportZoom - viewportY;
            viewportZoom *= factor;
            viewportX = e.getX() / viewportZoom - mouseZoomX;
            viewportY = e.getY() / viewportZoom - mouseZoomY;
            // Views are refreshed directly instead of through requestLayout; only visible cells
            // are refreshed, but all edges are.
            for (var cellView : visibleCells) {
                cellView.onLayoutChanged();
            }
            for (var edgeView : edges.values()) {
                edgeView.onLayoutChanged();
            }
        });

        var contextMenu = createGlobalContextMenu();
        graphElemContainer.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> {
            // A request already consumed by a cell or edge node's own menu must not also open the
            // global menu.
            if (e.isConsumed()) {
                return;
            }
            contextMenu.show(graphElemContainer, e.getScreenX(), e.getScreenY());
            e.consume();
        });

    }

    protected ContextMenu createGlobalContextMenu() {
        var patternMenuItem = new MenuItem("Create Pattern");
        // Creating a pattern is disabled while nothing is selected.
        patternMenuItem.disableProperty().bind(Bindings.isEmpty(selectedCells));
        patternMenuItem.setOnAction(e -> {
            final var graphModel = getGraphModel();
            if (graphModel != null) {
                // A copy: the selection may change while the dialog is open.
                final List<CellBase<C, E>> patternCells = new ArrayList<>(new WrappedList<>(selectedCells, elem -> elem.getCell()));
                final var stage = new Stage();
                final var patternCreatorView = new PatternCreatorView<>(patternCells);
                final var confirmCancelBtnPane = new ConfirmCancelBtnPane();
                confirmCancelBtnPane.setConfirmAction(confirmEvent -> {
                    PatternCellViewParameter<C, E> patternCellViewParameters = patternCreatorView.getPatternCellViewParameters();
                    // patternId keys both the new pattern and its view parameters. It only
                    // advances when the dialog is confirmed.
                    final PatternCell<C, E> pattern = graphModel.createPattern(patternCells, patternId);
                    patternCellViewParameters.setPatternTemplate(new PatternCell<>(graphModel.getDataManager(), pattern));
                    // Parameters are stored before the pattern is added, so a view built for it
                    // through addPatterns can find them by id.
                    patternViewMap.put(patternId, patternCellViewParameters);
                    graphModel.addPattern(pattern);
                    patternId++;
                    stage.close();
                });
                confirmCancelBtnPane.setCancelAction(cancelEvent -> {
                    stage.close();
                });
                final var scene = new Scene(new VBox(patternCreatorView, confirmCancelBtnPane));
                scene.getStylesheets().add(GraphCSS.GRAPH_CSS);
                stage.setScene(scene);
                stage.show();
            }
        });
        var deleteMenuItem = new MenuItem("Clear Graph");
        deleteMenuItem.setOnAction(e -> {
            final var graphModel = getGraphModel();
            if (graphModel != null) {
                graphModel.clear();
            }
        });
        var contextMenu = new ContextMenu(deleteMenuItem, patternMenuItem);
        contextMenu.setAutoHide(true);
        return contextMenu;
    }

    /**
     * Définit le modèle de graphe utilisé par la vue.
     * <p>
     * Si un modèle était déjà associé, celui-ci est désenregistré.
     * Le modèle est ensuite lié à cette vue, et inversement.
     *
     * @param graph le nouveau modèle de graphe à afficher.
     */
    public void setGraphModel(GraphModel<C, E> graph) {
        // The old model is detached so it stops notifying this view. A null model is accepted.
        if (this.graph != null) {
            this.graph.removeView(this);
        }
        this.graph = graph;
        if (this.graph != null) {
            this.graph.addView(this);
        }
    }

    /**
     * Met à jour la pseudo-classe CSS correspondant au mode d’édition.
     *
     * @param oldMode le mode précédent (peut être {@code null}).
     * @param newMode le nouveau mode actif.
     */
    private void onEditModeChanged(GraphEditMode oldMode, GraphEditMode newMode) {
        if (oldMode != null) {
            // The pseudo-class name is the mode's toString value.
            pseudoClassStateChanged(PseudoClass.getPseudoClass(oldMode.toString()), false);
        }
        if (newMode != null) {
            pseudoClassStateChanged(PseudoClass.getPseudoClass(newMode.toString()), true);
        }
    }

    /**
     * Démarre la création d’une nouvelle arête à partir d’une cellule source et d’un point d’attache.
     *
     * @param cell        la cellule source de l’arête.
     * @param cellInOutId le point d’attache dans la cellule source.
     */
    public void startEdgeCreation(Cell<C, E> cell, CellInOutId cellInOutId) {
        // Only one edge can be drawn at a time; further calls are ignored until endEdgeCreation.
        if (tmpEdge != null) {
            return;
        }

        tmpEdge = new Edge<>(graph.getDataManager());
        tmpEdge.setData(getDefaultDragDropEdgeData());
        mousePoint = new PointXY();
        var edgeView = createEdgeView(tmpEdge);

        if (edgeView != null) {
            // The temporary edge is registered like any other. This lets layout and getEdge reach
            // it while it is drawn.
            edges.put(tmpEdge, edgeView);
            var node = edgeView.getNode();
            if (node != null) {
                node.getStyleClass().add("graphEdge");
                graphElemContainer.getChildren().add(node);
                node.pseudoClassStateChanged(DRAWING_PSEUDO_CLASS, true);
            }
        }

        tmpEdge.setCell1(cell);
        tmpEdge.setInOutIdCell1(cellInOutId);
        tmpEdge.setDirection1To2Available(true);
        // Existing edges ignore the mouse while drawing, so they cannot intercept events meant for
        // the cells under them.
        setEdgesMouseTransparent(true);
    }

    private void setEdgesMouseTransparent(boolean transparent) {
        for (var edgeView : edges.values()) {
            var node = edgeView.getNode();
            if (node != null) {
                node.setMouseTransparent(transparent);
            }
        }
    }

    protected void setEdgeDoomed(Edge<C, E> edge, boolean doomed) {
        var edgeView = edges.get(edge);
        if (edgeView != null && edgeView.getNode() != null) {
            edgeView.getNode().pseudoClassStateChanged(DOOMED_PSEUDO_CLASS, doomed);
        }
    }

    protected void clearDoomedEdges() {
        for (var edgeView : edges.values()) {
            if (edgeView.getNode() != null) {
                edgeView.getNode().pseudoClassStateChanged(DOOMED_PSEUDO_CLASS, false);
            }
        }
    }

    /**
     * Met à jour la position du point temporaire de l’arête en cours de création.
     *
     * @param x coordonnée X de la souris.
     * @param y coordonnée Y de la souris.
     */
    private void setMousePoint(double x, double y) {
        if (tmpEdge != null) {
            List<PointXY> extraPoints = new ArrayList<>(tmpEdge.getExtraPoints());
            // mousePoint is one shared mutable object. It is appended once as the last extra point
            // and then moved in place. The identity check keeps it from being appended twice.
            if (extraPoints.isEmpty() || extraPoints.get(extraPoints.size() - 1) != mousePoint) {
                extraPoints.add(mousePoint);
            }
            // Display coordinates are converted to real coordinates here, so the stored point
            // stays put when the view pans or zooms.
            mousePoint.set(toRealPosition(x, y));
            // A fresh list is passed so the edge receives a new extra-point list rather than the
            // one it returned.
            tmpEdge.setExtraPoints(extraPoints);
        }
    }

    /**
     * Retire temporairement le point de contrôle associé à la souris.
     */
    private void hideMousePoint() {
        if (tmpEdge != null) {
            List<PointXY> extraPoints = new ArrayList<>(tmpEdge.getExtraPoints());
            if (!extraPoints.isEmpty() && extraPoints.get(extraPoints.size() - 1) == mousePoint) {
                extraPoints.remove(extraPoints.size() - 1);
                tmpEdge.setExtraPoints(extraPoints);
            }
        }
    }

    /**
     * Définit la cellule de destination de l’arête en cours de création.
     *
     * @param cell        la cellule cible.
     * @param cellInOutId le point d’attache cible.
     */
    public void setEdgeCreatingDestination(Cell<C, E> cell, CellInOutId cellInOutId) {
        if (tmpEdge != null) {
            GraphCellJavafxView<C, E> cellView = getCell(cell);
            if (cellView != null) {
                var pair = cellView.getCell().getCell(cellInOutId);
                tmpEdge.setCellAndInOutId2(pair.getFirst(), pair.getSecond());
                // The mouse point is dropped once a destination is set, so the edge ends on the
                // target cell's anchor.
                hideMousePoint();
            } else {
                // With no view for the target, the destination is reset and the edge goes back to
                // following the pointer.
                tmpEdge.setCell2(null);
            }
        }
    }

    /**
     * Termine la création de l’arête en cours.
     * <p>
     * Si les deux extrémités sont valides, ajoute l’arête au modèle.
     * Dans tous les cas, supprime la vue temporaire.
     */
    public void endEdgeCreation() {
        // Edge mouse events are restored before the null check, so this is safe to call when no
        // edge is in progress.
        setEdgesMouseTransparent(false);

        if (tmpEdge == null) {
            return;
        }

        // The temporary view is taken out of the map before the edge is handed to the model. If
        // the model reports the edge back, addEdges stores a fresh view under the same key.
        var edgeView = edges.remove(tmpEdge);
        if (edgeView != null) {
            if (edgeView.getNode() != null) {
                edgeView.getNode().pseudoClassStateChanged(DRAWING_PSEUDO_CLASS, false);
                graphElemContainer.getChildren().remove(edgeView.getNode());
            }
            edgeView.clear();
        }

        // The edge is only kept when both ends are set and differ. A cell linked to itself is
        // dropped.
        if (tmpEdge.getCell1() != null && tmpEdge.getCell2() != null && tmpEdge.getCell1() != tmpEdge.getCell2()) {
            graph.addEdge(tmpEdge);
        }

        tmpEdge = null;
        mousePoint = null;
    }

    /**
     * Indique si une arête est en cours de création via le drag.
     *
     * @return {@code true} si une arête est en cours de tracé, sinon {@code false}.
     */
    public boolean isDrawingEdge() {
        return tmpEdge != null;
    }

    /**
     * Demande l’ajustement de la vue au contenu lors du prochain layout.
     */
    public void requestFitToContent() {
        fitPending = true;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // The fit is deferred until the view has a non-zero size. fitPending stays true across
        // empty layout passes until that happens.
        if (fitPending) {
            if (getWidth() > 0 && getHeight() > 0) {
                fitPending = false;
                fitToContent();
            }
        }

        for (GraphCellJavafxView<C, E> cell : visibleCells) {
            cell.onLayoutChanged();
        }
        for (GraphEdgeJavafxView<C, E> edge : edges.values()) {
            edge.onLayoutChanged();
        }
    }

    /**
     * Met à jour la vue pour refléter les changements dans le modèle (ajouts/suppressions).
     *
     * @param addedEdges   arêtes ajoutées.
     * @param removedEdges arêtes supprimées.
     * @param addedCells   cellules ajoutées.
     * @param removedCells cellules supprimées.
     */
    @Override
    public void onModelStructureChanged(
            Collection<Edge<C, E>> removedEdges,
            Collection<Cell<C, E>> removedCells,
            Collection<PatternCell<C, E>> removedPatterns,
            Collection<Edge<C, E>> addedEdges,
            Collection<Cell<C, E>> addedCells,
            Collection<PatternCell<C, E>> addedPatterns
    ) {
        // Removals run before additions, and cells are added before edges. Patterns come last
        // because addPatterns looks up the views of their internal cells and edges, which must
        // already exist.
        if (removedEdges != null) {
            removeEdges(removedEdges);
        }
        if (removedCells != null) {
            removeCells(removedCells);
        }
        if (removedPatterns != null) {
            removePatterns(removedPatterns);
        }
        if (addedCells != null) {
            addCells(addedCells);
        }
        if (addedEdges != null) {
            addEdges(addedEdges);
        }
        if (addedPatterns != null) {
            addPatterns(addedPatterns);
        }
    }

    public void setCellVisibilityFilter(Predicate<CellBase<C, E>> filter) {
        this.cellVisibilityFilter = filter;
        applyCellVisibility();
    }

    public void clearCellVisibilityFilter() {
        setCellVisibilityFilter(null);
    }

    /**
     * Détermine si une cellule doit être affichée.
     * <p>
     * À surcharger pour tout mécanisme de filtrage dynamique
     * (par attribut, préférence utilisateur, etc.).
     * </p>
     */
    protected boolean isCellVisible(CellBase<C, E> cell) {
        // With no filter, or a null cell, every cell is visible.
        if (this.cellVisibilityFilter != null && cell != null) {
            return this.cellVisibilityFilter.test(cell);
        }
        return true;
    }

    /**
     * Applique l’état de visibilité à toutes les vues de cellules
     * et d’arêtes actuellement présentes.
     */
    private void applyCellVisibility() {
        for (var entry : cells.entrySet()) {
            var cell = entry.getKey();
            var cellView = entry.getValue();
            // Cells inside a pattern are out of the container, shown by the pattern's view.
            if (cell.getPattern() != null) {
                continue;
            }

            // Hidden cells are also deselected. setManaged(false) keeps hidden nodes out of
            // layout.
            boolean visible = isCellVisible(cell);
            Node node = cellView.getNode();
            if (node != null) {
                node.setVisible(visible);
                node.setManaged(visible);
            }
            if (visible) {
                visibleCells.add(cellView);
            } else {
                visibleCells.remove(cellView);
                selectedCells.remove(cellView);
            }
        }

        for (var entry : edges.entrySet()) {
            var edge = entry.getKey();
            var edgeView = entry.getValue();
            // An edge is shown only when both ends pass the filter. A null end counts as visible.
            boolean edgeVisible = isCellVisible(edge.getCell1()) && isCellVisible(edge.getCell2());

            Node node = edgeView.getNode();
            if (node != null) {
                node.setVisible(edgeVisible);
                node.setManaged(edgeVisible);
            }
        }

        // Demande un renouvellement global du layout
        requestLayout();
    }

    protected E getDefaultDragDropEdgeData() {
        return null;
    }

    /**
     * Méthode de création de la vue d’une cellule.
     * <p>
     * Cette méthode doit être implémentée par la sous-classe.
     *
     * @param cell la cellule du modèle.
     * @return une vue JavaFX correspondante.
     */
    protected abstract GraphCellJavafxView<C, E> createCellView(Cell<C, E> cell);

    /**
     * Méthode de création de la vue d’une arête.
     * <p>
     * Cette méthode doit être implémentée par la sous-classe.
     *
     * @param edge l’arête du modèle.
     * @return une vue JavaFX correspondante.
     */
    protected abstract GraphEdgeJavafxView<C, E> createEdgeView(Edge<C, E> edge);

    /**
     * Ajoute les vues correspondantes aux nouvelles arêtes du modèle.
     * <p>
     * Pour chaque arête ajoutée, crée une vue associée et l’intègre au conteneur graphique.
     *
     * @param addedEdges les arêtes nouvellement ajoutées.
     */
    private void addEdges(Collection<Edge<C, E>> addedEdges) {
        for (Edge<C, E> edge : addedEdges) {
            GraphEdgeJavafxView<C, E> edgeView = createEdgeView(edge);
            if (edgeView != null) {
                edges.put(edge, edgeView);
                Node node = edgeView.getNode();
                if (node != null) {
                    ContextMenu contextMenu = createEdgeContextMenu(edge, edgeView);
                    if (contextMenu != null) {
                        node.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
                            contextMenu.show(node, event.getScreenX(), event.getScreenY());
                            event.consume();
                        });
                    }
                    // The node's user data holds the model edge.
                    node.setUserData(edge);
                    node.getStyleClass().add("graphEdge");
                    // Any click on the edge node starts editing its parameters.
                    node.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> edgeView.startParamEdition());

                    boolean edgeVisible = isCellVisible(edge.getCell1()) && isCellVisible(edge.getCell2());
                    node.setVisible(edgeVisible);
                    node.setManaged(edgeVisible);
                    graphElemContainer.getChildren().add(node);
                }
            }
        }
    }

    protected ContextMenu createEdgeContextMenu(Edge<C, E> edge, GraphEdgeJavafxView<C, E> edgeView) {
        final var delete = new MenuItem(null, new Label("Delete Edge"));
        delete.setOnAction(e -> graph.removeEdge(edge));
        final var colorPicker = new ContextMenuColorPicker();
        final var changeColor = new MenuItem(null, colorPicker);
        changeColor.setOnAction(e -> {
            edgeView.setEdgeColor(colorPicker.getValue());
            e.consume();
        });
        return new ContextMenu(delete, changeColor);
    }

    /**
     * Supprime les vues des arêtes qui ont été retirées du modèle.
     *
     * @param removedEdges les arêtes supprimées.
     */
    private void removeEdges(Collection<Edge<C, E>> removedEdges) {
        for (var edge : removedEdges) {
            var removedEdgeView = edges.remove(edge);
            if (removedEdgeView != null) {
                graphElemContainer.getChildren().remove(removedEdgeView.getNode());
                removedEdgeView.clear();
            }
        }
    }

    /**
     * Retourne les [MenuItem] associées à une cellule du graphe.
     * <p>
     * Cette méthode peut être surchargée pour définir des éléments personnalisés
     * dans le menu contextuel d’une cellule donnée.
     * </p>
     *
     * @param cell la cellule pour laquelle générer les éléments du menu contextuel
     * @return une liste d’éléments de menu à afficher
     */
    protected List<MenuItem> createCellContextMenuItems(Cell<C, E> cell) {
        List<MenuItem> menus = new ArrayList<>();
        if (cell.isDeletable()) {
            final var delete = new MenuItem("Delete Cell");
            delete.setOnAction(e -> graph.removeCell(cell));
            menus.add(delete);
        }
        if (cell.isMoveable()) {
            final var move = new MenuItem("Move Cell");
            move.setOnAction(e -> setEditMode(GraphEditMode.MOVE_CELL));
            menus.add(move);
        }
        if (cell.isLinkable()) {
            final var linkDrag = new MenuItem("Link Cell");
            linkDrag.setOnAction(e -> setEditMode(GraphEditMode.DRAW_LINE_EDGE));
            menus.add(linkDrag);
        }
        return menus;
    }

    /**
     * Ajoute les vues correspondantes aux nouvelles cellules du modèle.
     * <p>
     * Pour chaque nouvelle cellule, crée une vue associée, lui attache son menu contextuel,
     * applique sa visibilité, et ajoute la vue au conteneur.
     *
     * @param addedCells les nouvelles cellules ajoutées au modèle.
     */
    protected void addCells(Collection<Cell<C, E>> addedCells) {
        for (Cell<C, E> cell : addedCells) {
            GraphCellJavafxView<C, E> cellView = createCellView(cell);
            if (cellView != null) {
                cells.put(cell, cellView);
                // Errors found before the view existed are shown from the start.
                cellView.onErrorStatusChange();
                boolean visible = isCellVisible(cell);
                if (visible) {
                    visibleCells.add(cellView);
                }
                Node node = cellView.getNode();
                if (node != null) {
                    List<MenuItem> menus = createCellContextMenuItems(cell);
                    if (!menus.isEmpty()) {
                        ContextMenu contextMenu = new ContextMenu();
                        contextMenu.getItems().addAll(menus);
                        node.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
                            contextMenu.show(node, event.getScreenX(), event.getScreenY());
                            event.consume();
                        });
                    }

                    node.setUserData(cell);
                    node.getStyleClass().add("graphCell");
                    if (cell.isMoveable()) {
                        node.getStyleClass().add("moveableCell");
                    }
                    // Hidden cells are still added to the container, but invisible and unmanaged,
                    // so a later filter change can show them.
                    node.setVisible(visible);
                    node.setManaged(visible);

                    graphElemContainer.getChildren().add(node);
                    // Visible cells are brought to the front, so they draw above edges already in
                    // the container.
                    if (visible) {
                        node.toFront();
                    }
                }
            }
        }
    }

    /**
     * Supprime les vues des cellules qui ont été retirées du modèle.
     *
     * @param removedCells les cellules supprimées.
     */
    private void removeCells(Collection<Cell<C, E>> removedCells) {
        for (var cell : removedCells) {
            var cellView = cells.remove(cell);
            // This runs before the null check; removing null from the set does nothing.
            visibleCells.remove(cellView);
            if (cellView != null) {
                selectedCells.remove(cellView);
                graphElemContainer.getChildren().remove(cellView.getNode());
                cellView.clear();
            }
        }
    }

    private void removePatterns(Collection<PatternCell<C, E>> removedPatterns) {
        for (var pattern : removedPatterns) {
            var cellPatternView = cells.remove(pattern);
            visibleCells.remove(cellPatternView);
            if (cellPatternView != null) {
                selectedCells.remove(cellPatternView);
                graphElemContainer.getChildren().remove(cellPatternView.getNode());
                cellPatternView.clear();
            }

            // The nodes of internal cells and edges are removed from the container too, while
            // their views stay registered.
            for (final var subCell : pattern.getInternalCells()) {
                var cellView = cells.get(subCell);
                if (cellView != null) {
                    graphElemContainer.getChildren().remove(cellView.getNode());
                }
            }

            for (final var subEdge : pattern.getInternalEdges()) {
                var edgeView = edges.get(subEdge);
                if (edgeView != null) {
                    graphElemContainer.getChildren().remove(edgeView.getNode());
                }
            }
        }
    }

    /**
     * The internal cells and edges of a pattern keep their views in the maps. Only their nodes
     * leave the container, and cells leave visibleCells and the selection. A pattern view is
     * always added as visible, without the filter.
     */
    private void addPatterns(Collection<PatternCell<C, E>> addedPatterns) {
        for (var pattern : addedPatterns) {
            var patternView = createPatternView(pattern);
            if (patternView != null) {
                visibleCells.add(patternView);
                cells.put(pattern, patternView);
                final var node = patternView.getNode();
                if (node != null) {
                    node.getStyleClass().add("graphCell");
                    graphElemContainer.getChildren().add(node);
                }
            }

            for (final var subCell : pattern.getInternalCells()) {
                var cellView = cells.get(subCell);
                if (cellView != null) {
                    selectedCells.remove(cellView);
                    graphElemContainer.getChildren().remove(cellView.getNode());
                    visibleCells.remove(cellView);
                }
            }

            for (final var subEdge : pattern.getInternalEdges()) {
                var edgeView = edges.get(subEdge);
                if (edgeView != null) {
                    graphElemContainer.getChildren().remove(edgeView.getNode());
                }
            }
        }
    }

    protected GraphCellJavafxView<C, E> createPatternView(PatternCell<C, E> patternCell) {
        return new PatternCellView<>(this, patternCell, patternViewMap.get(patternCell.getId()));
    }

    /**
     * Retourne la vue (composant JavaFX) associée à une cellule donnée.
     *
     * @param cell la cellule du modèle à retrouver.
     * @return la vue JavaFX ([GraphCellJavafxView]) correspondante ou {@code null} si aucune vue n’est associée à cette cellule.
     */
    public GraphCellJavafxView<C, E> getCell(CellBase<C, E> cell) {
        return cells.get(cell);
    }

    /**
     * Retourne la vue JavaFX associée à une arête donnée.
     *
     * @param edge l’arête du modèle pour laquelle on souhaite récupérer la vue.
     * @return la vue JavaFX ([GraphEdgeJavafxView]) correspondante ou {@code null} si aucune vue n’a été associée à cette arête.
     */
    public GraphEdgeJavafxView<C, E> getEdge(Edge<C, E> edge) {
        return edges.get(edge);
    }

    /**
     * Retourne le panneau contenant les éléments graphiques (nœuds et arêtes) de la vue.
     *
     * @return le panneau principal de la vue graphique ([Pane]).
     */
    protected Pane getGraphElemContainer() {
        return graphElemContainer;
    }

    /**
     * Retourne la largeur actuelle du panneau contenant les éléments du graphe.
     *
     * @return la largeur de la vue en pixels.
     */
    public double getGraphElemContainerWidth() {
        return graphElemContainer.getWidth();
    }

    /**
     * Retourne la hauteur actuelle du panneau contenant les éléments du graphe.
     *
     * @return la hauteur de la vue en pixels.
     */
    public double getGraphElemContainerHeight() {
        return graphElemContainer.getHeight();
    }

    /**
     * Retourne le modèle de graphe associé à cette vue.
     *
     * @return le modèle de graphe ([GraphModel]) actuellement affiché.
     */
    @Override
    public GraphModel<C, E> getGraphModel() {
        return graph;
    }

    /**
     * Supprime proprement la vue du modèle de graphe associé.
     * <p>
     * Cette méthode désenregistre la vue du modèle, ce qui empêche toute mise à jour future de la vue.
     * </p>
     */
    public void clear() {
        graph.removeView(this);
    }

    /**
     * Retourne le mode d’édition courant du graphe.
     *
     * @return le mode d’édition actuel ([GraphEditMode]).
     */
    public GraphEditMode getEditMode() {
        return editMode.get();
    }

    /**
     * Définit un nouveau mode d’édition pour le graphe.
     *
     * @param editMode le nouveau mode d’édition à appliquer.
     */
    public void setEditMode(GraphEditMode editMode) {
        this.editMode.set(editMode);
    }

    /**
     * Retourne la propriété observable du mode d’édition du graphe.
     *
     * @return la propriété {@code ObjectProperty<GraphEditMode>} encapsulant le mode d’édition.
     */
    public ObjectProperty<GraphEditMode> editModeProperty() {
        return editMode;
    }

    /**
     * Retourne l’ensemble des vues de cellules actuellement présentes dans la vue.
     *
     * @return une collection de vues de cellules ([Collection] de [GraphCellJavafxView])
     */
    public Collection<GraphCellJavafxView<C, E>> getCellViews() {
        // This is a live view of the map's values, so it changes as cells are added or removed.
        return cells.values();
    }

    /**
     * Trouve l’alignement X et Y le plus proche parmi les autres nœuds de la vue, ainsi que les cellules sur lesquelles l’alignement a eu lieu.
     *
     * @param currentNode le nœud en cours de déplacement (exclu du calcul d’alignement).
     * @param x           la coordonnée X proposée.
     * @param y           la coordonnée Y proposée.
     * @return un objet {@code AlignResult} contenant les coordonnées alignées et, si applicable, les cellules alignées.
     */
    public AlignResult alignPoint(Node currentNode, double x, double y) {
        double xMinDist = Double.MAX_VALUE;
        double yMinDist = Double.MAX_VALUE;
        CellBase<C, E> snappedCellX = null;
        CellBase<C, E> snappedCellY = null;
        double snappedX = x;
        double snappedY = y;

        // The drag is a group drag only when the dragged node belongs to a selected cell.
        boolean isGroupDrag = selectedCells.stream().anyMatch(cellView -> cellView.getNode() == currentNode);

        // --- Alignement avec les cellules
        for (var otherCellView : getCellViews()) {
            if (!visibleCells.contains(otherCellView)) {
                continue;
            }
            Node otherNode = otherCellView.getNode();
            if (otherNode == currentNode) {
                continue;
            }

            // During a group drag the other selected cells are excluded, so they do not act as
            // snap targets for each other.
            if (isGroupDrag && selectedCells.contains(otherCellView)) {
                continue;
            }

            for (var otherGraphicNode : otherCellView.getAllNodes()) {
                Bounds bounds;
                // Cell bounds go through scene coordinates so every sub-node is measured in the
                // container's frame.
                bounds = otherGraphicNode.localToScene(otherGraphicNode.getBoundsInLocal());
                bounds = graphElemContainer.sceneToLocal(bounds);
                double xCenter = (bounds.getMinX() + bounds.getMaxX()) / 2;
                double yCenter = (bounds.getMinY() + bounds.getMaxY()) / 2;

                double xDist = Math.abs(xCenter - x);
                double yDist = Math.abs(yCenter - y);

                // Each axis snaps independently to the nearest center closer than the threshold.
                // On ties the earlier candidate wins, because the comparison is strict.
                if (xDist < ANCHOR_THRESHOLD && xDist < xMinDist) {
                    snappedX = xCenter;
                    xMinDist = xDist;
                    snappedCellX = otherCellView.getCell();
                }
                if (yDist < ANCHOR_THRESHOLD && yDist < yMinDist) {
                    snappedY = yCenter;
                    yMinDist = yDist;
                    snappedCellY = otherCellView.getCell();
                }
            }
        }

        // Trouver la cellule courante
        CellBase<C, E> draggedCell = null;
        for (GraphCellJavafxView<C, E> cv : getCellViews()) {
            if (cv.getNode() == currentNode) {
                draggedCell = cv.getCell();
                break;
            }
        }

        // --- Alignement avec les points intermédiaires des arêtes (edges)
        for (var edge : edges.values()) {
            // The temporary edge has no cell2, so cells.get(null) is null and the edge is skipped
            // here.
            if (!visibleCells.contains(cells.get(edge.getEdge().getCell1())) || !visibleCells.contains(cells.get(edge.getEdge().getCell2()))) {
                continue;
            }
            // Edges attached to the dragged cell are not used as snap targets.
            if ((draggedCell != null) &&
                    (edge.getEdge().getCell1() == draggedCell || edge.getEdge().getCell2() == draggedCell)) {
                continue;
            }

            for (var otherNode : edge.getExtraPointNodes()) {
                if (otherNode == currentNode) {
                    continue;
                }

                // Extra-point bounds are read in their parent's coordinates.
                var bounds = otherNode.getBoundsInParent();
                double xCenter = (bounds.getMinX() + bounds.getMaxX()) / 2;
                double yCenter = (bounds.getMinY() + bounds.getMaxY()) / 2;

                double xDist = Math.abs(xCenter - x);
                double yDist = Math.abs(yCenter - y);

                if (xDist < ANCHOR_THRESHOLD && xDist < xMinDist) {
                    snappedX = xCenter;
                    xMinDist = xDist;
                    // Snapping to an edge point clears the cell on that axis, because no cell was
                    // aligned.
                    snappedCellX = null;
                }
                if (yDist < ANCHOR_THRESHOLD && yDist < yMinDist) {
                    snappedY = yCenter;
                    yMinDist = yDist;
                    snappedCellY = null;
                }
            }
        }

        return new AlignResult(snappedX, snappedY, snappedCellX, snappedCellY);
    }

    /**
     * Résultat de l’alignement de coordonnées proposé pour un drag de nœud dans la vue.
     * <p>
     * Contient la position alignée (x, y), ainsi que, si applicable, les cellules avec lesquelles
     * un alignement a été effectué sur chaque axe.
     * </p>
     */
    public static class AlignResult {
        private final double x;
        private final double y;
        private final CellBase<?, ?> snappedCellX;
        private final CellBase<?, ?> snappedCellY;

        /**
         * Crée un résultat d’alignement avec les coordonnées snappées et les cellules correspondantes.
         *
         * @param x            la coordonnée X alignée.
         * @param y            la coordonnée Y alignée.
         * @param cellX        la cellule cible alignée sur X (ou {@code null}).
         * @param cellY        la cellule cible alignée sur Y (ou {@code null}).
         */
        public AlignResult(double x, double y, CellBase<?, ?> cellX, CellBase<?, ?> cellY) {
            this.x = x;
            this.y = y;
            this.snappedCellX = cellX;
            this.snappedCellY = cellY;
        }

        /**
         * @return la coordonnée X alignée.
         */
        public double getX() {
            return x;
        }

        /**
         * @return la coordonnée Y alignée.
         */
        public double getY() {
            return y;
        }

        /**
         * @return la cellule cible alignée sur l’axe X, ou {@code null} si aucun alignement.
         */
        public CellBase<?, ?> getSnappedCellX() {
            return snappedCellX;
        }

        /**
         * @return la cellule cible alignée sur l’axe Y, ou {@code null} si aucun alignement.
         */
        public CellBase<?, ?> getSnappedCellY() {
            return snappedCellY;
        }

        /**
         * Retourne les coordonnées alignées sous forme d’un objet {@code PointXY}.
         *
         * @return un objet contenant les coordonnées X et Y alignées.
         */
        public PointXY toPointXY() {
            return new PointXY(x, y);
        }
    }

    public void toggleSelection(GraphCellJavafxView<C, E> cellView) {
        if (selectedCells.contains(cellView)) {
            selectedCells.remove(cellView);
        } else {
            selectedCells.add(cellView);
        }
    }

    public void setSelection(GraphCellJavafxView<C, E> cellView) {
        // Replaces the whole selection with this one cell.
        selectedCells.setAll(Collections.singleton(cellView));
    }

    public ObservableList<GraphCellJavafxView<C, E>> getSelectedCells() {
        return selectedCells;
    }

    public double getViewportX() {
        return viewportX;
    }

    public double getViewportY() {
        return viewportY;
    }

    public double getViewportZoom() {
        return viewportZoom;
    }

    public void setViewportZoom(double zoom) {
        viewportZoom = zoom;
        requestLayout();
    }

    public void setViewportPan(double x, double y) {
        viewportX = x;
        viewportY = y;
        requestLayout();
    }

    public void fitToContent() {
        if (cells.isEmpty()) {
            // Réinitialise le zoom et le centrage
            viewportX = 0;
            viewportY = 0;
            // With no cells, REFERENCE_SIZE real units fit the smaller side. An 800x600 container
            // gives zoom 0.6.
            viewportZoom = Math.min(getGraphElemContainerWidth(), getGraphElemContainerHeight()) / REFERENCE_SIZE;
            requestLayout();
            return;
        }

        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        // Calcul de la boîte englobante de tous les éléments
        for (var entry : cells.entrySet()) {
            var cell = entry.getKey();
            var cellView = entry.getValue();
            Bounds nodeBounds = cellView.getNode().getLayoutBounds();
            double halfW = nodeBounds.getWidth() / 2.0;
            double halfH = nodeBounds.getHeight() / 2.0;
            minX = Math.min(minX, cell.getX() - halfW);
            minY = Math.min(minY, cell.getY() - halfH);
            maxX = Math.max(maxX, cell.getX() + halfW);
            maxY = Math.max(maxY, cell.getY() + halfH);
        }
        // Ajoute une marge autour du contenu (en coordonnées réelles)
        double padding = 100.0;
        minX -= padding;
        minY -= padding;
        maxX += padding;
        maxY += padding;

        double bbWidth = maxX - minX;
        double bbHeight = maxY - minY;

        double containerW = getGraphElemContainerWidth();
        double containerH = getGraphElemContainerHeight();

        // This fallback only applies when fitToContent is called directly before the container has
        // a size. requestFitToContent waits for a real size instead.
        if (containerW <= 0 || containerH <= 0) {
            // Corrige la taille si la vue n’est pas encore affichée
            containerW = 800;
            containerH = 600;
        }

        // The smaller ratio is used so both axes fit. Example: one 100x50 cell at (0,0) gives a
        // box from -150,-125 to 150,125 after padding, which is 300x250. In an 800x600 container
        // the zoom is min(2.67, 2.4) = 2.4.
        viewportZoom = Math.min(containerW / bbWidth, containerH / bbHeight);

        // Centrage (en tenant compte du zoom)
        // This centres the box on the axis that has room to spare. With the numbers above,
        // viewportX = 150 + (333.3 - 300) / 2 = 166.7, so -150 is drawn at x 40 and 150 at x 760.
        // viewportY = 125, so the height fills exactly.
        viewportX = -minX + (containerW / viewportZoom - bbWidth) / 2;
        viewportY = -minY + (containerH / viewportZoom - bbHeight) / 2;

        requestLayout();
    }

    public PointXY toDisplayPosition(PointXY point) {
        return toDisplayPosition(point.getX(), point.getY());
    }

    public PointXY toDisplayPosition(double x, double y) {
        // This is the inverse of toRealPosition. Example: viewportX 50, zoom 2, real x 10 gives
        // (10 + 50) * 2 = 120, and 120 / 2 - 50 = 10.
        return new PointXY((x + viewportX) * viewportZoom, (y + viewportY) * viewportZoom);
    }

    public PointXY toRealPosition(PointXY point) {
        return toRealPosition(point.getX(), point.getY());
    }

    public PointXY toRealPosition(double x, double y) {
        return new PointXY(x / viewportZoom - viewportX, y / viewportZoom - viewportY);
    }

    /**
     * The live observable map is returned, not a copy.
     */
    public Map<Integer, PatternCellViewParameter<C, E>> getPatternViewMap() {
        return patternViewMap;
    }
}

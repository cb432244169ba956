/*
 * Draws a graph edge in JavaFX as a polyline from the first cell's anchor, through the edge's
 * extra points, to the second cell's anchor, with an optional arrowhead at each end.
 * onLayoutChanged rebuilds the drawing. It matches one draggable Circle to each extra point,
 * builds display-space path points, and clips each end against its cell's anchor bounds to place
 * the arrow tip. It then fills both paths with the same elements. A primary press on the
 * background path inserts an extra point at the segment chosen by getIndex and drags it. Dragging
 * a circle moves its point through moveExtraPoint, which can snap it and record anchors for the
 * first and last points.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellBase;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.ExtraPointAnchor;
import com.galrolia.graph.GraphElem;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;

/**
 * Children start as backgroundPath then visiblePath; circles and arrows are appended later and
 * raised to the front on every layout so they sit above both paths.
 */
public class ArrowEdgeView<C, E> extends Group implements GraphEdgeJavafxView<C, E> {
	/**
	 * Set on an extra point circle while its context menu is open and cleared when the menu loses
	 * focus.
	 */
	private static final PseudoClass menuContextPseudoClass = PseudoClass.getPseudoClass("menuContext");

	private Edge<C, E> edge;
	private GraphView<C, E> graphView;
	private Path backgroundPath = new Path();
	private Path visiblePath = new Path();
	private Polygon arrow1; 
	private Polygon arrow2; 
	/**
	 * Index-aligned with edge.getExtraPoints(); onLayoutChanged adds or removes circles until the
	 * counts match.
	 */
	private List<Circle> extraPoints = new ArrayList<>(); 
	/**
	 * Index of the point inserted by the current background press, or -1 when no such drag is
	 * running; reset on release.
	 */
	private int dragCreatedPointIdx = -1;
	
	public ArrowEdgeView(GraphView<C, E> graphView, Edge<C, E> edge) {
		this.edge = edge;
		this.edge.addView(this);
		this.graphView = graphView;
		this.setUserData(edge);
		visiblePath.getStyleClass().addAll("path", "visiblePath");
		backgroundPath.getStyleClass().addAll("path", "backgroundPath");
		getChildren().addAll(backgroundPath, visiblePath);
		// A null or empty stored color gives white.
		updateColor(stringToColor(edge.getColor()));
		// Presses fall through the visible path to backgroundPath, which carries the
		// insert-and-drag handlers.
		visiblePath.setMouseTransparent(true);
	}

	@Override
	public Edge<C, E> getEdge() {
		return edge;
	}

	@Override
	public Node getNode() {
		return this;
	}
	
	@Override
	public void onLayoutChanged() {
		// Both paths are rebuilt from scratch on each call; circles and arrows are reused and only
		// their positions are updated.
		visiblePath.getElements().clear();
		backgroundPath.getElements().clear();
	    // Handlers are reinstalled on each layout; installing replaces the previous handler rather
	    // than stacking it.
	    backgroundPath.setOnMousePressed(event -> {
            if(event.getButton() == MouseButton.PRIMARY) {	            
	            // Screen position goes to container-local and then to real coordinates, the space
	            // in which the edge stores its extra points.
	            Point2D pt = graphView.getGraphElemContainer().screenToLocal(event.getScreenX(), event.getScreenY());
	            PointXY p = graphView.toRealPosition(pt.getX(), pt.getY());
	            int index = getIndex(p);
	            getEdge().getExtraPoints().add(index, p);
	            dragCreatedPointIdx = index;
	            // The recursive layout creates the circle for the new point, so the drag handler's
	            // extraPoints.get(dragCreatedPointIdx) finds it.
	            onLayoutChanged();
	            event.consume();
            }
		});	    
	    backgroundPath.setOnMouseDragged(event -> {
	    	// Drags that did not start with an insertion on this path are ignored.
	    	if(event.getButton() == MouseButton.PRIMARY && dragCreatedPointIdx >=0) {
				moveExtraPoint(event, extraPoints.get(dragCreatedPointIdx), dragCreatedPointIdx);
				event.consume();
	    	}
	    });	
	    backgroundPath.setOnMouseReleased(event -> {
	    	dragCreatedPointIdx = -1;
	    });	
	    // Only points beyond the current circle count get new circles; each handler captures the
	    // index the circle had when it was created.
	    for(int i=extraPoints.size(); i<edge.getExtraPoints().size(); i++) {
	    	int extraPointIdx = i;
	    	Circle extraPointCircle = new Circle(6);
	    	extraPointCircle.setFill(visiblePath.getStroke());
	    	extraPointCircle.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
		        extraPointCircle.pseudoClassStateChanged(menuContextPseudoClass, true);
	    		MenuItem deleteExtraPointItem = new MenuItem("Delete Point");
	    		deleteExtraPointItem.setOnAction(actionEvent->{
	    			// Works on a copy and hands the whole shortened list back through
	    			// setExtraPoints.
	    			List<PointXY> extraPoints = new ArrayList<>(getEdge().getExtraPoints());
	    			extraPoints.remove(extraPointIdx);
	    			getEdge().setExtraPoints(extraPoints);
	    			actionEvent.consume();
	    		});
	            ContextMenu contextMenu = new ContextMenu(deleteExtraPointItem);
	            contextMenu.focusedProperty().addListener(new ChangeListener<Boolean>() {
	                @Override
	                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue)
	                {
	                	if (!newPropertyValue) {
				        	extraPointCircle.pseudoClassStateChanged(menuContextPseudoClass, false);
	                	}
	                }
	            });
	            contextMenu.show(extraPointCircle, event.getScreenX(), event.getScreenY());
	            event.consume();
	    	});
		    extraPointCircle.setOnMouseDragged(event -> {
            	if(event.getButton() == MouseButton.PRIMARY) {
					moveExtraPoint(event, extraPointCircle, extraPointIdx);
					event.consume();
            	}
			});
		    extraPointCircle.getStyleClass().add("extraPoint");
	    	extraPoints.add(extraPointCircle);
	    	getChildren().add(extraPointCircle);
	    }	  
	    // Trims surplus circles from the end; for example, 3 circles and 1 extra point remove
	    // indices 2 then 1 from both the list and the children.
	    for(int i=extraPoints.size()-1; i>=edge.getExtraPoints().size(); i--) {
	    	this.getChildren().remove(extraPoints.remove(i));
	    }
	    List<PointXY> pathPoints = new ArrayList<>();
	    // Null when cell1 is absent, has no view, or its anchor has no screen bounds; the path
	    // then starts at the first extra point.
	    PointXY p1 = getCoordinates(edge.getCell1(), edge.getInOutIdCell1());
	    if(p1 != null) {
	    	pathPoints.add(p1);
	    }
	    int extraPointIdx = 0;
	    for(PointXY extraPoint: edge.getExtraPoints()) {
	    	// Stored points are in real coordinates; both the path and the circle centres use the
	    	// display position.
	    	PointXY p = graphView.toDisplayPosition(extraPoint);
		    pathPoints.add(p);
		    extraPoints.get(extraPointIdx).setCenterX(p.getX());
		    extraPoints.get(extraPointIdx).setCenterY(p.getY());
		    extraPointIdx++;
	    }
	    PointXY p2 = getCoordinates(edge.getCell2(), edge.getInOutIdCell2());
	    if(p2 != null) {
		    pathPoints.add(p2);
	    }	    
	    // An arrow needs a neighbouring point for its direction, so one or zero points draw no
	    // arrows and leave ends unadjusted.
	    if(pathPoints.size()>1) {
    		// arrow1 sits at the cell1 end and is created lazily the first time it is needed.
    		if(edge.isDirection2To1Available()) {
    			if(arrow1 == null) {
	    			arrow1 = new Polygon();
	    			arrow1.setFill(visiblePath.getStroke());
	    			arrow1.getStyleClass().addAll("path", "arrow");
	    			getChildren().add(arrow1);
    			}
    		} else if(arrow1 != null) {
    			getChildren().remove(arrow1);
    			arrow1 = null;
    		}
    		// Moves pathPoints.get(0) in place from the cell centre to the anchor border, or to
    		// the arrow base when arrow1 exists.
    		drawArrowAndAdjustLine(pathPoints, edge.getCell1(), edge.getInOutIdCell1(), pathPoints.get(0), pathPoints.get(1), arrow1);
    		if(edge.isDirection1To2Available()) {
    			if(arrow2 == null) {
	    			arrow2 = new Polygon();
	    			arrow2.setFill(visiblePath.getStroke());
	    			arrow2.getStyleClass().addAll("path", "arrow");
	    			getChildren().add(arrow2);
    			}
    		} else if(arrow2 != null) {
    	    	getChildren().remove(arrow2);
    			arrow2 = null;
    		}
    		// Same for the cell2 end, using the last point and the one before it.
    		drawArrowAndAdjustLine(pathPoints, edge.getCell2(), edge.getInOutIdCell2(), pathPoints.get(pathPoints.size()-1), pathPoints.get(pathPoints.size()-2), arrow2);
	    }
	    // Each MoveTo or LineTo object is shared by both paths, so they trace identical geometry.
	    boolean first = true;
		for(PointXY point: pathPoints) {
			if(first) {
				MoveTo e = new MoveTo(point.getX(), point.getY());
				visiblePath.getElements().add(e);
				backgroundPath.getElements().add(e);
			} else {
				LineTo e = new LineTo(point.getX(), point.getY());
				visiblePath.getElements().add(e);
				backgroundPath.getElements().add(e);
			}
			first = false;
		}
		// Raising circles and then arrows keeps arrows above circles and both above the paths.
		for(Circle c: extraPoints) {
			c.toFront();
		}
	    if(arrow1!=null) {
	    	arrow1.toFront();
	    }
	    if(arrow2!=null) {
	    	arrow2.toFront();
	    }
	}
	
	/**
	 * Arrow length in display units; arrowAngle is the half-angle of the head, π/8 = 22.5°.
	 */
	double arrowLength = 15;
	double arrowAngle = Math.PI/8; 
	
	/**
	 * start is the path point at the cell side and end is its neighbour; start is mutated so the
	 * line stops at the arrow base, or at the tip when there is no arrow.
	 */
	protected void drawArrowAndAdjustLine(List<PointXY> pathPoints, CellBase<C, E> cell, CellInOutId inOutId, PointXY start, PointXY end, Polygon arrow) {
		PointXY p = null;
		if(cell != null) {
			// Resolves which cell's view and which in/out id provide the anchor node for this end.
			Pair<CellBase<C,E>, CellInOutId> pair = cell.getParentCell(inOutId);
			GraphCellJavafxView<C, E> cellView = graphView.getCell(pair.getFirst());
			// A cell with no view yet (a pattern being created) is drawn as an end with no cell.
			if(cellView != null) {
				Node node = cellView.getAnchorNode(pair.getSecond());
	            Bounds bounds = node.localToScene(node.getBoundsInLocal());
	            // Both ends go to scene coordinates because the anchor bounds are taken in scene
	            // coordinates.
	            Point2D p0 = graphView.getGraphElemContainer().localToScene(start.getX(), start.getY());
	            Point2D p1 = graphView.getGraphElemContainer().localToScene(end.getX(), end.getY());
	            // With start at the anchor centre inside the box, the outside neighbour is clipped
	            // to the box edge; that crossing becomes the tip.
	            p = cohenSutherlandLineClipAndDraw(p0.getX(), p0.getY(), p1.getX(), p1.getY(), bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY());
	            //apply reverse transform
	            if(p != null) {
	            	Point2D p2 = graphView.getGraphElemContainer().sceneToLocal(p.getX(), p.getY());
	            	p.set(p2.getX(), p2.getY());
	            }
			}
		}
		// With no cell view or no crossing, the arrow tip stays on the original end point.
		if(p == null) {
			p = start;
		}
        if(p != null) {
            // Angle points from end toward start, so the head opens back along the line.
            double angle = Math.atan2(start.getY() - end.getY(), start.getX() - end.getX());
            if(arrow != null) {
            	// For angle 0 the corners are at tip.x − 15·cos 22.5° ≈ tip.x − 13.86 and tip.y ∓
            	// 5.74.
            	arrow.getPoints().setAll(new Double[] {
            			p.getX(), p.getY(),
            			p.getX() - arrowLength*Math.cos(angle + arrowAngle), p.getY() - arrowLength*Math.sin(angle + arrowAngle),
            			p.getX() - arrowLength*Math.cos(angle - arrowAngle), p.getY() - arrowLength*Math.sin(angle - arrowAngle)
            	});
            	// Pulling start back by arrowLength makes the stroke end at the base instead of
            	// running under the tip.
            	start.set(p.getX() - arrowLength*Math.cos(angle), p.getY() - arrowLength*Math.sin(angle));
            } else {
            	start.set(p.getX(), p.getY());
            }
        }
	}	
	
    //Defining region codes 
	private static final int INSIDE = 0; // 0000
    private static final int LEFT = 1;   // 0001
    private static final int RIGHT = 2;  // 0010
    private static final int BOTTOM = 4; // 0100
    private static final int TOP = 8;    // 1000
    
	//Function to compute region code for a point(x, y) 
    private static int computeOutCode(double x, double y, double xmin, double xmax, double ymin, double ymax) 
    { 
        int code = INSIDE; 
  
        if (x < xmin)           // to the left of rectangle 
            code |= LEFT; 
        else if (x > xmax)      // to the right of rectangle 
            code |= RIGHT; 
        if (y < ymin)           // below the rectangle 
            code |= BOTTOM; 
        else if (y > ymax)      // above the rectangle 
            code |= TOP; 
  
        return code; 
    } 
      
	    // Implementing Cohen-Sutherland algorithm 
	    // Clipping a line from P1 = (x0, y0) to P2 = (x1, y1)  
	private static final PointXY cohenSutherlandLineClipAndDraw(double x0, double y0, double x1, double y1, double xmin, double xmax, double ymin, double ymax) 
    { 
        // compute outcodes for P1, P2, and whatever point lies outside the clip rectangle 
        int outcode0 = computeOutCode(x0, y0, xmin, xmax, ymin, ymax); 
        int outcode1 = computeOutCode(x1, y1, xmin, xmax, ymin, ymax); 
        PointXY res = null;
        while (((outcode0 | outcode1) != 0) && ((outcode0 & outcode1) == 0)) { 
              
            // Failed both tests, so calculate the line segment to clip 
            // from an outside point to an intersection with clip edge 
            double x = 0, y = 0; 
  
            // At least one endpoint is outside the clip rectangle; pick it. 
            int outcodeOut = outcode1 > outcode0 ? outcode1 : outcode0; 
  
            // Now find the intersection point; 
            // use formulas: 
            //   slope = (y1 - y0) / (x1 - x0) 
            //   x = x0 + (1 / slope) * (ym - y0), where ym is ymin or ymax 
            //   y = y0 + slope * (xm - x0), where xm is xmin or xmax 
            // No need to worry about divide-by-zero because, in each case, the 
            // outcode bit being tested guarantees the denominator is non-zero 
            if ((outcodeOut & TOP) != 0) {            // point is above the clip window 
                x = x0 + (x1 - x0) * (ymax - y0) / (y1 - y0); 
                y = ymax; 
            } else if ((outcodeOut & BOTTOM) != 0) { // point is below the clip window 
                x = x0 + (x1 - x0) * (ymin - y0) / (y1 - y0); 
                y = ymin; 
            } else if ((outcodeOut & RIGHT) != 0) {  // point is to the right of clip window 
                y = y0 + (y1 - y0) * (xmax - x0) / (x1 - x0); 
                x = xmax; 
            } else if ((outcodeOut & LEFT) != 0) {   // point is to the left of clip window 
                y = y0 + (y1 - y0) * (xmin - x0) / (x1 - x0); 
                x = xmin; 
            }
            // Overwritten on each pass; if both ends were outside, the second clip wins.
            res = new PointXY(x, y);
              
            // Now we move outside point to the intersection point to clip 
            // and get ready for next pass. 
            if (outcodeOut == outcode0) { 
                x0 = x; 
                y0 = y; 
                outcode0 = computeOutCode(x0, y0, xmin, xmax, ymin, ymax); 
            } else { 
                x1 = x; 
                y1 = y; 
                outcode1 = computeOutCode(x1, y1, xmin, xmax, ymin, ymax); 
            } 
        } 
        return res;
    }	
	
	@Override
	public void onDataChanged(GraphElem<E> graphElem) {
		// No Action		
	}

	@Override
	public List<Node> getExtraPointNodes() {
		// Returns a copy, so callers cannot change the circle list.
		return new ArrayList<>(extraPoints);
	}	
	
	@Override
	public void clear() {
	}
	
    /**
     * Converts the mouse position to container-local, aligns it unless Shift is held, converts it
     * to real coordinates, writes it into the stored point and passes the list back to the edge.
     */
    private void moveExtraPoint(MouseEvent event, Node alignNode, int pointIdx) {
        Point2D pt = graphView.getGraphElemContainer().screenToLocal(event.getScreenX(), event.getScreenY());
        double localX = pt.getX();
        double localY = pt.getY();
        GraphView.AlignResult alignResult = null;
        if(!event.isShiftDown()) {
        	alignResult = graphView.alignPoint(alignNode, localX, localY);
        	localX = alignResult.getX();
        	localY = alignResult.getY();
        }
        PointXY p = graphView.toRealPosition(localX, localY);
        List<PointXY> extraPointList = getEdge().getExtraPoints();
        extraPointList.get(pointIdx).set(p.getX(), p.getY());
        getEdge().setExtraPoints(extraPointList);

        // With a single extra point both flags are true, and both anchors are updated from one
        // drag.
        boolean isFirst = pointIdx == 0;
        boolean isLast = pointIdx == extraPointList.size() - 1;

        if (isFirst || isLast) {
            CellBase<?, ?> snapCellX = alignResult != null ? alignResult.getSnappedCellX() : null;
            CellBase<?, ?> snapCellY = alignResult != null ? alignResult.getSnappedCellY() : null;

            ExtraPointAnchor.Endpoint axis1 = resolveEndpoint(snapCellX);
            ExtraPointAnchor.Endpoint axis2 = resolveEndpoint(snapCellY);

            // Offset is the real coordinate minus the snapped cell's coordinate on that axis; for
            // example, p.x 120 and cell x 100 give 20.
            double offsetX = (axis1 != ExtraPointAnchor.Endpoint.NONE) ? (p.getX() - snapCellX.getX()) : 0.0;
            double offsetY = (axis2 != ExtraPointAnchor.Endpoint.NONE) ? (p.getY() - snapCellY.getY()) : 0.0;

            if (isFirst) {
                updateAnchor(getEdge().getFirstPointAnchor(), axis1, offsetX, axis2, offsetY, event.isShiftDown(), getEdge()::setFirstPointAnchor);
            }
            if (isLast) {
                updateAnchor(getEdge().getLastPointAnchor(), axis1, offsetX, axis2, offsetY, event.isShiftDown(), getEdge()::setLastPointAnchor);
            }
        }
    }

    /**
     * Writes null when Shift is held, when neither axis snapped to one of the edge's own cells, or
     * when the built anchor reports itself empty.
     */
    private void updateAnchor(ExtraPointAnchor oldAnchor, ExtraPointAnchor.Endpoint axis1, double offsetX, ExtraPointAnchor.Endpoint axis2, double offsetY, boolean isShiftDown, Consumer<ExtraPointAnchor> savedAnchor) {        
        ExtraPointAnchor newAnchor;
        if(isShiftDown) {
        	newAnchor = null; //remove anchor
        } else if(axis1 == ExtraPointAnchor.Endpoint.NONE && axis2 == ExtraPointAnchor.Endpoint.NONE) {
            newAnchor = null;
        } else {
            newAnchor = new ExtraPointAnchor(axis1, offsetX, axis2, offsetY);
        }
        savedAnchor.accept(newAnchor != null && !newAnchor.isEmpty() ? newAnchor : null);
    }

    /**
     * Uses identity comparison; snapping to a cell other than the edge's two ends counts as NONE.
     */
    private ExtraPointAnchor.Endpoint resolveEndpoint(CellBase<?, ?> snappedCell) {
        if (snappedCell == null) {
            return ExtraPointAnchor.Endpoint.NONE;
        }
        if (snappedCell == getEdge().getCell1()) {
            return ExtraPointAnchor.Endpoint.CELL_1;
        }
        if (snappedCell == getEdge().getCell2()) {
            return ExtraPointAnchor.Endpoint.CELL_2;
        }
        return ExtraPointAnchor.Endpoint.NONE;
    }
	
	
	/**
	 * Centre of the anchor node's bounds, taken through screen coordinates into container-local
	 * space; localToScreen gives null when the node is not shown in a window.
	 */
	private PointXY getCoordinates(CellBase<C, E> cell, CellInOutId cellInOutId) {
		PointXY p = null;
		if(cell == null) {
			return null;
		}
		Pair<CellBase<C,E>, CellInOutId> pair = cell.getParentCell(cellInOutId);
		GraphCellJavafxView<C, E> cellView = graphView.getCell(pair.getFirst());
		if(cellView != null) {
			Node node = cellView.getAnchorNode(pair.getSecond());
            Bounds bounds = node.localToScreen(node.getBoundsInLocal());
            if(bounds != null) {
            	bounds = graphView.getGraphElemContainer().screenToLocal(bounds);
	            p = new PointXY((bounds.getMinX() + bounds.getMaxX()) / 2,
	            		(bounds.getMinY() + bounds.getMaxY()) / 2);
            }
		}
		return p;
	}
	
	
	/**
	 * Returns the insertion index into the extra points list; with no extra points it is 0. With
	 * cell1 present and extras [A, B], a press on the A–B segment (i = 1) gives 1, inserting
	 * between A and B.
	 */
	public int getIndex(PointXY point) {
		int index = 0;
		PointXY displayPoint = graphView.toDisplayPosition(point);
		if(!getEdge().getExtraPoints().isEmpty()) {
		    List<PointXY> pathPoints = new ArrayList<>();
		    PointXY p1 = getCoordinates(edge.getCell1(), edge.getInOutIdCell1());
		    if(p1 != null) {
		    	pathPoints.add(p1);
		    }
		    for(PointXY extraPoint: getEdge().getExtraPoints()) {
		    	PointXY p = graphView.toDisplayPosition(extraPoint);
			    pathPoints.add(p);
		    }
		    PointXY p2 = getCoordinates(edge.getCell2(), edge.getInOutIdCell2());
		    if(p2 != null) {
			    pathPoints.add(p2);
		    }
			double distance = Double.MAX_VALUE;
			// Presses land on the wider backgroundPath, so its width pads the segment boxes.
			double stroke = backgroundPath.getStrokeWidth();
			// Only segments whose padded box contains the point compete, and the smallest
			// perpendicular distance wins; if none contains it, the index stays 0.
			for (int i=0;i<pathPoints.size()-1;i++){
				PointXY p3 = pathPoints.get(i);
				PointXY p4 = pathPoints.get(i+1);
				if (isBetween(p3, p4,  displayPoint, stroke)){
					Double currentDistance = getDistanceFromLine(p3,p4, displayPoint);
					if (currentDistance < distance){
						distance = currentDistance;
						// Without cell1's point, segment i starts at extra point i.
						index = p1 != null ? i : i + 1;
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Perpendicular distance to the infinite line, as cross product over length; (0,0), (10,0) and
	 * (5,3) give |10·(0−3) − (0−5)·0| / 10 = 3. Unbounded lines are why isBetween limits
	 * candidates first.
	 */
	public static Double getDistanceFromLine(PointXY pt1, PointXY pt2, PointXY pt) {
		double x1 = pt1.getX();
		double y1 = pt1.getY();
		double x2 = pt2.getX();
		double y2 = pt2.getY();
		double x0 = pt.getX();
		double y0 = pt.getY();
		
		double lineDistance = Math.sqrt(Math.pow((x2-x1), 2) + Math.pow((y2-y1), 2));
	    return Math.abs((x2-x1)*(y1-y0) - (x1-x0)*(y2-y1))/lineDistance;
	}
	
	private static boolean isBetween(PointXY pt1, PointXY pt2, PointXY point, double stroke) {
		// Builds the box spanned by pt1 and pt2 in either order, grown by stroke on each side.
		double minX = Math.min(pt1.getX(), pt2.getX())-stroke;
		double maxX = Math.max(pt1.getX(), pt2.getX())+stroke;
		double minY = Math.min(pt1.getY(), pt2.getY())-stroke;
		double maxY = Math.max(pt1.getY(), pt2.getY())+stroke;
		com.galrolia.utils.math.Polygon polygon = com.galrolia.utils.math.Polygon.Builder()
			.addVertex(new PointXY(minX, minY)) 
			.addVertex(new PointXY(minX, maxY)) 
			.addVertex(new PointXY(maxX, maxY)) 
			.addVertex(new PointXY(maxX, minY)) 
			.build()
			; 
		return polygon.contains(point);
	}
	
	@Override
	public Edge<C, E> getGraphElem() {
		return null;
	}

	@Override
	public void setEdgeColor(Color color) {
		// Updates the drawing first, then stores the string form on the edge.
		updateColor(color);
		getEdge().setColor(colorToString(color));
	}

	private void updateColor(Color color) {
        visiblePath.setStroke(color);
        if(arrow1!=null) {
        	arrow1.setFill(color);
        }
        if(arrow2!=null) {
        	arrow2.setFill(color);
        }
        for (Circle circle : extraPoints) {
            circle.setFill(color);
        }		
	}
	
	/**
	 * Channels are scaled to 0..255 and truncated, so 0.5 becomes 127; opacity is not written.
	 */
	private static String colorToString(Color color) {
        return String.format("rgb(%d, %d, %d)", (int) (255 * color.getRed()), (int) (255 * color.getGreen()), (int) (255 * color.getBlue()));		
	}
	
	private static Color stringToColor(String strColor) {
		if(strColor == null || strColor.isEmpty()) {
			return Color.WHITE;
		}
		// Color.web parses CSS color text, including the rgb(...) form written by colorToString.
		return Color.web(strColor);
	}
}

/*
 * Checks that an edge's first and last extra points follow the cells their anchors name, each axis
 * on its own, at the anchor's offset from that cell's coordinate, while middle points stay where
 * they were put.
 */
package com.galrolia.graph;

import static com.galrolia.graph.GraphModelTest.link;
import static com.galrolia.graph.GraphModelTest.model;
import static org.junit.jupiter.api.Assertions.*;

import com.galrolia.graph.ExtraPointAnchor.Endpoint;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExtraPointAnchorTest {

	@Test
	void anchoredPointsFollowTheirCells() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		Edge<String, String> edge = link(model, a, b);
		edge.setExtraPoints(new ArrayList<>(List.of(new PointXY(10, 10), new PointXY(50, 50), new PointXY(90, 90))));
		// First point: x follows cell 1, y follows cell 2. Last point: y follows cell 2.
		edge.setFirstPointAnchor(new ExtraPointAnchor(Endpoint.CELL_1, 5, Endpoint.CELL_2, -5));
		edge.setLastPointAnchor(new ExtraPointAnchor(Endpoint.NONE, 0, Endpoint.CELL_2, 3));

		// Only x of the first point tracks A, so moving A gives 100 + 5 = 105, and its y stays 10
		// until B moves.
		a.setXY(100, 200);
		assertEquals(105, edge.getExtraPoints().get(0).getX());
		assertEquals(10, edge.getExtraPoints().get(0).getY());
		// Moving B to (300, 400) sets the first point's y to 400 - 5 = 395 and the last point's y
		// to 400 + 3 = 403, while the last point's unanchored x and the middle point keep their
		// values.
		b.setXY(300, 400);
		assertEquals(395, edge.getExtraPoints().get(0).getY());
		assertEquals(90, edge.getExtraPoints().get(2).getX());
		assertEquals(403, edge.getExtraPoints().get(2).getY());
		assertEquals(50, edge.getExtraPoints().get(1).getX());

		// A single point is both first and last.
		edge.setExtraPoints(new ArrayList<>(List.of(new PointXY(0, 0))));
		// Replacing the points drops the old first anchor.
		assertNull(edge.getFirstPointAnchor());
		edge.setLastPointAnchor(new ExtraPointAnchor(Endpoint.CELL_1, 1, Endpoint.NONE, 0));
		a.setX(7);
		// The lone point takes the last anchor, so 7 + 1 = 8.
		assertEquals(8, edge.getExtraPoints().get(0).getX());
	}
}

// Stand-in for the maker's com.galrolia.utils library: only the members the graph library calls.
package com.galrolia.utils.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A closed polygon given by its vertices in order.
 */
public class Polygon {
	private final List<PointXY> vertices;

	private Polygon(List<PointXY> vertices) {
		this.vertices = Collections.unmodifiableList(new ArrayList<>(vertices));
	}

	public static PolygonBuilder Builder() {
		return new PolygonBuilder();
	}

	/**
	 * Even-odd rule: a horizontal ray from the point crosses the border an odd number of times
	 * when the point is inside.
	 */
	public boolean contains(PointXY point) {
		boolean inside = false;
		for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
			PointXY a = vertices.get(i);
			PointXY b = vertices.get(j);
			if ((a.getY() > point.getY()) != (b.getY() > point.getY())) {
				double crossX = a.getX() + (point.getY() - a.getY()) * (b.getX() - a.getX()) / (b.getY() - a.getY());
				if (point.getX() < crossX) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	public static class PolygonBuilder {
		private final List<PointXY> vertices = new ArrayList<>();

		public PolygonBuilder addVertex(PointXY vertex) {
			vertices.add(vertex);
			return this;
		}

		public Polygon build() {
			return new Polygon(vertices);
		}
	}
}

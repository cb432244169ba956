/**
 * Uses the graph library and exports the example package only to javafx.graphics.
 */
module com.galrolia.graph.example {
	requires com.galrolia.graph;

	exports com.galrolia.graph.example to javafx.graphics;
}

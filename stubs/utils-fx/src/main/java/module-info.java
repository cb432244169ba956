/**
 * Stand-in for the maker's module com.galrolia.utils.fx, which can't be had: only the widgets and
 * panes the graph library calls, built on JavaFX and ControlsFX.
 */
module com.galrolia.utils.fx {
	requires transitive javafx.controls;
	requires transitive org.controlsfx.controls;

	exports com.galrolia.utils.fx.pane;
	exports com.galrolia.utils.fx.widgets;
}

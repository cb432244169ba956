// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.widgets;

import javafx.scene.control.Spinner;

/**
 * An editable spinner of doubles between min and max.
 */
public class SpinnerDouble extends Spinner<Double> {

	public SpinnerDouble(double min, double max, double initialValue) {
		super(min, max, initialValue);
		setEditable(true);
	}

	public void setValue(double value) {
		getValueFactory().setValue(value);
	}
}

/*
 * Holds the chosen distance option, any by default, with each option pairing a radius in miles
 * with its label. The public changed and mRadius fields are set only by their initialisers in this
 * class and are never read here.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DistanceFilter implements Serializable {

	private static final long serialVersionUID = -1924517301882313467L;
	public boolean changed = false;
	public double mRadius = 0;
	private options selected = options.any;

	public enum options {
		any(-1) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		/**
		 * The only fractional value; value is a float so that 0.5 is held exactly.
		 */
		half_mile(0.5f) {
			@Override
			public String label_option() {
				return "0.5 miles";
			}
		},
		one_mile(1) {
			@Override
			public String label_option() {
				return "1 mile";
			}
		},
		two_miles(2) {
			@Override
			public String label_option() {
				return "2 miles";
			}
		},
		five_miles(5) {
			@Override
			public String label_option() {
				return "5 miles";
			}
		},
		ten_miles(10) {
			@Override
			public String label_option() {
				return "10 miles";
			}
		};
		private float value;

		private options(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}

		public abstract String label_option();

	}

	public void setSelectedOption(options newSelected) {
		selected = newSelected;
	}

	public options getSelectedOption() {
		return selected;
	}

	/**
	 * Labels come in declaration order, so label i matches options.values()[i]: index 1 is 0.5
	 * miles.
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (options option : options.values()) {
			list.add(option.label_option());
		}
		return list;
	}

}

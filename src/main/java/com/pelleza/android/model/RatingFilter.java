/*
 * Holds one chosen minimum-rating option, defaulting to any, and lists each option's display label
 * in declaration order.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingFilter implements Serializable {

	private static final long serialVersionUID = 7469581827966896227L;
	/**
	 * Holds a single selection, unlike the price filter's list.
	 */
	private options selected = options.any;

	public enum options {
		/**
		 * The value -1 is below zero, so a greater-or-equal comparison against it passes every
		 * non-negative rating.
		 */
		any(-1) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		four_stars(4) {
			@Override
			public String label_option() {
				return "4 stars";
			}
		},
		three_half_stars(3.5f) {
			@Override
			public String label_option() {
				return "3.5 stars";
			}
		},
		three_stars(3) {
			@Override
			public String label_option() {
				return "3 stars";
			}
		},
		two_half_stars(2.5f) {
			@Override
			public String label_option() {
				return "2.5 stars";
			}
		},
		two_stars(2) {
			@Override
			public String label_option() {
				return "2 stars";
			}
		};
		/**
		 * A float is used so the half-star steps 3.5 and 2.5 fit. The constants run from any, then
		 * 4 down to 2.
		 */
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

	public ArrayList<String> getOptionLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < options.values().length; i++) {
			options[] aux = options.values();
			list.add(aux[i].label_option());
		}
		return list;
	}

}

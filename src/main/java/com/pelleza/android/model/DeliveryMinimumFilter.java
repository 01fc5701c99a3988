/*
 * Holds which delivery minimum option is chosen, all by default; each option pairs a dollar value
 * with its display label.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryMinimumFilter implements Serializable {

	private static final long serialVersionUID = 4410961623025718855L;
	private options selected = options.all;

	/**
	 * getOptionLabels lists the labels in declaration order, so label i belongs to
	 * options.values()[i]; reordering the constants changes that mapping.
	 */
	public enum options {
		/**
		 * all carries -1, below every real amount, and shows as All.
		 */
		all(-1) {
			@Override
			public String label_option() {
				return "All";
			}
		},
		ten(10) {
			@Override
			public String label_option() {
				return "$10 or less";
			}
		},
		fifteen(15) {
			@Override
			public String label_option() {
				return "$15 or less";
			}
		},
		twenty(20) {
			@Override
			public String label_option() {
				return "$20 or less";
			}
		},
		thirty(30) {
			@Override
			public String label_option() {
				return "$30 or less";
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
	 * Builds a new list on each call, for example five labels from All to $30 or less.
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (options option : options.values()) {
			list.add(option.label_option());
		}
		return list;
	}

}

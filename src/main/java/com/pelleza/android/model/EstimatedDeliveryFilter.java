/*
 * Holds the chosen delivery time option, any by default; each option pairs a limit in minutes with
 * its label, so one_hour carries 60.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EstimatedDeliveryFilter implements Serializable {

	private static final long serialVersionUID = -7392871020634458112L;
	private options selected = options.any;

	public enum options {
		/**
		 * any carries -1, below every real limit, and shows as Any.
		 */
		any(-1) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		thirty_min(30) {
			@Override
			public String label_option() {
				return "30 minutes or less";
			}
		},
		forty_five_min(45) {
			@Override
			public String label_option() {
				return "45 minutes or less";
			}
		},
		one_hour(60) {
			@Override
			public String label_option() {
				return "1 hour or less";
			}
		},
		ninety_min(90) {
			@Override
			public String label_option() {
				return "90 minutes or less";
			}
		};
		/**
		 * Minutes stored as a float, though every value here is whole.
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

	/**
	 * Labels follow declaration order, so label i matches options.values()[i]: index 3 is 1 hour
	 * or less.
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (options option : options.values()) {
			list.add(option.label_option());
		}
		return list;
	}

}

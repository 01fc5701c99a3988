/*
 * Keeps the price levels a user selected, as a list of the four options constants. It also
 * supplies their dollar-sign labels in declaration order.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PricesFilter implements Serializable {

	private static final long serialVersionUID = -5975645611911015217L;
	/**
	 * Starts empty. setSelectedOption replaces the list by reference rather than copying it.
	 */
	private List<options> selected = new ArrayList<PricesFilter.options>();

	public enum options {
		one(1) {
			@Override
			public String label_option() {
				return "$";
			}
		},
		two(2) {
			@Override
			public String label_option() {
				return "$$";
			}
		},
		three(3) {
			@Override
			public String label_option() {
				return "$$$";
			}
		},
		four(4) {
			@Override
			public String label_option() {
				return "$$$$";
			}
		};
		/**
		 * Holds the level 1 to 4, and each constant's label has that many dollar signs: three
		 * gives 3 and "$$$".
		 */
		private int value;

		private options(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public abstract String label_option();

	}

	public void setSelectedOption(List<options> newSelected) {
		selected = newSelected;
	}

	public List<options> getSelectedOption() {
		return selected;
	}

	/**
	 * Labels follow values() order, so index i of the result matches options.values()[i].
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < options.values().length; i++) {
			options[] aux = options.values();
			list.add(aux[i].label_option());
		}
		return list;
	}

}

/*
 * A Serializable type with no fields or behaviour of its own.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class DaySchedule implements Serializable {

	private static final long serialVersionUID = 6017390527425561249L;
}

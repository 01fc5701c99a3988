/*
 * Holds a weekly schedule with one public list of DaySchedule entries for each weekday. Each list
 * starts empty, so a day with no entries reads as an empty list rather than null.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {

	private static final long serialVersionUID = 2970096583933888117L;
	public List<DaySchedule> Tuesday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Wednesday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Saturday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Thursday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Monday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Friday = new ArrayList<DaySchedule>();
	public List<DaySchedule> Sunday = new ArrayList<DaySchedule>();

	@Override
	public String toString() {
		// Prints the days in field order, Tuesday first, not in calendar order.
		return "Schedule [Tuesday=" + Tuesday + ", Wednesday=" + Wednesday
				+ ", Saturday=" + Saturday + ", Thursday=" + Thursday
				+ ", Monday=" + Monday + ", Friday=" + Friday + ", Sunday="
				+ Sunday + "]";
	}

}

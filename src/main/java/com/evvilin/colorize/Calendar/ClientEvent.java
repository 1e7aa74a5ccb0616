/*
 * Immutable holder for one instance of a calendar event. The constructor takes every value at once
 * and the getters return them unchanged. calendarUrl, instanceId, description and timezone are
 * stored without a getter.
 */
package com.evvilin.colorize.Calendar;

/**
 * One instance of a calendar event, as read from the calendar's instances table.
 */
public class ClientEvent {

	private final String calendarUrl;
	private final String title;
	private final long beginUtc;
	private final long endUtc;
	private final int allDay;
	private final long eventId;
	private final int color;
	private final String instanceId;
	private final long startDay;
	private final long endDay;
	private final int startMinute;
	private final String location;
	private final String description;
	private final String timezone;
	private final String repetition;

	/**
	 * Every field is final and set only here, with no checks, so null strings and any numbers stay
	 * exactly as given.
	 */
	public ClientEvent(String calendarUrl, String title, long beginUtc, long endUtc, int allDay, long eventId,
			int color, String instanceId, long startDay, long endDay, int startMinute, String location,
			String description, String timezone, String repetition) {
		this.calendarUrl = calendarUrl;
		this.title = title;
		this.beginUtc = beginUtc;
		this.endUtc = endUtc;
		this.allDay = allDay;
		this.eventId = eventId;
		this.color = color;
		this.instanceId = instanceId;
		this.startDay = startDay;
		this.endDay = endDay;
		this.startMinute = startMinute;
		this.location = location;
		this.description = description;
		this.timezone = timezone;
		this.repetition = repetition;
	}

	public String getTitle() {
		return title;
	}

	public long getBeginUtc() {
		return beginUtc;
	}

	public long getEndUtc() {
		return endUtc;
	}

	public int getAllDay() {
		return allDay;
	}

	public long getEventId() {
		return eventId;
	}

	public int getColor() {
		return color;
	}

	public long getStartDay() {
		return startDay;
	}

	public long getEndDay() {
		return endDay;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public String getLocation() {
		return location;
	}

	/** The recurrence rule; null when the event does not repeat. */
	public String getRepetition() {
		return repetition;
	}
}

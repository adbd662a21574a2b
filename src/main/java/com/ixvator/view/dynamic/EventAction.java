/*
 * Keeps a table of event names, each with an ordered list of entries. An entry has an optional
 * parameter and the action and motion to apply. addEventAction appends entries, and onEvent finds
 * the first matching entry and applies it to the given sprite.
 */
package com.ixvator.view.dynamic;

import java.util.ArrayList;
import java.util.HashMap;

public class EventAction {
	/**
	 * Within each list, entries keep the order in which they were added, and onEvent depends on
	 * that order.
	 */
	private HashMap<String, ArrayList<Event>> mEventAll = new HashMap<String, ArrayList<Event>>();
	
	public void addEventAction(String event, String params, String action, String motion) {
		ArrayList<Event> eventList = mEventAll.get(event);
		if (eventList == null) {
			eventList = new ArrayList<Event>();
			mEventAll.put(event, eventList);
		}
		
		Event e = new Event();
		e.params = params;
		e.action = action;
		e.motion = motion;
		eventList.add(e);
	}
	
	public boolean onEvent(Sprite sprite, String event, String params) {
		if (sprite == null || Utils.isEmpty(event)) {
			return false;
		}
		ArrayList<Event> eventList = mEventAll.get(event);
		if (eventList == null || eventList.size() == 0) {
			return false;
		}
		// the first entry whose params match (or that has none) wins
		for (Event e : eventList) {
			// A null params argument matches only entries without params, because equalsIgnoreCase
			// returns false for null. "onMove" with null therefore reaches only param-less
			// entries. An entry can set both the action and the motion.
			if (e.params == null || e.params.equalsIgnoreCase(params)) {
				if (Utils.isNotEmpty(e.action)) {
					sprite.setAction(e.action);
				}
				if (Utils.isNotEmpty(e.motion)) {
					sprite.setMotion(e.motion);
				}
				return true;
			}
		}
		return false;
	}
	
	static class Event {
		protected String params;
		protected String action;
		protected String motion;
	}

}

package com.jalteren.lib.map;

import java.util.Stack;
import java.util.Vector;

/**
 * The MapStateController provide support for managing different states of the
 * map and delegating to a given MapListener to notify implementor that a
 * MapState change (is advisable)
 * 
 */
public final class MapStateController {
	/**
	 * The stack of map states
	 * 
	 */
	private Stack<MapStateInfo> states;
	/**
	 * Registration order is notification order. Duplicates are never added.
	 */
	private Vector<MapStateChangedListener> stateListeners;

	public MapStateController() {
		states = new Stack<MapStateInfo>();
		stateListeners = new Vector<MapStateChangedListener>();
	}

	public static final MapStateInfo createFollowMeState() {
		return new MapStateInfo().setFollowMeEnabled(true);
	}

	public static final MapStateInfo createFollowRouteState() {
		return new MapStateInfo().setFollowRouteEnabled(true);
	}

	/**
	 * Both follow flags stay false, which is what makes this a free-view state.
	 */
	public static final MapStateInfo createFreeViewState(int zoomLevel) {
		MapStateInfo state = new MapStateInfo();
		state.setMapZoomLevel(zoomLevel);
		return state;
	}
	
	/**
	 * Leaves the zoom level at its -1 default.
	 */
	public static final MapStateInfo createFreeViewState() {
		return new MapStateInfo();
	}

	/**
	 * Adds a MapStateChangedLister to the current instance
	 * 
	 * @param listener
	 *            the listener to be added
	 */
	public void addStateChangeListener(MapStateChangedListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	/**
	 * Removes a MapStateChangedListener from the the current instance
	 * 
	 * @param listener
	 *            the listener to be removed
	 */
	public void removeStateChangeListener(MapStateChangedListener listener) {
		stateListeners.remove(listener);
	}

	/**
	 * Notifies all registered listeners
	 * 
	 * @param matchedMapState
	 *            the new MapState we are changing to
	 */
	private final void notifyStateChanged(MapStateInfo matchedMapState) {
		for (MapStateChangedListener l : stateListeners) {
			l.onMapStateChanged(matchedMapState);
		}
	}

	/**
	 * Resets the MapState Stack to the given MapState and notifies it's
	 * observers of the same
	 * 
	 * @param state
	 *            the Map state to reset the stack into
	 */
	public final void resetToState(MapStateInfo state) {
		// If the top already equals the new state and more than one state is stacked, the stack
		// collapses silently. Equality ignores center and padding. With one or zero states,
		// listeners are always notified.
		if (states.size() > 1 && states.peek().equals(state)) {
			states.clear();
			states.push(state);
		} else {
			states.clear();
			states.push(state);
			notifyStateChanged(state);
		}
	}

	/**
	 * Adds a new MapState to the current controller and notifies listeners.
	 * Use {@link #addState(MapStateInfo, boolean)} if there is no need to
	 * notify listeners
	 * 
	 * @param state
	 *            the MapState to add
	 */
	public void addState(MapStateInfo state) {
		addState(state, true);
	}

	/**
	 * Adds a new MapState to the MapState controller
	 * 
	 * @param state
	 *            the MapState being added
	 * @param notifyListeneres
	 *            indicates whether listeners should be notified of a changed
	 *            state
	 */
	public void addState(MapStateInfo state, boolean notifyListeneres) {
		// The state is pushed even if it equals the current top.
		states.push(state);
		if (notifyListeneres) {
			notifyStateChanged(state);
		}
	}

	/**
	 * Restores the previous MapState in the stack delegating to
	 * {@link #restoreState(boolean)}
	 */
	public void restoreState() {
		restoreState(true);
	}

	/**
	 * Restores the Previous MapState in the stack
	 * 
	 * @param notifyListeneres
	 *            flag indicating whether to notify stateListeners
	 */
	public void restoreState(boolean notifyListeneres) {
		// maintain always top state (default state was forced in)
		if (states.size() > 1) {
			states.pop();
		}
		// Listeners get the top state, or null if the stack is empty, even when nothing was
		// popped.
		if (notifyListeneres) {
			if (states.isEmpty()) {
				notifyStateChanged(null);
			} else {
				notifyStateChanged(states.peek());
			}
		}
	}

	/**
	 * Returns the Current MapState
	 * 
	 * @return the current MapState
	 */
	public MapStateInfo getCurrentState() {
		// Null until a state has been added.
		if (states == null || states.isEmpty()) {
			return null;
		}
		return states.peek();
	}

	/**
	 * Special case method that replaces the MapState at the top of the stack
	 * 
	 * @param stateToAdd
	 *            the MapState to replace the existing top within
	 */
	public void replaceTop(MapStateInfo stateToAdd) {
		// With only one state stacked, nothing is popped, so the new state ends up on top of the
		// old one.
		restoreState(false);
		addState(stateToAdd, true);
	}
}

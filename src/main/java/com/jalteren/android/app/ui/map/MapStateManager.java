/*
 * Keeps a stack of MapState snapshots whose top is the current map state, and tells a dispatcher
 * about the top after each push, pop or replaceState. The default DelayedStateDispatcher forwards
 * onStateUpdated at once but posts onStateChanged to the main thread, replacing a pending change
 * when a newer one arrives, and it holds its listener only weakly. Parceling stores the stack
 * bottom to top and rebuilds it in that order. The rebuilt manager gets a fresh dispatcher with no
 * listener, so setListener must be called again.
 */
package com.jalteren.android.app.ui.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class MapStateManager implements Parcelable {
    public Stack<MapState> states;
    public MapStateDispatcher dispatcher;

    public MapStateManager() {
        this(new Stack<MapState>(), new DelayedStateDispatcher());
    }

    public MapState getCurrentState() {
        return states.isEmpty() ? null : states.peek();
    }

    /**
     * Index 0 is the bottom (oldest) state and getStateCount() - 1 is the current one; an
     * out-of-range index throws.
     */
    public MapState getStateAt(int position) {
        return states.get(position);
    }

    public int getStateCount() {
        return states.size();
    }

    /**
     * The update is sent first and synchronously, while the change is only posted, so a listener
     * sees onStateUpdated before onStateChanged for the same state.
     */
    public void dispatchCurrentState() {
        if (!states.isEmpty()) {
            dispatcher.onStateUpdated(states.peek());
            dispatcher.onStateChanged(states.peek());
        }
    }

    /**
     * Popping the last state leaves the stack empty, so no dispatch follows.
     */
    public void popState() {
        if (!states.isEmpty()) {
            states.pop();
            dispatchCurrentState();
        }
    }

    public void pushState(MapState state) {
        states.push(state);
        dispatchCurrentState();
    }

    public void replaceState(MapState state) {
        replaceTopState(state);
        dispatchCurrentState();
    }

    public void setListener(MapStateListener listener) {
        dispatcher.setListener(listener);
    }

    /**
     * Swaps the top state without notifying anyone; on an empty stack it simply pushes.
     */
    public void replaceTopState(MapState state) {
        if (!states.isEmpty()) states.pop();
        states.push(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is written ahead of the array so the reader can allocate an array of matching
        // length for readTypedArray.
        dest.writeInt(states.size());
        MapState[] array = new MapState[states.size()];
        states.toArray(array);
        dest.writeTypedArray(array, 0);
    }

    public MapStateManager(Stack<MapState> states, MapStateDispatcher dispatcher) {
        this.states = states;
        this.dispatcher = dispatcher;
    }

    public MapStateManager(Parcel source) {
        // this() supplies an empty stack and a new DelayedStateDispatcher, which creates a Handler
        // on the main looper.
        this();
        int size = source.readInt();
        MapState[] array = new MapState[size];
        source.readTypedArray(array, MapState.CREATOR);
        for (int i = 0; i < size; ++i) {
            MapState state = array[i];
            // Pushing in array order restores the bottom-to-top order, so the same state ends up
            // on top.
            states.push(state);
        }
    }

    /**
     * Creates map state managers from a Parcel
     */
    public static final Creator<MapStateManager> CREATOR = new Creator<MapStateManager>() {

        @Override
        public MapStateManager createFromParcel(Parcel source) {
            return new MapStateManager(source);
        }

        @Override
        public MapStateManager[] newArray(int size) {
            return new MapStateManager[size];
        }
    };

    public interface MapStateDispatcher extends MapStateListener {
        void setListener(MapStateListener listener);
    }

    public interface MapStateListener {
        void onStateChanged(MapState state);
        void onStateUpdated(MapState state);
    }

    public static class DelayedStateDispatcher implements MapStateDispatcher {
        public WeakReference<MapStateListener> listener;
        public Runnable pendingUpdate = null;
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onStateChanged(final MapState state) {
            // Cancels an earlier change that has not run yet, so a burst of pushes made before the
            // main thread gets to run delivers only the last state.
            if (pendingUpdate != null) {
                handler.removeCallbacks(pendingUpdate);
                pendingUpdate = null;
            }
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    // If the listener was collected or never set, the change is dropped and
                    // pendingUpdate keeps pointing at this runnable.
                    if (listener != null && listener.get() != null && state != null) {
                        listener.get().onStateChanged(state);
                        pendingUpdate = null;
                    }
                }
            };
            handler.post(pendingUpdate);
        }

        @Override
        public void onStateUpdated(MapState state) {
            if (listener != null && listener.get() != null && state != null) {
                listener.get().onStateUpdated(state);
            }
        }

        @Override
        public void setListener(MapStateListener listener) {
            // Only a weak reference is kept, so the dispatcher does not keep the listener alive;
            // passing null simply wraps null, and later calls are then skipped.
            this.listener = new WeakReference<MapStateListener>(listener);
        }
    }
}

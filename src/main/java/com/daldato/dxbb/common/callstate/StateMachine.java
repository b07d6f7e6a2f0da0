/*
 * A table-driven integer state machine. The Builder fills a map from each state to its
 * event-to-next-state table, and build() restores the last saved state from an optional
 * StateStore. handleEvent looks up the current state's table, moves to the target and notifies the
 * optional listener. It then keeps following transitions keyed by the internal NO_EVENT value, so
 * chained states pass straight through, and saves the resting state. reset and handleEvent are
 * synchronized on the machine; getState is not.
 */
package com.daldato.dxbb.common.callstate;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class StateMachine {
    /**
     * Pseudo-event registered only on intermediate states; handleEvent fires it after every move
     * so a chained state advances on its own. Callers must not use -1 as a real event.
     */
    private static final int NO_EVENT = -1;

    private int initialState;
    private int state;

    /**
     * The outer key is the from-state and the inner table maps event to to-state; tables are
     * created lazily by addTransition.
     */
    private SparseArray<SparseIntArray> transitions = new SparseArray<SparseIntArray>();
    private StateListener listener;
    private StateStore store;

    private StateMachine(int initialState) {
        this.initialState = initialState;
        this.state = initialState;
    }

    private void saveState() {
        if (store != null) {
            store.save(state);
        }
    }

    private void loadState() {
        if (store != null) {
            state = store.load();
        }
    }

    public int getState() {
        return state;
    }

    public synchronized void reset() {
        state = initialState;
        saveState();
    }

    public synchronized boolean handleEvent(final int event) {
        // A state with no outgoing transitions rejects every event, returning false without
        // touching the listener or the store.
        SparseIntArray stateTransitions = transitions.get(state);
        if (stateTransitions == null) {
            return false;
        }
        // Integer.MIN_VALUE is the not-found sentinel, so no transition may target that state
        // value.
        int nextState = stateTransitions.get(event, Integer.MIN_VALUE);
        if (nextState != Integer.MIN_VALUE) {
            state = nextState;
            if (listener != null) {
                listener.onStateChanged(state);
            }
            // Example: after addChainedTransition(A, e, B, C), handleEvent(e) in A moves to B and
            // notifies B. The recursive NO_EVENT call then moves to C, notifies C and saves. The
            // next NO_EVENT finds nothing in C and ends the loop. NO_EVENT edges must not form a
            // cycle, because the loop stops only at a state without one.
            while (handleEvent(NO_EVENT)) {
                // deliver internal chained event until end
            }
            saveState();
            return true;
        } else {
            return false;
        }
    }

    public static class Builder {
        private StateMachine machine;

        public Builder(int initialState) {
            machine = new StateMachine(initialState);
        }

        public Builder(Enum<?> initialState) {
            this(initialState.ordinal());
        }

        public Builder addTransition(int fromState, int event, int toState) {
            SparseIntArray stateTransitions = machine.transitions.get(fromState);
            if (stateTransitions == null) {
                stateTransitions = new SparseIntArray();
                machine.transitions.put(fromState, stateTransitions);
            }
            if (stateTransitions.indexOfKey(event) > 0) {
                throw new AssertionError("duplicated event " + event + " for state " + fromState);
            }
            stateTransitions.put(event, toState);
            return this;
        }

        /**
         * Adds the event edge into an intermediate state plus an automatic NO_EVENT edge out of
         * it, so one handleEvent call passes through chainedState to toState.
         */
        public Builder addChainedTransition(int fromState, int event,
                int chainedState, int toState) {
            return addTransition(fromState, event, chainedState)
                    .addTransition(chainedState, NO_EVENT, toState);
        }

        /**
         * States are keyed by ordinal, so reordering enum constants changes both the table keys
         * and the values already held by a StateStore.
         */
        public <E extends Enum<E>> Builder addEnumTransition(
                Enum<E> fromState, int event, Enum<E> toState) {
            return addTransition(fromState.ordinal(), event, toState.ordinal());
        }

        public <E extends Enum<E>> Builder addEnumChainedTransition(
                Enum<E> fromState, int event, Enum<E> chainedState, Enum<E> toState) {
            return addChainedTransition(fromState.ordinal(), event, chainedState.ordinal(), toState.ordinal());
        }

        public Builder setStateStore(StateStore store) {
            machine.store = store;
            return this;
        }

        public Builder setStateListener(StateListener listener) {
            machine.listener = listener;
            return this;
        }

        /**
         * When a store is set, loadState overrides initialState, so setStateStore must come before
         * build. The listener is not told about the loaded state, and reset still returns to the
         * builder's initialState.
         */
        public StateMachine build() {
            machine.loadState();
            return machine;
        }
    }

    public interface StateStore {
        void save(int state);

        int load();
    }

    public interface StateListener {
        void onStateChanged(int nextState);
    }
}

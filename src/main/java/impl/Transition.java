/*
 * A transition edge holding a label, a target state and a guard, none of them null. test delegates
 * to the guard. Equality means the same label and the same target object. The hash uses only the
 * label, so transitions that are equal hash alike. SimpleState's HashSet depends on this to reject
 * duplicates.
 */
package impl;

import hfsm.State;
import guard.Guard;
import unnamed.XorStrings;

/**
 * The transition of a HFSM contains the event label and a guard, which
 * must evaluate to true, if the transition is to be taken.
 */
public final class Transition<ENV> {
    private String name;
    private Guard guard;
    private State target;

    public Guard getGuard() {
        return guard;
    }

    public String getName() {
        return name;
    }

    public State getTarget() {
        return target;
    }

    public boolean test(ENV environment) {
        return guard.test(environment);
    }

    @Override
    public String toString() {
        return name;
    }

    public Transition(String label, State target, Guard guard) throws IllegalArgumentException {
        // The check rejects a missing part up front, so the getters and test never see a null.
        if (label == null || target == null || guard == null) {
            throw new IllegalArgumentException(XorStrings.xorChars(""));
        }
        this.name = label;
        this.guard = guard;
        this.target = target;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }
        if (!(object instanceof Transition)) {
            return false;
        }
        Transition other = (Transition) object;
        // Targets are compared by identity, not by State.equals. Two structurally equal targets
        // therefore still count as different transitions.
        return name.equals(other.name) && target == other.target;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

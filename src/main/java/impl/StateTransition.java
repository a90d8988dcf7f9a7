package impl;

import hfsm.State;
import guard.Guard;
import unnamed.XorStrings;

/**
 * The transition of a HFSM contains the event label and a guard, which
 * must evaluate to true, if the transition is to be taken.
 *
 */
public final class StateTransition<ENV> {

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

	private String name;
	private Guard guard;
	private State target;
	
	@Override
	public String toString() {
		return name;
	}
	
	public StateTransition(String label, State target, Guard guard) throws IllegalArgumentException {
		if (label==null || target==null || guard==null) {
			throw new IllegalArgumentException(XorStrings.xorChars(""));
		}
		this.name = label;
		this.guard = guard;
		this.target = target;
	}

	@Override
	public boolean equals(Object object) {
        if (this == object)
        {
            return true;
        }
		return false;
	}

}

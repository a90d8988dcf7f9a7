/*
 * Collects visited states and transitions into a flat machine, then runs that machine itself, so
 * getMachine hands back the same object. States are kept by name in visiting order. Each
 * transition is also recorded with its source, because a Transition keeps only its target. walk
 * replays both lists in that order. A state must be visited before any transition that names it,
 * and the first accepting state visited is where run starts.
 */
package impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hfsm.MachineVisitor;
import hfsm.Runner;
import hfsm.SimpleVisitor;
import hfsm.State;
import hfsm.StateException;
import hfsm.VisitException;
import guard.Guard;
import utilities.Logger;

/**
 * Flat state machine built from the visited states and transitions; it is its own Runner.
 */
public class XmlSourceReader<ENV> implements MachineVisitor<ENV>, Runner<ENV> {
	private Map<String, SimpleState<ENV>> states = new LinkedHashMap<String, SimpleState<ENV>>();
	/**
	 * Pairs each transition with its source state in the order added; walk has no other record of
	 * where a transition starts.
	 */
	private List<Map.Entry<Transition<ENV>, SimpleState<ENV>>> sources = new ArrayList<Map.Entry<Transition<ENV>, SimpleState<ENV>>>();
	private State current;

	@Override
	public void beginVisit() throws VisitException {
		// nothing
	}

	@Override
	public void visitState(String name, boolean accepting) throws VisitException {
		SimpleState<ENV> state = new SimpleState<ENV>(name, accepting);
		states.put(name, state);
		// Only the first accepting state becomes current: if A and then B are both accepting,
		// current stays A.
		if (accepting && current == null) {
			current = state;
		}
	}

	@Override
	public void visitTransition(String source, String target, String label, Guard guard) throws VisitException {
		SimpleState<ENV> sourceState = states.get(source);
		SimpleState<ENV> targetState = states.get(target);
		// A transition naming a state not yet visited, such as A -> Z when only A exists, is
		// refused here.
		if (sourceState == null || targetState == null) {
			throw new VisitException("Unknown state in transition " + source + " -> " + target);
		}
		Transition<ENV> transition = new Transition<ENV>(label, targetState, guard);
		try {
			sourceState.addTransition(transition);
		} catch (StateException e) {
			throw new VisitException(e);
		}
		sources.add(Map.entry(transition, sourceState));
	}

	@Override
	public void endVisit() throws VisitException {
		// nothing
	}

	@Override
	public Runner<ENV> getMachine() throws VisitException {
		return this;
	}

	@Override
	public void run(ENV environment) throws StateException {
		if (current == null) {
			throw new StateException("No accepting state to start in");
		}
		// If step throws, the assignment is skipped and current keeps the state the step started
		// from.
		current = current.step(environment);
	}

	@Override
	public void finish() throws StateException {
		if (current != null) {
			current.leave();
		}
	}

	@Override
	public void walk(SimpleVisitor visitor) throws StateException {
		try {
			visitor.beginVisit();
			for (SimpleState<ENV> state : states.values()) {
				visitor.visitState(state.toString(), state.isAccepting());
			}
			for (Map.Entry<Transition<ENV>, SimpleState<ENV>> entry : sources) {
				Transition<ENV> transition = entry.getKey();
				visitor.visitTransition(entry.getValue().toString(), transition.getTarget().toString(),
						transition.getName(), transition.getGuard());
			}
			visitor.endVisit();
		} catch (VisitException e) {
			throw new StateException(e);
		}
	}

	@Override
	public void setLogger(Logger logger) throws StateException {
		for (SimpleState<ENV> state : states.values()) {
			state.setLogger(logger);
		}
	}
}

/*
 * A node of a hierarchical state machine that owns its children, keyed by name, and its outgoing
 * transitions. step checks only this state's guards. With one match it leaves this state and
 * returns the target, activating the target if it is composite. With no match it logs and hands
 * the step to the active child. With several matches it throws. The accepting flag also marks the
 * initial child: addChild makes the one accepting child initialChild, and activate needs it. visit
 * reports a state's children before its own transitions.
 */
package impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hfsm.State;
import hfsm.StateException;
import hfsm.VisitException;
import hfsm.Visitor;
import guard.Guard;
import unnamed.XorStrings;
import utilities.Logger;

/*
 * Simple hierarchical State implementation.
 */
public class SimpleState<ENV> implements State<ENV> {

	private String name;
	private boolean accepting;
	/**
	 * The child that receives steps when no transition of this state fires. activate sets it, and
	 * each step replaces it with the child's result.
	 */
	private State activeChild;
	/**
	 * The accepting child chosen in addChild. Only one is allowed per parent.
	 */
	private SimpleState initialChild;
	private Map<String, SimpleState<ENV>> children;
	/**
	 * A HashSet, so a transition equal to one already added, meaning the same label and the same
	 * target object, is rejected.
	 */
	private Set<Transition<ENV>> transitions;
	private Logger logger;

	public SimpleState(String name, boolean accepting) {
		this.initialChild = null;
		this.activeChild = null;
		this.children = new HashMap<String, SimpleState<ENV>>();
		this.transitions = new HashSet<Transition<ENV>>();
		this.name = name;
		this.accepting = accepting;
	}

	public SimpleState(String name, boolean accepting, Logger logger) {
		this.initialChild = null;
		this.activeChild = null;
		this.children = new HashMap<String, SimpleState<ENV>>();
		this.transitions = new HashSet<Transition<ENV>>();
		this.name = name;
		this.accepting = accepting;
		this.logger = logger;
	}

	public SimpleState getChild(String name) {
		return this.children.get(name);
	}

	/**
	 * Passes the logger down the whole subtree, so every descendant logs to it.
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;

		for (State state : this.children.values()) {
			state.setLogger(logger);
		}
	}

	public State step(ENV environment) throws StateException {
		List<Transition<ENV>> transitions = matchingTransitions(environment);
		// When several guards match, the move is ambiguous: the candidates are printed and the
		// step fails.
		if (transitions.size() > 1) {
			for (int i = 0; i < transitions.size(); ++i) {
				System.out.println(transitions.get(i).toString());
			}
			throw new StateException(XorStrings.xorChars(""));
		} else if (transitions.size() == 0) {
			this.logState();
			if (this.activeChild != null) {
				// The child may return itself or a sibling target, so the active child follows
				// transitions made inside this composite.
				this.activeChild = this.activeChild.step(environment);
			}

			return this;
		} else {
			State target = transitions.get(0).getTarget();
			this.leave();
			// Only composite targets are activated, because activate throws on a state with no
			// initial child, and a leaf never has one.
			if (((SimpleState) target).hasChildren()) {
				target.activate();
			}

			return target;
		}
	}

	public void logState() throws StateException {
		if (this.logger != null) {
			this.logger.logInfo(this.name);
		}
	}

	public void addTransition(Transition transition) throws StateException {
		// Membership uses Transition.equals and hashCode, which check the label and the target
		// identity.
		if (!this.transitions.contains(transition)) {
			this.transitions.add(transition);
		} else {
			throw new StateException(XorStrings.xorChars(""));
		}
	}

	public String toString() {
		return this.name;
	}

	public boolean hasChildren() {
		return !this.children.isEmpty();
	}

	public void addTransitionTo(String label, SimpleState target, Guard guard)
			throws StateException {
		this.addTransition(new Transition(label, target, guard));
	}

	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Structural equality. A leaf and a composite are never equal. Leaves are equal when their
	 * names match and sameTransitions holds. Composites are equal when they have the same number
	 * of children and each of the other's children has an equal child of the same name here.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof SimpleState)) {
			return false;
		} else {
			SimpleState other = (SimpleState) obj;
			if (!this.hasChildren() && other.hasChildren()
					|| this.hasChildren() && !other.hasChildren()) {
				return false;
			} else {
				boolean equalNames = other.name.equals(this.name);
				boolean equalTransitions = this.sameTransitions(other);
				if (!this.hasChildren()) {
					if (equalNames && equalTransitions) {
						return true;
					} else {
						return false;
					}
				} else if (this.children.size() != other.children.size()) {
					return false;
				} else {
					Iterator childIterator = other.children.values().iterator();

					SimpleState child;
					// The loop ends true when the other's children run out, and false at the first
					// child that is missing or unequal here.
					do {
						if (!childIterator.hasNext()) {
							return true;
						}

						child = (SimpleState) childIterator.next();
					} while (this.children.get(child.name) != null
							&& this.children.get(child.name).equals(child));

					return false;
				}
			}
		}
	}

	/**
	 * Counts every pair of own and other transitions with the same label and the same target name.
	 * For example, two transitions on each side that pair off once each give 2, which equals the
	 * size, so the result is true.
	 */
	private boolean sameTransitions(SimpleState other) {
		int matchingTransitions = 0;
		if (other.transitions.size() != this.transitions.size()) {
			return false;
		} else {
			Iterator otherIterator = other.transitions.iterator();

			while (otherIterator.hasNext()) {
				Transition otherTransition = (Transition) otherIterator.next();
				Iterator ownIterator = this.transitions.iterator();

				while (ownIterator.hasNext()) {
					Transition transition = (Transition) ownIterator.next();
					SimpleState targetState = (SimpleState) transition
							.getTarget();
					SimpleState otherTargetState = (SimpleState) otherTransition
							.getTarget();
					if (transition.getName().equals(otherTransition.getName())
							&& targetState.name
									.equals(otherTargetState.name)) {
						++matchingTransitions;
					}
				}
			}

			if (matchingTransitions == other.transitions.size()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Evaluates every guard once against the environment and keeps those that return true. The
	 * list is empty when none match.
	 */
	private List<Transition<ENV>> matchingTransitions(ENV environment) {
		List<Transition<ENV>> result = new ArrayList();
		Iterator transitionIterator = this.transitions.iterator();

		while (transitionIterator.hasNext()) {
			Transition<ENV> hfsmTransition = (Transition) transitionIterator.next();
			if (hfsmTransition.test(environment)) {
				result.add(hfsmTransition);
			}
		}

		return result;
	}

	/**
	 * Makes the initial child active, then activates every composite child, not only the initial
	 * one. It throws when this state has no accepting child.
	 */
	public void activate() throws StateException {
		if (this.initialChild != null) {
			this.activeChild = this.initialChild;
			Iterator childIterator = this.children.values().iterator();

			while (childIterator.hasNext()) {
				SimpleState child = (SimpleState) childIterator.next();
				if (child.hasChildren()) {
					child.activate();
				}
			}

		} else {
			throw new StateException(XorStrings.xorChars(""));
		}
	}

	public void addChild(SimpleState child) throws StateException {
		// containsValue compares with structural equals, so a child equal to an existing one is
		// rejected even if it is a different object.
		if (!this.children.containsValue(child)) {
			if (child.accepting) {
				if (this.initialChild == null) {
					this.initialChild = child;
				} else {
					throw new StateException(XorStrings.xorChars(""));
				}
			}

			this.children.put(child.name, child);
		} else {
			throw new StateException(XorStrings.xorChars(""));
		}
	}

	/**
	 * Logs this state, then leaves down the chain of active children from the outside in.
	 */
	public void leave() throws StateException {
		this.logState();
		if (this.activeChild != null) {
			this.activeChild.leave();
		}
	}

	/**
	 * Order matters for visitors: begin, children, and end, or a single visitState, then this
	 * state's transitions. Transitions therefore arrive after the state closes, while its parent
	 * is still open.
	 */
	private void visit(Visitor<ENV> visitor) throws VisitException {
		if (this.hasChildren()) {
			visitor.beginComposite(this.name, this.accepting);
			Iterator childIterator = this.children.values().iterator();

			while (childIterator.hasNext()) {
				SimpleState child = (SimpleState) childIterator.next();
				child.visit(visitor);
			}

			visitor.endComposite();
		} else {
			visitor.visitState(this.name, this.accepting);
		}

		Iterator transitionIterator = this.transitions.iterator();

		while (transitionIterator.hasNext()) {
			Transition transition = (Transition) transitionIterator.next();
			// The target is passed by name through its toString, which returns the state name.
			visitor.visitTransition(this.name, transition.getTarget().toString(),
					transition.getName(), transition.getGuard());
		}

	}

	/**
	 * Wraps the visit in beginVisit and endVisit, and turns any VisitException into a
	 * StateException.
	 */
	public void accept(Visitor visitor) throws StateException {
		try {
			visitor.beginVisit();
			this.visit(visitor);
			visitor.endVisit();
		} catch (VisitException e) {
			throw new StateException(XorStrings.xorChars(""), e);
		}
	}

	public boolean isAccepting() {
		return this.accepting;
	}
}

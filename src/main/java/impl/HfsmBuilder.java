/*
 * Rebuilds a SimpleState tree from hierarchical visit callbacks. stack holds the composites that
 * are open. Each new state is added as a child of the top state, and a leaf is opened and closed
 * at once. current keeps the state popped last, so after a full walk it holds the root.
 * Transitions are resolved by name among the children of the top state, so they must arrive while
 * their source's parent is still open, which matches SimpleState's visit order.
 */
package impl;

import java.util.Stack;

import hfsm.State;
import hfsm.StateException;
import hfsm.StateVisitor;
import hfsm.VisitException;
import guard.Guard;
import unnamed.XorStrings;

/**
 * Builder for a HFSM.
 */
public class HfsmBuilder<ENV> implements StateVisitor<ENV> {
	private Stack<SimpleState<ENV>> stack = new Stack<SimpleState<ENV>>();
	private SimpleState current;
	
	@Override
	public void beginComposite(String name, boolean accepting) throws VisitException {
		try {
			SimpleState result = new SimpleState<ENV>(name,accepting);
			if (!stack.empty()) {
				SimpleState parent = stack.peek();
				parent.addChild(result);
			}
			stack.push(result);
		} catch (Exception e) {
			// Wraps any failure from addChild, such as a child already present or a second
			// accepting child.
			throw  new VisitException(XorStrings.xorChars(""), e);
		}
		
	}

	@Override
	public void beginVisit() throws VisitException {
		// nothing
	}

	@Override
	public void visitTransition(String source, String target, String label, Guard guard) throws VisitException {
		try {
			// With an empty stack there is no parent to search, so the transition cannot be
			// resolved.
			if (stack.empty()) {
				throw new VisitException(XorStrings.xorChars(""));
			}
			SimpleState parent = stack.peek();
			SimpleState sourceState = parent.getChild(source);
			SimpleState targetState = parent.getChild(target);
			// Both ends must be children of the same open composite, because lookup goes only
			// through that parent's children by name.
			if (sourceState == null || targetState == null) {
				throw new VisitException(XorStrings.xorChars(""));
			}
			sourceState.addTransitionTo(label, targetState, guard);
		} catch (StateException e) {
			throw new VisitException(XorStrings.xorChars(""), e);
		}
	}

	@Override
	public void endVisit() throws VisitException {
		// nothing
	}

	@Override
	public State getState() throws VisitException {
		return current;
	}

	@Override
	public void visitState(String name, boolean accepting) throws VisitException {
		beginComposite(name, accepting);
		endComposite();
	}

	@Override
	public void endComposite() throws VisitException {
		// Each close records the finished state. The last pop, which is the root, is what getState
		// returns.
		current = stack.pop();
	}

	public SimpleState getCurrent() {
		return current;
	}

}

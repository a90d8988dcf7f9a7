package hfsm;

import guard.Guard;

/**
 * Provides methods to visit hierarchical Finite State Machines.
 */
public interface Visitor<ENV> {
	/** Called before the first state is visited. */
	void beginVisit() throws VisitException;

	/** Called after the last state has been visited. */
	void endVisit() throws VisitException;

	/** Called after all children of a composite state have been visited. */
	void endComposite() throws VisitException;

	void visitTransition(String source, String target, String label, Guard guard)
			throws VisitException;

	/** Visits a state without children. */
	void visitState(String name, boolean accepting) throws VisitException;

	/** Called before the children of a composite state are visited. */
	void beginComposite(String name, boolean accepting) throws VisitException;

}

package hfsm;

import guard.Guard;

/**
 * Visitor that receives states and transitions without a state hierarchy.
 */
public interface SimpleVisitor<ENV> {
	/** Called after the last state has been visited. */
	void endVisit() throws VisitException;

	void visitTransition(String source, String target, String label, Guard guard)
			throws VisitException;

	/** Called before the first state is visited. */
	void beginVisit() throws VisitException;

	void visitState(String name, boolean accepting) throws VisitException;

}

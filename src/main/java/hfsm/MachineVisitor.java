/*
 * A simple visitor that can hand back a runnable machine once a walk has finished.
 */
package hfsm;

public interface MachineVisitor<ENV> extends SimpleVisitor{
	Runner<ENV> getMachine() throws VisitException;
}

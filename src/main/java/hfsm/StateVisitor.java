package hfsm;

/**
 * Visitor which can retrieve State instances.
 */
public interface StateVisitor<ENV> extends Visitor<ENV>{
    State getState() throws VisitException;

}

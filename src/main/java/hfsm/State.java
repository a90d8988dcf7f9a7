package hfsm;

import utilities.Logger;

/**
 * Interface to describe a state of a HFSM.
 * Provides methods to move between states.
 */
public interface State<ENV> {

    /**
     * Activates a state and all states until a leaf in the state hierarchy is reached.
     */
    void activate() throws StateException;

    /**
     * Logs the state
     */
    void logState() throws StateException;

    /**
     * Steps to next state.
     *
     * @param environment environment to be used for guard evaluation
     */
    State step(ENV environment) throws StateException;

    /**
     * Sets the logger for this state.
     * @param logger the logger for this state
     */
    void setLogger(Logger logger);

    /**
     * Performs a state leaving operation.
     */
    void leave() throws StateException;

    /**
     * Accepts a visitor on this state.
     */
    void accept(Visitor visitor) throws StateException;

}

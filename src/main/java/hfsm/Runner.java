package hfsm;

import utilities.Logger;

public interface Runner<ENV>{
	/**
	 * Runs the HFSM with the given environment.
	 * @param environment The environment for the run.
	 * @throws StateException If an error during the run occurred.
	 */
	void run(ENV environment) throws StateException;
	/**
	 * Finishes the HFSM run.
	 * @throws StateException If an error during the finishing occurred.
	 */
	void finish() throws StateException;
	/**
	 * Walks the states of the HFSM with the given SimpleVisitor.
	 */
	void walk(SimpleVisitor visitor) throws StateException;
	void setLogger(Logger logger) throws StateException;

}

package app.xml.translation;

import hfsm.State;

/**
 * Loader of a hierarchical state machine from an XML document.
 */
public interface XmlTransformer
{
	void setSource(String path);

	void parse(String path) throws ParseException;

	boolean validate(String path);

	void load() throws ParseException;

	/** Returns the loaded state machine. */
	State getResult();
}

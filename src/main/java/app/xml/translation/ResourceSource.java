package app.xml.translation;

import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the loaders: holds the XML document that a loader reads.
 */
public abstract class ResourceSource
{
	protected Document document = null;
	private String path = null;
	private URL url = null;

	public ResourceSource(String path) {
		this.path = path;
	}

	public ResourceSource(URL url) {
		this.url = url;
	}

	/**
	 * Sets the file the document comes from
	 * 
	 * @param path The path to the file
	 */
	public void setSource(String path) {
		this.path = path;
	}

	/**
	 * Reads and parses the file into the document
	 * 
	 * @param path The path to the file
	 * @throws ParseException If the file can't be read or parsed
	 */
	public void parse(String path) throws ParseException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		}
		catch (Exception e) {
			throw new ParseException(e.getMessage(), e);
		}
	}

	/**
	 * Parses the file, telling whether it succeeded
	 */
	public boolean validate(String path) {
		try {
			parse(path);
		}
		catch (ParseException e) {
			return false;
		}
		return true;
	}

	//
	// Helpers to read the nodes of the document
	//
	protected boolean isElement(Node node, String name) {
		return node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name);
	}

	protected boolean hasAttribute(Node node, String name) {
		return ((Element) node).hasAttribute(name);
	}

	protected String getAttribute(Node node, String name) {
		return ((Element) node).getAttribute(name);
	}

	protected boolean getBooleanAttribute(Node node, String name) {
		return Boolean.parseBoolean(getAttribute(node, name));
	}

	protected String getText(Node node) {
		return node.getTextContent().trim();
	}
}

package app.xml.translation;

import hfsm.State;
import hfsm.VisitException;
import impl.HfsmBuilder;
import always.AlwaysGuard;

import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DotTransformer extends ResourceSource implements XmlTransformer
{
	private HfsmBuilder builder = null;

	/**
	 * Constructor for parsing the document contained in the file identified by
	 * url.
	 * 
	 * @param builder The visitor building the state hierarchy
	 * @param url The url of the file
	 */
	public DotTransformer(HfsmBuilder builder, URL url) {
		super(url);
		this.builder = builder;
	}

	/**
	 * Returns the root state built by the builder
	 */
	public State getResult() {
		try {
			return builder.getState();
		}
		catch (VisitException e) {
			return null;
		}
	}

	/**
	 * Loads the state hierarchy from the document into the builder
	 * 
	 * @throws ParseException If no document is parsed or the builder refuses it
	 */
	public void load() throws ParseException {
		if (document == null) {
			throw new ParseException("No document has been parsed");
		}

		try {
			Element root = document.getDocumentElement();
			builder.beginVisit();
			builder.beginComposite(root.getTagName(), false);
			processChildren(root);
			builder.endComposite();
			builder.endVisit();
		}
		catch (VisitException e) {
			throw new ParseException(e.getMessage(), e);
		}
	}

	//
	// Hands the builder the states nested in parent, then their transitions,
	// while parent is the open composite
	//
	private void processChildren(Node parent) throws VisitException {
		Queue<Node> pending = new LinkedList<Node>();
		NodeList nodes = parent.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (!isElement(node, "state")) {
				continue;
			}
			String id = getAttribute(node, "id");
			boolean accept = hasAttribute(node, "accepting") && getBooleanAttribute(node, "accepting");
			if (((Element) node).getElementsByTagName("state").getLength() > 0) {
				builder.beginComposite(id, accept);
				processChildren(node);
				builder.endComposite();
			}
			else {
				builder.visitState(id, accept);
			}
			NodeList children = node.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				if (isElement(children.item(j), "transition")) {
					pending.add(children.item(j));
				}
			}
		}

		while (!pending.isEmpty()) {
			Node entry = pending.poll();
			builder.visitTransition(getAttribute(entry.getParentNode(), "id"), getAttribute(entry, "target"),
					getText(entry), new AlwaysGuard());
		}
	}
}

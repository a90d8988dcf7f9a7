package app.xml.translation;

import hfsm.MachineVisitor;
import hfsm.Runner;
import hfsm.VisitException;
import always.AlwaysGuard;

import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTranslationLoader extends ResourceSource
{
	//
	// internal class used to keep track of the queued entries
	//
	private class TransData {
		public String source;
		public String target;
		public String note;

		public TransData(String source, String target, String note) {
			this.source = source;
			this.target = target;
			this.note = note;
		}

		@Override
		public String toString() {
			return unnamed.XorStrings.xorChars("") + source + unnamed.XorStrings.xorChars("") + target + unnamed.XorStrings.xorChars("") + note + unnamed.XorStrings.xorChars("");
		}
	};

	private MachineVisitor sink = null;
	private String language = unnamed.XorStrings.xorChars("");
	private boolean ready = false;
	
	//
	// The list of the queued entries. When the method queueEntries() is called
	// the info is not immediately passed to the sink.
	private Queue pending = new LinkedList();

	/**
	 * The constructor reads from the file path file
	 * 
	 * @param sink The visitor for the parsing
	 * @param path The path to the file
	 */
	public XmlTranslationLoader (MachineVisitor sink, String path) throws ParseException {
		super(path);
		this.sink = sink;
	}

	/**
	 * Constructor for parsing the document contained in the file identified by
	 * url.
	 * 
	 * @param sink The visitor for the parsing
	 * @param url The url of the file
	 */
	public XmlTranslationLoader(MachineVisitor sink, URL url) throws ParseException {
		super(url);
		this.sink = sink;
	}

	/**
	 * Returns the result built by the sink, or null if the document
	 * has not been loaded
	 */
	public Runner getResult() {
		Runner runner = null;
		try {
			runner = sink.getMachine();
		}
		catch (VisitException e) {
			return null;
		}
		return ready ? runner : null;
	}
	
	/**
	 * Returns the language of the processed document
	 * 
	 * @return the language 
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Loads the tree from the document. Gives the sink the info to
	 * build its output
	 * 
	 * 
	 * @throws ParseException If an error occurs while parsing the document
	 */
	public void load() throws ParseException {
		if (document == null) {
			throw new ParseException(unnamed.XorStrings.xorChars(""));
		}

		Element root;
		try {
			root = document.getDocumentElement();
			if (root.getNodeType() != Node.ELEMENT_NODE || !root.getNodeName().equals(unnamed.XorStrings.xorChars(""))) {
				throw new ParseException(unnamed.XorStrings.xorChars(""));
			}

			// Storing the language attribute if present
			if (hasAttribute(root, unnamed.XorStrings.xorChars(""))) {
				language = getAttribute(root, unnamed.XorStrings.xorChars(""));
			}

			// Communicating the start of parsing to the sink
			sink.beginVisit();

			// Processing the list of states
			processChildren(root);

			// Communicating the end of parsing to the sink
			sink.endVisit();
		}
		catch (Exception e) {
			throw new ParseException(unnamed.XorStrings.xorChars(""), e);
		}
		
		// The document has been parsed successfully
		ready = true;
	}

	//
	// Parses all the children of the given root and store them in the sink
	//
	private void processChildren(Node root) throws ParseException, VisitException {
		NodeList nodes = root.getChildNodes();
		Node node;

		for(int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);

			if (isElement(node, unnamed.XorStrings.xorChars(""))) {
				String id = getAttribute(node, unnamed.XorStrings.xorChars(""));
				boolean accept = false;
				if (hasAttribute(node, unnamed.XorStrings.xorChars(""))) {
					accept = getBooleanAttribute(node, unnamed.XorStrings.xorChars(""));
				}
				sink.visitState(id, accept);
				queueEntries(node);
			}
		}
		
		// dumping all the queued entries
		flushPending();
	}

	//
	// Queues the children of node as entry of a transition relation. These
	// entries are meant to be dumped in the visitor later
	//
	private void queueEntries(Node node) throws ParseException {
		NodeList nodes = node.getChildNodes();
		Node child;
		String source, target, note;

		for(int i = 0; i < nodes.getLength(); i++) {
			child = nodes.item(i);
			if (isElement(child, unnamed.XorStrings.xorChars(""))) {
				source = getAttribute(node, unnamed.XorStrings.xorChars(""));
				target = getAttribute(child, unnamed.XorStrings.xorChars(""));
				note = getText(child);
				pending.add(new TransData(source, target, note));
			}
		}
	}
	
	//
	// Dumps the entries of the transition relations, after all the states
	// have been passed to the sink.
	//
	private void flushPending() throws VisitException {
		while (!pending.isEmpty()) {
			TransData entry = (TransData)pending.poll();
			sink.visitTransition(entry.source, entry.target, entry.note, new AlwaysGuard());
		}
	}
}

/*
 * Flat visitor that writes states and transitions as graph text with no nesting or hierarchy.
 * Every name passes through labelOf, which gives each distinct name one generated label the first
 * time it appears. A transition can therefore name a state before visitState reaches it and still
 * share that state's label. Output lines are written directly as each callback arrives, with no
 * buffering.
 */
package impl;

import hfsm.SimpleVisitor;
import hfsm.VisitException;
import guard.Guard;
import unnamed.XorStrings;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A visitor writing the visited states to a writer.
 */
public class DotWriter<ENV> implements SimpleVisitor<ENV> {
	/**
	 * State name mapped to its generated label. The label is created the first time the name is
	 * seen, by either a state or a transition.
	 */
	private Map<String,String> labels;
	private PrintWriter out;
	private int labelCounter;

	@Override
	public void endVisit() throws VisitException {
		out.println(XorStrings.xorChars(""));
	}

	@Override
	public void beginVisit() throws VisitException {
		out.println(XorStrings.xorChars(""));
		out.println(XorStrings.xorChars(""));
		out.println(XorStrings.xorChars(""));
	}

	@Override
	public void visitTransition(String source, String target, String  label, Guard guard) throws VisitException {
		out.print(XorStrings.xorChars(""));
		out.print(labelOf(source) + XorStrings.xorChars("") + labelOf(target) + XorStrings.xorChars(""));
		out.print(XorStrings.xorChars(""));
		
		out.println(XorStrings.xorChars("") + label + XorStrings.xorChars(""));
	}

	@Override
	public void visitState(String name, boolean accepting) throws VisitException {
		out.print(XorStrings.xorChars(""));
		
		out.print(labelOf(name));
		out.print(XorStrings.xorChars("") + name + XorStrings.xorChars(""));
		if (accepting) {
			out.print(XorStrings.xorChars(""));
		}
		out.println(XorStrings.xorChars(""));
	}

	/**
	 * Creates a new instance.
	 * @param out the writer to receive the dot output
	 */
	public DotWriter(Writer out) {
		this.out = new PrintWriter(out);
		labels = new HashMap<String, String>();
	}
	
	//
	// Utilities
	//
	private String nextLabel(){
		// The post-increment numbers labels from 0 upward in the order names first appear.
		return XorStrings.xorChars("") + labelCounter++;
	}
	
	/**
	 * Looks up the label for a name and creates it on a miss. Repeated calls with the same name
	 * return the same label.
	 */
	private String labelOf(String key) {
		if (!labels.containsKey(key)) {
			labels.put(key, nextLabel());
		}
		return labels.get(key);
	}
		
	//
	// Constants
	//

    private  final static String clusterOpen = "";
    private  final static String clusterClose = "";
    
    private  final static String labelPrefix = "";

}

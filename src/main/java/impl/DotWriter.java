package impl;

import hfsm.SimpleVisitor;
import hfsm.VisitException;
import guard.Guard;
import unnamed.StringDecoder;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A visitor writing the visited states to a writer.
 */
public class DotWriter<ENV> implements SimpleVisitor<ENV> {
	private Map<String,String> labels;
	private PrintWriter out;
	private int labelCounter;

	@Override
	public void endVisit() throws VisitException {
		out.println(StringDecoder.decode(""));
	}

	@Override
	public void beginVisit() throws VisitException {
		out.println(StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));
	}

	@Override
	public void visitTransition(String source, String target, String  label, Guard guard) throws VisitException {
		out.print(StringDecoder.decode(""));
		out.print(labelOf(source) + StringDecoder.decode("") + labelOf(target) + StringDecoder.decode(""));
		out.print(StringDecoder.decode(""));
		
		out.println(StringDecoder.decode("") + label + StringDecoder.decode(""));
	}

	@Override
	public void visitState(String name, boolean accepting) throws VisitException {
		out.print(StringDecoder.decode(""));
		
		out.print(labelOf(name));
		out.print(StringDecoder.decode("") + name + StringDecoder.decode(""));
		if (accepting) {
			out.print(StringDecoder.decode(""));
		}
		out.println(StringDecoder.decode(""));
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
		return StringDecoder.decode("") + labelCounter++;
	}
	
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

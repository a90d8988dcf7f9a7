package impl;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import hfsm.VisitException;
import hfsm.Visitor;
import guard.Guard;
import unnamed.StringDecoder;

/**
 * Visitor that prints the visited HFSM to a writer.
 *
 * @param <ENV> the environment of the HFSM
 */
public class DotPrinter<ENV> implements Visitor<ENV> {

    private Map<String, String> nameToLabel;
    private Map<String, Integer> labelToId;
    private Map<Integer, String> nodeLabels;
    private int nextId;
    private int labelCounter;
    private Stack<Integer> idStack;
    private List<Integer> pendingIds;
    private PrintWriter out;
    private int depth;

    private class dotTransition {

        public String source;
        public String target;
        public String label;

        public dotTransition(String source, String label, String target) {
            this.source = source;
            this.label = label;
            this.target = target;
        }
    }
    private List<dotTransition> edges;

    @Override
    public void beginVisit() throws VisitException {
        out.println(StringDecoder.decode(""));
        out.println(StringDecoder.decode(""));
        out.println(StringDecoder.decode(""));
    }

    @Override
    public void endVisit() throws VisitException {
        out.println(StringDecoder.decode(""));
    }

    @Override
    public void endComposite() throws VisitException {
        idStack.pop();
        if (depth == 1) {
            for (dotTransition t : edges) {
                printEdge(t);
            }
        } else {
            exitLevel();
            printIndent();
            out.println(StringDecoder.decode(""));
        }
    }

    @Override
    public void visitTransition(String source, String target, String label, Guard guard) throws VisitException {
        source = source + idStack.peek();
        target = target + idStack.peek();
        edges.add(new dotTransition(source, label, target));

    }

    @Override
    public void visitState(String name, boolean accepting) throws VisitException {
        printIndent();
        String label = nextLabel();
        nameToLabel.put(name + idStack.peek(), label);
        out.print(label);
        out.print(StringDecoder.decode("") + name + StringDecoder.decode(""));
        if (accepting) {
            out.print(StringDecoder.decode(""));
        }
        out.println(StringDecoder.decode(""));
        // composite states opened since the last leaf are represented by this node
        for (Integer id : pendingIds) {
            nodeLabels.put(id, label);
        }
        pendingIds.clear();
    }

    @Override
    public void beginComposite(String name, boolean accepting) throws VisitException {
        if (depth != 0) {
            printIndent();
            out.println(StringDecoder.decode("") + nextId + StringDecoder.decode(""));
            printIndent();
            out.println(StringDecoder.decode("") + name + StringDecoder.decode(""));
            if (accepting) {
                printIndent();
                out.println(StringDecoder.decode(""));
            } else {
                printIndent();
                out.println(StringDecoder.decode(""));
            }
            printIndent();
            out.print(StringDecoder.decode(""));
            // deeper levels get darker, down to a minimum of 90
            int grey = 255 - depth * 15;
            if (grey < 90) {
                grey = 90;
            }
            out.printf(StringDecoder.decode(""), grey, grey, grey);
            out.println(StringDecoder.decode(""));
            printIndent();
            out.print(StringDecoder.decode(""));
            if (accepting) {
                out.println(StringDecoder.decode(""));
            } else {
                out.println(StringDecoder.decode(""));
            }

            String label = nextLabel();
            nameToLabel.put(name + idStack.peek(), label);
            labelToId.put(label, nextId);
            pendingIds.add(nextId);

        }
        idStack.push(nextId);
        nextId++;
        enterLevel();

    }
    //
    // Utilities
    //

    private void printEdge(dotTransition edge) {
        String sourceLabel = nameToLabel.get(edge.source);
        String targetLabel = nameToLabel.get(edge.target);
        String attributes = StringDecoder.decode("");
        printIndent();
        if (labelToId.containsKey(sourceLabel) && labelToId.containsKey(targetLabel)) {
            String sourceCluster = StringDecoder.decode("") + labelToId.get(sourceLabel);
            String targetCluster = StringDecoder.decode("") + labelToId.get(targetLabel);
            attributes = StringDecoder.decode("") + sourceCluster + StringDecoder.decode("")
                    + targetCluster + StringDecoder.decode("");
            out.print(nodeLabels.get(labelToId.get(sourceLabel)) + StringDecoder.decode("")
                    + nodeLabels.get(labelToId.get(targetLabel)) + attributes);
        } else if (labelToId.containsKey(sourceLabel)) {
            String sourceCluster = StringDecoder.decode("") + labelToId.get(sourceLabel);
            attributes = StringDecoder.decode("") + sourceCluster + StringDecoder.decode("");
            out.print(nodeLabels.get(labelToId.get(sourceLabel)) + StringDecoder.decode("") + targetLabel
                    + attributes);
        } else if (labelToId.containsKey(targetLabel)) {
            String targetCluster = StringDecoder.decode("") + labelToId.get(targetLabel);
            attributes = StringDecoder.decode("") + targetCluster + StringDecoder.decode("");
            out.print(sourceLabel + StringDecoder.decode("") + nodeLabels.get(labelToId.get(targetLabel))
                    + attributes);
        } else {
            out.print(sourceLabel + StringDecoder.decode("") + targetLabel + StringDecoder.decode(""));
        }
        out.print(StringDecoder.decode(""));
        out.print(StringDecoder.decode(""));
        out.println(StringDecoder.decode("") + edge.label + StringDecoder.decode(""));
    }

    private String nextLabel() {
        return StringDecoder.decode("") + (labelCounter++);
    }

    private void enterLevel() {
        depth++;
    }

    private void exitLevel() {
        depth--;
    }

    private void printIndent() {
        for (int i = 0; i < depth; i++) {
            out.print(StringDecoder.decode(""));
        }
    }

    /**
     * Creates a new instance.
     *
     * @param writer the writer to receive the dot representation
     */
    public DotPrinter(Writer writer) {
        out = new PrintWriter(writer);
        nextId = 0;
        depth = 0;
        labelCounter = 0;
        labelToId = new HashMap<String, Integer>();
        nodeLabels = new HashMap<Integer, String>();
        pendingIds = new LinkedList<Integer>();
        edges = new LinkedList<dotTransition>();
        idStack = new Stack<Integer>();
        nameToLabel = new HashMap<String, String>();
        idStack.push(nextId);
    }
    //
    // Constants
    //
    private static final String indentUnit = "";
    private static final String graphHeader = "";
    private static final String graphFooter = "";
    private static final String nodeStyle = "";
    private static final String edgeOperator = "";
    private static final String subgraphOpen = "";
}

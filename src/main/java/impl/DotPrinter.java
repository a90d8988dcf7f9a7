/*
 * Turns the callbacks of a hierarchical walk into graph text on a PrintWriter. Each leaf state
 * gets a generated node label. Each composite below the root opens an indented, nested block
 * numbered from nextId. idStack holds the ids of the enclosing composites, so a state is keyed as
 * its name plus the parent's id, and equal names in different composites stay apart. Transitions
 * are only buffered and are written when the outermost composite closes, because by then every
 * label is known. A composite has no node of its own, so edges that touch it are drawn to the
 * first leaf visited after it opened.
 */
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
import unnamed.XorStrings;

/**
 * Visitor that prints the visited HFSM to a writer.
 *
 * @param <ENV> the environment of the HFSM
 */
public class DotPrinter<ENV> implements Visitor<ENV> {

    /**
     * Key is the state name plus the id of its enclosing composite. The value is the generated
     * label, for both leaves and composites.
     */
    private Map<String, String> nameToLabel;
    /**
     * Maps the label of a composite to its block id. printEdge uses its keys to tell composite
     * endpoints from leaf endpoints.
     */
    private Map<String, Integer> labelToId;
    /**
     * Block id of a composite mapped to the label of the leaf that stands for it in edges.
     */
    private Map<Integer, String> nodeLabels;
    private int nextId;
    private int labelCounter;
    /**
     * Ids of the open composites. The top is the id used as the name suffix for states visited
     * now.
     */
    private Stack<Integer> idStack;
    /**
     * Ids of composites opened since the last leaf was visited. They are still waiting for a
     * representative node.
     */
    private List<Integer> pendingIds;
    private PrintWriter out;
    /**
     * Indent level of the output. It also shows when the outermost composite is closing, which is
     * at depth 1.
     */
    private int depth;

    /**
     * A buffered transition whose source and target are already suffixed with the enclosing
     * composite id, ready for lookup in nameToLabel.
     */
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
        out.println(XorStrings.xorChars(""));
        out.println(XorStrings.xorChars(""));
        out.println(XorStrings.xorChars(""));
    }

    @Override
    public void endVisit() throws VisitException {
        out.println(XorStrings.xorChars(""));
    }

    @Override
    public void endComposite() throws VisitException {
        // The pop comes first so that transitions visited after this composite closes use the
        // parent's id, which is the same suffix its label was registered under.
        idStack.pop();
        // Depth 1 means the outermost composite is closing, so every state has a label and the
        // buffered edges can be resolved. Nested composites only close their block here.
        if (depth == 1) {
            for (dotTransition t : edges) {
                printEdge(t);
            }
        } else {
            exitLevel();
            printIndent();
            out.println(XorStrings.xorChars(""));
        }
    }

    @Override
    public void visitTransition(String source, String target, String label, Guard guard) throws VisitException {
        // Transitions arrive after their source has been closed, so the top of idStack is the
        // parent's id. For example, leaf "a" in composite 1 was stored as "a1", and its transition
        // looks up "a1".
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
        out.print(XorStrings.xorChars("") + name + XorStrings.xorChars(""));
        if (accepting) {
            out.print(XorStrings.xorChars(""));
        }
        out.println(XorStrings.xorChars(""));
        // composite states opened since the last leaf are represented by this node
        for (Integer id : pendingIds) {
            nodeLabels.put(id, label);
        }
        // Clearing means only the first leaf after a composite opens can represent it. If A (id 1)
        // opens B (id 2) and leaf x follows, both ids map to x, and later leaves leave them
        // unchanged.
        pendingIds.clear();
    }

    @Override
    public void beginComposite(String name, boolean accepting) throws VisitException {
        // The root composite, seen at depth 0, writes no block and gets no label. It only pushes
        // an id and raises the depth.
        if (depth != 0) {
            printIndent();
            out.println(XorStrings.xorChars("") + nextId + XorStrings.xorChars(""));
            printIndent();
            out.println(XorStrings.xorChars("") + name + XorStrings.xorChars(""));
            if (accepting) {
                printIndent();
                out.println(XorStrings.xorChars(""));
            } else {
                printIndent();
                out.println(XorStrings.xorChars(""));
            }
            printIndent();
            out.print(XorStrings.xorChars(""));
            // deeper levels get darker, down to a minimum of 90
            int grey = 255 - depth * 15;
            // Depth 2 gives 225 and depth 11 gives 90. From depth 12 on, the formula would go
            // below 90, so the value is held at 90.
            if (grey < 90) {
                grey = 90;
            }
            out.printf(XorStrings.xorChars(""), grey, grey, grey);
            out.println(XorStrings.xorChars(""));
            printIndent();
            out.print(XorStrings.xorChars(""));
            if (accepting) {
                out.println(XorStrings.xorChars(""));
            } else {
                out.println(XorStrings.xorChars(""));
            }

            // The label is stored under the parent's id, because it is computed before this
            // composite's own id is pushed. pendingIds then waits for the leaf that will represent
            // this block.
            String label = nextLabel();
            nameToLabel.put(name + idStack.peek(), label);
            labelToId.put(label, nextId);
            pendingIds.add(nextId);

        }
        // The push also happens for the root. Because the constructor already pushed 0 and nextId
        // is still 0, the root's children are suffixed with 0.
        idStack.push(nextId);
        nextId++;
        enterLevel();

    }
    //
    // Utilities
    //

    private void printEdge(dotTransition edge) {
        // Resolves both endpoints. A label found in labelToId belongs to a composite, so that end
        // is swapped for the leaf recorded in nodeLabels and extra attributes naming its block id
        // are added. The four branches cover both ends composite, only the source, only the
        // target, or neither.
        String sourceLabel = nameToLabel.get(edge.source);
        String targetLabel = nameToLabel.get(edge.target);
        String attributes = XorStrings.xorChars("");
        printIndent();
        if (labelToId.containsKey(sourceLabel) && labelToId.containsKey(targetLabel)) {
            String sourceCluster = XorStrings.xorChars("") + labelToId.get(sourceLabel);
            String targetCluster = XorStrings.xorChars("") + labelToId.get(targetLabel);
            attributes = XorStrings.xorChars("") + sourceCluster + XorStrings.xorChars("")
                    + targetCluster + XorStrings.xorChars("");
            out.print(nodeLabels.get(labelToId.get(sourceLabel)) + XorStrings.xorChars("")
                    + nodeLabels.get(labelToId.get(targetLabel)) + attributes);
        } else if (labelToId.containsKey(sourceLabel)) {
            String sourceCluster = XorStrings.xorChars("") + labelToId.get(sourceLabel);
            attributes = XorStrings.xorChars("") + sourceCluster + XorStrings.xorChars("");
            out.print(nodeLabels.get(labelToId.get(sourceLabel)) + XorStrings.xorChars("") + targetLabel
                    + attributes);
        } else if (labelToId.containsKey(targetLabel)) {
            String targetCluster = XorStrings.xorChars("") + labelToId.get(targetLabel);
            attributes = XorStrings.xorChars("") + targetCluster + XorStrings.xorChars("");
            out.print(sourceLabel + XorStrings.xorChars("") + nodeLabels.get(labelToId.get(targetLabel))
                    + attributes);
        } else {
            out.print(sourceLabel + XorStrings.xorChars("") + targetLabel + XorStrings.xorChars(""));
        }
        out.print(XorStrings.xorChars(""));
        out.print(XorStrings.xorChars(""));
        out.println(XorStrings.xorChars("") + edge.label + XorStrings.xorChars(""));
    }

    private String nextLabel() {
        // The post-increment gives each call a new number, starting at 0, so labels are unique
        // within one printer.
        return XorStrings.xorChars("") + (labelCounter++);
    }

    private void enterLevel() {
        depth++;
    }

    private void exitLevel() {
        depth--;
    }

    private void printIndent() {
        // Writes one indent unit per nesting level.
        for (int i = 0; i < depth; i++) {
            out.print(XorStrings.xorChars(""));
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
        // Seeds idStack with 0 so that peek works before the first composite opens.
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

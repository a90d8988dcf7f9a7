/*
 * Converts an XML input file into a dot graph file and, optionally, a rendered output produced by
 * running an external dot executable. main turns the command-line arguments into a configured
 * instance, and every constructor normalises and checks the input file and output directory.
 * convert then reads the executable path from a settings file and writes the graph with
 * XmlTranslationLoader and DotWriter, retrying with DotTransformer and DotPrinter if that fails.
 * Each pipeline writes the dot file, runs the executable only when renderGraph is set, and deletes
 * the dot file only when deleteDotFile is set. runConversion is a separate mode that only parses
 * and loads the input with both pipelines and reports any errors.
 */
package mitaRex;

import hfsm.StateException;
import impl.DotPrinter;
import impl.DotWriter;
import impl.HfsmBuilder;
import impl.XmlSourceReader;
import app.xml.translation.DotTransformer;
import app.xml.translation.ParseException;
import app.xml.translation.XmlTransformer;
import app.xml.translation.XmlTranslationLoader;
import unnamed.XorStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

public class XmlToDot {
    private String inputPath = null;
    /**
     * Looked up on the classpath once, when the class loads. Class.getResource gives null when the
     * resource is absent, and the value is passed to XmlTranslationLoader as it is.
     */
    private static final URL stylesheetUrl = XmlToDot.class.getResource(XorStrings.xorChars(""));
    /**
     * Printed only by printUsage, as the first printf argument next to formatFlag.
     */
    private static final byte defaultMode = 0;
    private String outputDir = null;
    private String dotPath = null;
    /**
     * Both flags default to true, and only the boolean constructors change them, after the paths
     * have already been validated.
     */
    private boolean renderGraph = true;
    private static final String outputSuffix = "";
    private static final byte formatFlag = 5;
    /**
     * Stylesheet resource for the fallback DotTransformer pipeline, used by writeGraphAlt and
     * runConversion.
     */
    private static final URL altStylesheetUrl = XmlToDot.class.getResource(XorStrings.xorChars(""));
    private boolean deleteDotFile = true;

    /**
     * Cuts the input file's name at the last occurrence of a fixed separator. The check index > 0
     * keeps the whole name both when the separator is absent (index -1) and when the name starts
     * with it (index 0), so a leading separator never gives an empty base name.
     */
    private String getBaseName() {
        final File input = new File(inputPath);
        String name = input.getName();

        String baseName = null;
        final int index = name.lastIndexOf(XorStrings.xorChars(""));
        if(index > 0)
            baseName = name.substring(0, index);
        else
            baseName = name;
        return baseName;
    }

    /**
     * Joins outputDir, the platform separator, the base name and a fixed suffix. runDot appends
     * this to one of the arguments it passes to the dot executable.
     */
    private String getBasePath() {
        StringBuilder builder = new StringBuilder();
        builder.append(outputDir);
        builder.append(File.separator);
        builder.append(getBaseName());
        builder.append(XorStrings.xorChars(""));
        return builder.toString();
    }
    /**
     * Path of the dot file: outputDir, separator, base name and a fixed suffix. writeGraph and
     * writeGraphAlt write to it, runDot passes it as the last argument and deleteOutput removes
     * it, so all of them depend on this one method.
     */
    private String getOutputPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(outputDir);
        builder.append(File.separator);
        builder.append(getBaseName());
        builder.append(XorStrings.xorChars(""));
        return builder.toString();
    }

    private void deleteOutput() throws IOException {
        File dot = new File(getOutputPath());
        // A delete that returns false, because the file is missing or cannot be removed, becomes
        // an IOException, which the writeGraph methods wrap into their own failure.
        if(!dot.delete()) { throw new IOException(XorStrings.xorChars("")); }
    }

    /**
     * Fills dotPath, which runDot requires. It does nothing when rendering is off.
     */
    private void loadDotPath() throws IOException {
        if(!renderGraph)
            return;

        // The settings file name is resolved against the current working directory, not against
        // the input or output location.
        File data = new File(XorStrings.xorChars(""));
        data = data.getAbsoluteFile();

        // When the settings file is missing, a one-line template is created and the method still
        // throws, so the first run always stops here until the file is edited. A failure to create
        // the file throws a different message.
        if(!data.exists()) {
            try {
                data.createNewFile();
                PrintWriter file = new PrintWriter(data);
                file.println(XorStrings.xorChars(""));
                file.close();
            }
            catch(Exception ex) {
                throw new IOException(XorStrings.xorChars(""));
            }
            throw new IOException(XorStrings.xorChars(""));
        }

        // The first line of the settings file holds the path of the dot executable.
        LineNumberReader reader = new LineNumberReader(new FileReader(data));
        String line = reader.readLine();
        reader.close();
        // An empty settings file gives a null first line.
        if(line == null) {
            throw new IOException(XorStrings.xorChars(""));
        }

        File dot = new File(line);
        // The path is checked for existence and execute permission before it is made absolute, so
        // a relative entry is resolved against the working directory.
        if(!dot.exists() || !dot.canExecute()) {
            throw new IOException(XorStrings.xorChars(""));
        }

        if(!dot.isAbsolute()) {
            dot = dot.getAbsoluteFile();
        }

        dotPath = dot.getPath();
    }

    private void runDot() throws XmlToDotException {
        if(dotPath == null) { throw new XmlToDotException(XorStrings.xorChars("")); }
        // Argument array handed to exec without a shell: the executable, a fixed option, a fixed
        // prefix joined to getBasePath(), and the dot file path.
        String[] command = { dotPath, XorStrings.xorChars(""), XorStrings.xorChars("") + getBasePath(), getOutputPath() };

        try {
            Process process = Runtime.getRuntime().exec(command);
            // Stderr is read to its end before waitFor so the child cannot stall on a full pipe,
            // and the captured text goes into the failure message.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringWriter message = new StringWriter();
            char[] buf = new char[256];
            int read = 0;
            while((read = reader.read(buf)) > 0) {
                message.write(buf, 0, read);
            }
            int status = process.waitFor();
            // A non-zero exit status is thrown as a plain Exception that carries the captured
            // stderr. The catch below turns it, like any exec or read failure, into an
            // XmlToDotException with a fixed prefix.
            if(status != 0) {
                StringWriter msg = new StringWriter();
                PrintWriter file = new PrintWriter(msg);
                file.println(XorStrings.xorChars(""));
                file.println(XorStrings.xorChars(""));
                file.print(message.toString());
                file.println(XorStrings.xorChars(""));
                throw new Exception(msg.toString());
            }
        }
        catch(Exception ex) {
            throw new XmlToDotException(new StringBuilder(XorStrings.xorChars("")).append(ex.getMessage()).toString());
        }
    }

    /**
     * Primary pipeline: validate, load, write the dot file, then render and delete, in that order,
     * because the executable reads the file before it may be removed.
     */
    private void writeGraph() throws XmlToDotException {
        Exception err = null;
        try {
            XmlTranslationLoader loader = new XmlTranslationLoader(new XmlSourceReader(), stylesheetUrl);
            boolean parsed = loader.validate(inputPath);
            // This exception is not one of the three caught below, so it leaves the method
            // unwrapped.
            if(!parsed) { throw new XmlToDotException(XorStrings.xorChars("")); }
            loader.load();
            FileWriter writer = new FileWriter(getOutputPath());
            // The writer is closed even when walking the result fails, so the file handle is
            // released before the error reaches the caller.
            try {
                DotWriter<String> dot = new DotWriter<String>(writer);
                loader.getResult().walk(dot);
            }
            finally {
                writer.close();
            }
            if(renderGraph) {
                runDot();
            }
            if(deleteDotFile) {
                deleteOutput();
            }
        }
        catch(ParseException ex) {
            err = ex;
        }
        catch(StateException ex) {
            err = ex;
        }
        catch(IOException ex) {
            err = ex;
        }
        // ParseException, StateException and IOException all end up here. Each becomes one
        // XmlToDotException whose message is a fixed prefix plus the cause's message, and the
        // cause object itself is not kept.
        if(err != null) {
            throw new XmlToDotException(new StringBuilder(XorStrings.xorChars("")).append (err.getMessage()).toString());
        }
    }

    /**
     * Prints fixed help text. defaultMode and formatFlag are the arguments of the one formatted
     * line.
     */
    private static void printUsage() {
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.printf(XorStrings.xorChars(""), defaultMode, formatFlag);
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
    }

    /**
     * The input must be an existing, readable regular file, and the output location must be an
     * existing, writable directory. The first check that fails throws an IOException with the
     * offending path formatted into its message.
     */
    private void validatePaths() throws IOException {
        File f = new File(inputPath);
        if(!f.exists()) {
            throw new IOException(String.format(XorStrings.xorChars(""), inputPath));
        }
        else if(f.isDirectory() || !f.isFile()) {
            throw new IOException(String.format(XorStrings.xorChars(""), inputPath));
        }
        else if(!f.canRead()) {
            throw new IOException(String.format(XorStrings.xorChars(""), inputPath));
        }
        f = new File(outputDir);
        if(!f.exists()) {
            throw new IOException(String.format(XorStrings.xorChars(""), outputDir));
        }
        else if(!f.isDirectory() || f.isFile()) {
            throw new IOException(String.format(XorStrings.xorChars(""), outputDir));
        }
        else if(!f.canWrite()) {
            throw new IOException(String.format(XorStrings.xorChars(""), outputDir));
        }
    }

    /**
     * Makes inputPath absolute and, when no output directory was given, uses the input's parent.
     * For example, input graphs/a.xml with working directory /work becomes /work/graphs/a.xml,
     * with output directory /work/graphs. It must run before validatePaths, which needs a non-null
     * outputDir.
     */
    private void normalizePaths() {
        File ipt = new File(inputPath);
        if(!ipt.isAbsolute()) {
            ipt = ipt.getAbsoluteFile();
            inputPath = ipt.getAbsolutePath();
        }
        if(outputDir == null) {
            outputDir = ipt.getParent();
        }
        File out = new File(outputDir);
        if(!out.isAbsolute()) {
            outputDir = out.getAbsolutePath();
        }
    }

    /**
     * Picks a constructor by argument count. None, or a help option, prints usage. One argument is
     * the input file with default flags. Two are an option or an output directory, followed by the
     * input. Three are an option, an output directory and the input. More print usage.
     */
    public static void main(String args[]) {
        XmlToDot converter = null;
        boolean silent = false;
        System.out.println();
        try {
            if(args.length == 0 || args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                printUsage();
                return;
            }
            else if(args.length == 1) {
                converter = new XmlToDot(args[0]);
            }
            else if(args.length == 2) {
                if(args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                    converter = new XmlToDot(args[1]);
                    silent = true;
                }
                else if(args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                    // This option turns off both rendering and deletion of the dot file.
                    converter = new XmlToDot(args[1], false, false);
                }
                else if(args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                    // This option renders but keeps the dot file.
                    converter = new XmlToDot(args[1], true, false);
                }
                else {
                    // An unrecognised first argument is taken as the output directory, with
                    // args[1] as the input.
                    converter = new XmlToDot(args[1], args[0]);
                }
            }
            else if(args.length == 3){
                if(args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                    converter = new XmlToDot(args[2], args[1], false, false);
                }
                else if(args[0].equalsIgnoreCase(XorStrings.xorChars("")) || args[0].equalsIgnoreCase(XorStrings.xorChars(""))) {
                    converter = new XmlToDot(args[2], args[1], true, false);
                }
                else {
                    // Any other option given with three arguments is reported through the
                    // IOException catch below, in the same way as a path validation failure.
                    throw new IOException(XorStrings.xorChars(""));
                }
            }
            else {
                printUsage();
                return;
            }
        }
        catch(IOException ex) {
            // Constructor failures from normalizePaths or validatePaths are printed here and end
            // the program before any conversion starts.
            System.out.println(ex.getMessage());
            return;
        }
        try {
            // The silent flag selects runConversion, which reports its own errors and declares no
            // exception. Otherwise convert runs between two status lines.
            if(silent) {
                converter.runConversion();
            }
            else {
                System.out.println(XorStrings.xorChars(""));
                converter.convert();
                System.out.println(XorStrings.xorChars(""));
            }
        }
        catch(XmlToDotException ex) {
            System.out.println(XorStrings.xorChars(""));
            System.out.println(ex.getMessage());
        }
        catch(Exception ex) {
            // Catches anything else, so the program ends with a message instead of a stack trace.
            System.out.println(XorStrings.xorChars(""));
            System.out.println(ex.getMessage());
        }
    }


    /**
     * Input-only form: normalizePaths sets the output directory to the input's parent.
     */
    public XmlToDot(String ipt) throws IOException {
        inputPath = ipt;
        outputDir = null;
        normalizePaths();
        validatePaths();
    }

    public XmlToDot(String ipt, String out) throws IOException {
        inputPath = ipt;
        outputDir = out;
        normalizePaths();
        validatePaths();
    }

    /**
     * The flags are assigned after this(ipt) has validated the paths, so a bad path throws before
     * they take effect.
     */
    public XmlToDot(String ipt, boolean renderGraph, boolean deleteDotFile) throws IOException {
        this(ipt);
        this.renderGraph = renderGraph;
        this.deleteDotFile = deleteDotFile;
    }

    public XmlToDot(String ipt, String out, boolean renderGraph, boolean deleteDotFile) throws IOException {
        this(ipt, out);
        this.renderGraph = renderGraph;
        this.deleteDotFile = deleteDotFile;
    }

    /**
     * Fallback pipeline with the same steps and error handling as writeGraph, built from
     * DotTransformer, HfsmBuilder and DotPrinter. Because FileWriter truncates, it overwrites any
     * dot file that writeGraph left behind.
     */
    private void writeGraphAlt() throws XmlToDotException {
        Exception err = null;
        try {
            XmlTransformer transformer = new DotTransformer(new HfsmBuilder(), altStylesheetUrl);
            boolean parsed = transformer.validate(inputPath);
            if(!parsed) { throw new XmlToDotException(XorStrings.xorChars("")); }
            transformer.load();
            FileWriter writer = new FileWriter(getOutputPath());
            try {
                DotPrinter<String> dot = new DotPrinter<String>(writer);
                transformer.getResult().accept(dot);
            }
            finally {
                writer.close();
            }
            if(renderGraph) {
                runDot();
            }
            if(deleteDotFile) {
                deleteOutput();
            }
        }
        catch(ParseException ex) {
            err = ex;
        }
        catch(StateException ex) {
            err = ex;
        }
        catch(IOException ex) {
            err = ex;
        }
        if(err != null) {
            throw new XmlToDotException(new StringBuilder(XorStrings.xorChars("")).append (err.getMessage()).toString());
        }
    }

    /**
     * Only parses and loads the input, first with XmlTranslationLoader and then, if that throws,
     * with DotTransformer. It writes no dot file and never runs the executable, and a success at
     * either step returns at once.
     */
    public void runConversion() {
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        try {
            System.out.println(XorStrings.xorChars(""));
            XmlTranslationLoader loader = new XmlTranslationLoader(new XmlSourceReader(), stylesheetUrl);
            loader.setSource(inputPath);
            loader.parse(inputPath);
            loader.load();
            System.out.println(XorStrings.xorChars(""));
            return;
        }
        catch(Exception ex) {
            // Prints the message of the exception and of up to three of its causes, stopping early
            // at the end of the chain.
            Throwable err = ex;
            int i = 0;
            while(i < 4 && err != null) {
                System.out.println(err.getMessage());
                err = err.getCause();
                i++;
            }
        }
        // Only reached when the first loader failed.
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        try {
            System.out.println(XorStrings.xorChars(""));
            XmlTransformer transformer = new DotTransformer(new HfsmBuilder(), altStylesheetUrl);
            transformer.setSource(inputPath);
            transformer.parse(inputPath);
            transformer.load();
            System.out.println(XorStrings.xorChars(""));
            return;
        }
        catch(Exception ex) {
            Throwable err = ex;
            int i = 0;
            while(i < 4 && err != null) {
                System.out.println(err.getMessage());
                err = err.getCause();
                i++;
            }
        }
        // Reached only when both attempts have failed.
        System.out.println(XorStrings.xorChars(""));
        System.out.println();
        System.out.println(XorStrings.xorChars(""));
    }
    /**
     * Loads the executable path first, so a missing or broken settings file stops the run before
     * any parsing. It then tries writeGraph and, if that fails, writeGraphAlt. If both fail, their
     * messages are printed and a new exception with a fixed message is thrown, with neither
     * failure attached as its cause.
     */
    public void convert() throws XmlToDotException {
        try {
            if(renderGraph) {
                loadDotPath();
            }
        }
        catch(IOException ex) {
            throw new XmlToDotException(ex.getMessage());
        }
        try {
            System.out.print(XorStrings.xorChars(""));
            writeGraph();
            System.out.println(XorStrings.xorChars(""));
        }
        catch(XmlToDotException ex) {
            System.out.println(XorStrings.xorChars(""));
            System.out.println(ex.getMessage());
            // Fall back to the alternative transformer.
            try {
                System.out.print(XorStrings.xorChars(""));
                writeGraphAlt();
                System.out.println(XorStrings.xorChars(""));
            }
            catch(XmlToDotException alt) {
                System.out.println(XorStrings.xorChars(""));
                System.out.println(alt.getMessage());
                throw new XmlToDotException(XorStrings.xorChars(""));
            }
        }
    }
}

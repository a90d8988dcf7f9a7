/*
 * Loads hierarchical machines from XML through DotTransformer and HfsmBuilder, then checks the
 * built tree, how it steps and which documents are refused.
 */
package app.xml.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import impl.HfsmBuilder;
import impl.SimpleState;
import utilities.Logger;

class DotTransformerTest {
	@TempDir
	Path dir;

	private XmlTransformer load(String xml) throws Exception {
		Path file = dir.resolve("machine.xml");
		Files.writeString(file, xml);
		// The URL passed here is only stored; the path given to parse is what gets read.
		XmlTransformer transformer = new DotTransformer(new HfsmBuilder(), null);
		transformer.setSource(file.toString());
		transformer.parse(file.toString());
		transformer.load();
		return transformer;
	}

	@Test
	void loadsTheStateTreeThatSteps() throws Exception {
		String xml = new String(getClass().getResourceAsStream("/machine.xml").readAllBytes());
		SimpleState root = (SimpleState) load(xml).getResult();
		assertNotNull(root.getChild("On").getChild("Idle"));
		// A second load of the same text must give a root equal to the first.
		assertEquals(root, load(xml).getResult());

		List<String> lines = new ArrayList<String>();
		root.setLogger(new Logger() {
			@Override
			public void logInfo(String message) {
				lines.add(message);
			}
		});
		root.activate();
		root.step(null);
		// The first logged name is the root composite, which load names after the document
		// element's tag.
		assertEquals(List.of("machine", "Off"), lines);
		lines.clear();
		root.step(null);
		assertEquals(List.of("machine", "On", "Idle"), lines);
	}

	@Test
	void unreadableFilesAreRefused() throws Exception {
		Path file = dir.resolve("bad.xml");
		Files.writeString(file, "<machine><state");
		XmlTransformer transformer = new DotTransformer(new HfsmBuilder(), null);
		// A truncated document and a missing file both fail, since parse turns any exception into
		// a ParseException and validate maps that to false.
		assertFalse(transformer.validate(file.toString()));
		assertFalse(transformer.validate(dir.resolve("missing.xml").toString()));
		assertThrows(ParseException.class, () -> transformer.parse(file.toString()));
	}

	@Test
	void hierarchyRulesAreParseErrors() {
		// Both documents are well-formed, so the ParseException comes from load rewrapping the
		// builder's VisitException: in the first, C targets B, which is nested inside A; the
		// second has two accepting states side by side.
		assertThrows(ParseException.class, () -> load("<m><state id='A'><state id='B'/></state>"
				+ "<state id='C'><transition target='B'>x</transition></state></m>"));
		assertThrows(ParseException.class, () -> load("<m><state id='A' accepting='true'/>"
				+ "<state id='B' accepting='true'/></m>"));
	}
}

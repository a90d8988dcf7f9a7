/*
 * Drives XmlToDot through main and its constructors, using a copy of the machine.xml resource that
 * sits alone in an input folder beside an empty output folder. Each test reads what the tool
 * prints by swapping standard output. Some tests also check that neither folder gained a file and
 * that the input stayed byte for byte the same.
 */
package mitaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class XmlToDotTest {
	private static final String NL = System.lineSeparator();

	@TempDir
	Path dir;
	private Path input;
	private Path out;

	@BeforeEach
	void setUp() throws Exception {
		Files.createDirectory(dir.resolve("in"));
		input = dir.resolve("in").resolve("machine.xml");
		Files.copy(getClass().getResourceAsStream("/machine.xml"), input);
		out = Files.createDirectory(dir.resolve("out"));
	}

	/**
	 * The old stream is restored in finally, so a job that throws still leaves System.out as it
	 * was for later tests.
	 */
	private static String capture(Executable job) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.execute();
		} finally {
			System.setOut(old);
		}
		return buffer.toString();
	}

	private void assertNothingWritten() throws Exception {
		// Nothing may appear in out, and the input folder must still hold only the copied file.
		assertEquals(0, Files.list(out).count());
		assertEquals(1, Files.list(input.getParent()).count());
	}

	@Test
	void usageIsPrintedWithoutArgumentOrWithEmptyOption() throws Throwable {
		for (String[] args : new String[][] { {}, { "" } }) {
			String printed = capture(() -> XmlToDot.main(args));
			assertTrue(printed.isBlank());
			// No arguments and a single empty argument must each print 26 lines that are all
			// blank.
			assertEquals(26, printed.lines().count());
		}
	}

	@Test
	void renderingStopsAtTheSettingsFileNamingTheWorkingFolder() throws Throwable {
		// An empty File resolves against the working directory, so this is the folder the process
		// runs in.
		String folder = new File("").getAbsolutePath();
		assertTrue(capture(() -> XmlToDot.main(new String[] { input.toString() })).contains(folder));
		assertTrue(capture(() -> XmlToDot.main(new String[] { out.toString(), input.toString() })).contains(folder));
		assertNothingWritten();
	}

	@Test
	void badArgumentsPrintTheConvertersError() throws Throwable {
		String[][] runs = { { dir.resolve("missing.xml").toString() },
				{ dir.resolve("missing").toString(), input.toString() },
				{ "a", out.toString(), input.toString() } };
		for (String[] args : runs) {
			// A missing input file, a missing output folder and a three-argument call each print
			// exactly two line separators and nothing else.
			assertEquals(NL + NL, capture(() -> XmlToDot.main(args)));
		}
		assertNothingWritten();
	}

	@Test
	void conversionWithoutRenderingFallsBackToTheHierarchicalLoader() throws Throwable {
		byte[] before = Files.readAllBytes(input);
		capture(() -> new XmlToDot(input.toString(), out.toString(), false, false).convert());
		// The output keeps the input's file name but is written in the out folder.
		String dot = Files.readString(out.resolve("machine.xml"));
		for (String word : new String[] { "Off", "On", "Idle", "Busy", "power", "job", "done" }) {
			assertTrue(dot.contains(word), word);
		}
		assertArrayEquals(before, Files.readAllBytes(input));
	}

	@Test
	void checkRunLoadsTheFileOrPrintsTheParsersError() throws Throwable {
		assertTrue(capture(() -> new XmlToDot(input.toString()).runConversion()).isBlank());
		assertNothingWritten();
		Files.writeString(input, "<machine><state");
		// Truncating the input makes the parse fail, and the error must now appear in the printed
		// text.
		assertFalse(capture(() -> new XmlToDot(input.toString()).runConversion()).isBlank());
	}
}

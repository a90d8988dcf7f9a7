/*
 * Builds a three-state machine by hand through XmlSourceReader's visitor calls, then checks
 * walking, guarded stepping and refusal of unknown states.
 */
package impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import guard.Guard;
import hfsm.Runner;
import hfsm.StateException;
import hfsm.VisitException;
import utilities.Logger;

class XmlSourceReaderTest {

	/**
	 * A starts as current because it is the only accepting state; each test supplies the guards,
	 * so it can steer every step.
	 */
	private static Runner<Integer> machine(Guard<Integer> toB, Guard<Integer> toA, Guard<Integer> toC) throws VisitException {
		XmlSourceReader<Integer> reader = new XmlSourceReader<Integer>();
		reader.beginVisit();
		reader.visitState("A", true);
		reader.visitState("B", false);
		reader.visitState("C", false);
		reader.visitTransition("A", "B", "ab", toB);
		reader.visitTransition("B", "A", "ba", toA);
		reader.visitTransition("B", "C", "bc", toC);
		reader.endVisit();
		return reader.getMachine();
	}

	@Test
	void walkWritesEveryStateAndLabel() throws Exception {
		StringWriter text = new StringWriter();
		machine(env -> true, env -> true, env -> true).walk(new DotWriter<Integer>(text));
		for (String word : new String[] { "A", "B", "C", "ab", "ba", "bc" }) {
			assertTrue(text.toString().contains(word), word);
		}
	}

	@Test
	void runTakesTheOneTransitionWhoseGuardHolds() throws Exception {
		Runner<Integer> runner = machine(env -> env == 1, env -> env > 0, env -> env > 1);
		List<String> lines = new ArrayList<String>();
		runner.setLogger(new Logger() {
			@Override
			public void logInfo(String message) {
				lines.add(message);
			}
		});
		runner.run(0);
		runner.run(1);
		// Traced: run(0) stays in A since 0 == 1 fails, and run(1) moves to B. run(2) finds both
		// B->A (2 > 0) and B->C (2 > 1) hold, so it throws and current stays B. The last run(1)
		// then matches only B->A, since 1 > 1 fails.
		assertThrows(StateException.class, () -> runner.run(2));
		runner.run(1);
		runner.finish();
		assertEquals(List.of("A", "A", "B", "A"), lines);
	}

	@Test
	void transitionToAnUnknownStateIsRefused() {
		XmlSourceReader<Integer> reader = new XmlSourceReader<Integer>();
		assertThrows(VisitException.class, () -> {
			reader.visitState("A", true);
			// Z was never visited, so visitTransition finds no target state and throws.
			reader.visitTransition("A", "Z", "az", env -> true);
		});
	}
}

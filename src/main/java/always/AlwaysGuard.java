/*
 * Guard whose test ignores the environment value and returns true for every input, so a transition
 * using it passes its condition whenever it is checked.
 */
package always;

import guard.AbstractGuard;
import unnamed.XorStrings;

/**
 * Guard that always evaluates to true.
 */
public class AlwaysGuard extends AbstractGuard {

    public AlwaysGuard() {
    }

    @Override
    public boolean test(Object envValues) {
        return true;
    }

    @Override
    public String toString() {
        return XorStrings.xorChars("");
    }
}

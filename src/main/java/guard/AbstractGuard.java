/*
 * Base class for guards: subclasses must supply test and toString, and all subclasses inherit
 * alwaysTrue, which returns true and cannot be overridden.
 */
package guard;

public abstract class AbstractGuard<ENV> implements Guard<ENV> {

    @Override
    abstract public boolean test(ENV envValues);

    @Override
    abstract public String toString();

    public final boolean alwaysTrue(){
        return true;
    }
}

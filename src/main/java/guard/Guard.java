package guard;

/**
 * Interface to describe a guard to be used for transition conditions.
 *
 */
public interface Guard<ENV> {
    /**
     * Tests a guard with an given environments state if this guard is true.
     *
     * @param envValues the environment for this query
     * @return true if the guard evaluates to true, otherwise false
     */
    boolean test(ENV envValues);

    /**
     * {@inheritDoc}
     */
    @Override
    String toString();
}

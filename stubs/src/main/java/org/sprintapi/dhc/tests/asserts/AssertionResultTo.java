// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.asserts;

public class AssertionResultTo {

    public enum State {
        Ok, Failure
    }

    private final AssertionTo assertion;
    private final State state;
    private final String evaluatedPath;
    private final String evaluatedValue;
    private final String actualValue;

    public AssertionResultTo(AssertionTo assertion, State state, String evaluatedPath, String evaluatedValue,
                             String actualValue) {
        this.assertion = assertion;
        this.state = state;
        this.evaluatedPath = evaluatedPath;
        this.evaluatedValue = evaluatedValue;
        this.actualValue = actualValue;
    }

    public AssertionTo getAssertion() {
        return assertion;
    }

    public State getState() {
        return state;
    }

    public String getEvaluatedPath() {
        return evaluatedPath;
    }

    public String getEvaluatedValue() {
        return evaluatedValue;
    }

    /**
     * The text that was compared, or null when the subject has none at the path.
     */
    public String getActualValue() {
        return actualValue;
    }
}

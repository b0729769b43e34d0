// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests;

import java.util.List;

public class TestCaseResult {

    private final String name;
    private final String fullName;
    private final TestResult.State state;
    private final List<TestResult> testResults;

    public TestCaseResult(String name, String fullName, TestResult.State state, List<TestResult> testResults) {
        this.name = name;
        this.fullName = fullName;
        this.state = state;
        this.testResults = testResults;
    }

    public String getName() {
        return name;
    }

    /**
     * The dotted name of the case in its tree: "Shop.Users.Sign up".
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * The worst state of its requests.
     */
    public TestResult.State getState() {
        return state;
    }

    public List<TestResult> getTestResults() {
        return testResults;
    }
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests;

import org.sprintapi.dhc.async.AsyncStreamWithResult;
import org.sprintapi.dhc.function.Consumer;

public interface TestRunner {

    /**
     * Runs the requests of the scenario; each result goes to the consumer and the stream, which
     * closes with the result of the whole case.
     */
    AsyncStreamWithResult<TestResult, TestCaseResult> run(ScenarioTo scenario, Consumer<TestResult> consumer);
}

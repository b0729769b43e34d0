/*
 * Script service that evaluates expressions by running them on a fixed engine and runtime, falling
 * back to the unchanged expression text whenever evaluation yields nothing or fails. evaluate logs
 * and screens out blank input, then doEval does the run with the DAOs passed on each call. restore
 * and suspend keep no state and resolve at once.
 */
package com.obletix.dhc;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.PromiseHandler;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.script.ScriptEngine;
import org.sprintapi.dhc.script.ScriptService;
import org.sprintapi.dhc.script.runtime.ScriptRuntime;
import org.sprintapi.dhc.utils.Function;
import org.sprintapi.dhc.utils.StringUtils;

public class ScriptServiceImpl implements ScriptService {

    final ScriptEngine engine;
    final ScriptRuntime runtime;
    final ContextsDao contextsDao;
    final RepositoryDao repositoryDao;
    final LogService log;

    public ScriptServiceImpl(ScriptEngine engine, ScriptRuntime runtime, ContextsDao contextDao, RepositoryDao repositoryDao, LogService log) {
       this.engine = engine;
       this.runtime = runtime;
       this.contextsDao = contextDao;
        this.repositoryDao = repositoryDao;
        this.log = log;
    }

    public Promise<Void> restore() {
        return Promises.when();
    }

    public Promise<Void> suspend() {
        return Promises.when();
    }

    public Promise<String> evaluate(String expression, ContextsDao contextsDao, RepositoryDao repositoryDao) {
        log.debug(ScriptServiceImpl.class, "evaluate('" + expression + "') with Context ('" + contextsDao + "') and Repository ('" + repositoryDao + "')");
        // Input that StringUtils.isBlank accepts is returned as is and never reaches the engine.
        if (StringUtils.isBlank(expression)) {
            return Promises.when(expression);
        }
        return doEval(expression, contextsDao, repositoryDao);
    }

    protected Promise<String> doEval(final String expression, ContextsDao contextsDao, RepositoryDao repositoryDao) {
        return engine.run(runtime, expression, contextsDao, repositoryDao)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String input) {
                        // A null engine result is replaced by the input, so an expression such as
                        // {{missing}} that yields null comes back as {{missing}}.
                        return input == null ? expression : input;
                    }
                }).recoverOnReject(new PromiseHandler<Throwable>() {
                    @Override
                    public Object on(Throwable param) {
                        // A rejected run is recovered with the original expression, so callers
                        // receive the raw text instead of the error.
                        return expression;
                    }
                });
    }

}

/*
 * Script runtime that resolves variables first from a supplied Properties table and otherwise
 * through the inherited AbstractScriptRuntime lookup. The constructor hands every collaborator to
 * the superclass and also keeps its own references for the protected hooks: getContext reads the
 * selected context, and fetchResponseBody and findLastResponse go to the RepositoryDaoMem field.
 * Those hooks use the constructor's DAOs, not the ones passed into getVariable.
 */
package com.obletix.dhc;

import com.obletix.dhc.dao.RepositoryDaoMem;

import java.util.Properties;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.platform.Base64;
import org.sprintapi.dhc.platform.CryptoApi;
import org.sprintapi.dhc.platform.RandomValueGenerator;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.script.runtime.ScriptValue;
import org.sprintapi.dhc.script.runtime.impl.AbstractScriptRuntime;
import org.sprintapi.dhc.script.value.ScriptStringValue;
import org.sprintapi.dhc.utils.StringUtils;

public class ScriptRuntimeImpl extends AbstractScriptRuntime {

    final JsonEngine jsonEngine;
    final ContextsDao contextDao;
    final RepositoryDaoMem repositoryDao;
    /**
     * May be null, in which case every lookup falls through to the superclass.
     */
    final Properties variables;
    final LogService log;

    public ScriptRuntimeImpl(Base64 base64, CryptoApi crypto, JsonEngine jsonEngine, RandomValueGenerator randomValueGenerator, BlobReader blobReader, Properties variables, ContextsDao contextDao, RepositoryDaoMem repositoryDao, LogService log) {
        super(base64, crypto, jsonEngine, randomValueGenerator, blobReader, contextDao, repositoryDao, log);
        this.contextDao = contextDao;
        this.repositoryDao = repositoryDao;
        this.jsonEngine = jsonEngine;
        this.log = log;
        this.variables = variables;
    }

    @Override
    public Promise<ScriptValue> getVariable(String path, ContextsDao contextDao, RepositoryDao repositoryDao) {
        // A path that StringUtils.isBlank rejects resolves at once through an empty
        // Promises.when(), before any logging or lookup.
        if (StringUtils.isBlank(path)) {
            return Promises.when();
        }
        log.debug(ScriptRuntimeImpl.class, "getVariable('" + path + "')");
        // containsKey sees only entries stored directly, not Properties defaults, and getProperty
        // returns null for non-String values; in both cases the lookup falls through to super.
        // Example: variables holding host=localhost makes path host resolve to the string
        // localhost without touching the DAOs.
        if (variables != null && variables.containsKey(path)) {
            String value = variables.getProperty(path);
            if (value != null) {
                return Promises.when(new ScriptStringValue(value, jsonEngine, log));
            }
        }
        return super.getVariable(path, contextDao, repositoryDao);
    }

    protected Promise<ContextTo> getContext() {
        return contextDao.readSelected();
    }

    protected Promise<ResponseBodyTo> fetchResponseBody(ResponseBodyTo responseBody) {
        return repositoryDao.fetchResponseBody(responseBody);
    }

    protected Promise<HttpResponseTo> findLastResponse(String requestId) {
        log.debug(ScriptRuntimeImpl.class, "findLastResponse(" + requestId + ")");
        return repositoryDao.findLastResponse(requestId);
    }


}

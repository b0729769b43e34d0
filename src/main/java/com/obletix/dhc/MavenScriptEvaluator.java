/*
 * Extends the DHC script evaluator so that a script variable is first looked up in a Properties
 * set, such as values passed with -D, before the inherited lookup is used. The constructor also
 * wires the evaluator's two response callbacks to the in-memory repository, so the last response
 * for a request and its body are served from what RepositoryDaoMem holds.
 */
package com.obletix.dhc;

import com.obletix.dhc.dao.RepositoryDaoMem;

import java.util.Properties;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.log.LogService;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.platform.Base64;
import org.sprintapi.dhc.platform.CryptoApi;
import org.sprintapi.dhc.platform.RandomValueGenerator;
import org.sprintapi.dhc.platform.blob.BlobReader;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.script.ScriptEvaluator;
import org.sprintapi.dhc.script.runtime.ScriptValue;
import org.sprintapi.dhc.script.value.ScriptStringValue;
import org.sprintapi.dhc.utils.StringUtils;

/**
 * An extension of {@link ScriptEvaluator} to support `-Dvariable=value' parameters.
 */
public class MavenScriptEvaluator extends ScriptEvaluator {

    private final JsonEngine jsonEngine;
    /**
     * May be null; then every non-blank lookup goes straight to the inherited logic.
     */
    private final Properties variables;

    MavenScriptEvaluator(Base64 base64, CryptoApi crypto, JsonEngine jsonEngine,
                         RandomValueGenerator randomValueGenerator, BlobReader blobReader,
                         Properties variables,
                         final RepositoryDaoMem repositoryDao,
                         LogService logService) {
        // The first callback maps a request id to its last stored response. The second fetches a
        // response body, and the in-memory repository returns the body it is given.
        super(base64, crypto, jsonEngine,
                randomValueGenerator, blobReader, logService,
                new Function<String, Promise<HttpResponseTo>>() {
                    @Override
                    public Promise<HttpResponseTo> apply(String id) {
                        return repositoryDao.findLastResponse(id);
                    }
                },
                new Function<ResponseBodyTo, Promise<ResponseBodyTo>>() {
                    @Override
                    public Promise<ResponseBodyTo> apply(ResponseBodyTo responseBodyTo) {
                        return repositoryDao.fetchResponseBody(responseBodyTo);
                    }
                });
        // Kept so property values can be wrapped as script string values.
        this.jsonEngine = jsonEngine;
        this.variables = variables;
    }

    @Override
    public Promise<ScriptValue> getVariable(String path, ContextsDao contextDao,
                                            RepositoryDao repositoryDao) {
        // A blank path resolves empty without consulting the properties or the superclass.
        if (StringUtils.isBlank(path)) {
            return Promises.of();
        } else if (variables != null && variables.containsKey(path)) {
            // Try to get from maven properties supplied by -D options
            String value = variables.getProperty(path);
            // Properties.getProperty returns null for a key whose value is not a String, so
            // containsKey alone is not enough. In that case, or when the key is absent, lookup
            // falls through to the superclass. For example, a property host=localhost yields the
            // string value "localhost".
            if (value != null) {
                return Promises.of(new ScriptStringValue(value, jsonEngine));
            }
        }
        // Delegate to general logic
        return super.getVariable(path, contextDao, repositoryDao);
    }
}

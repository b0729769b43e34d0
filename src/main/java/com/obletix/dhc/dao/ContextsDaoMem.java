/*
 * Keeps contexts in a HashMap keyed by context name and the selected context name in a private
 * config object, returning each result wrapped in a promise. readSelected chains readConfig and
 * findByName. importContexts runs doImport once per requested key under an import policy. Ids are
 * UUIDs assigned when a context without one is first persisted. Lookups by id scan every stored
 * value, while the map key is the name, so two contexts with the same name cannot both be stored.
 */
package com.obletix.dhc.dao;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sprintapi.dhc.async.Deferred;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.PromiseHandler;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.async.impl.DeferredImpl;
import org.sprintapi.dhc.dao.ContextsDao;
import org.sprintapi.dhc.model.ImportPolicy;
import org.sprintapi.dhc.model.context.ContextConfigTo;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.platform.UUIDGenerator;
import org.sprintapi.dhc.utils.ListBuilder;
import org.sprintapi.dhc.utils.Objects;
import org.sprintapi.dhc.utils.StringUtils;

public class ContextsDaoMem implements ContextsDao {
    /**
     * Keyed by name, not id: persisting a context whose name is already stored replaces it, unless
     * the new context has a blank id.
     */
    private final Map<String, ContextTo> contexts;


    /**
     * Selection state lives only in this instance and starts as null. patchSelected writes it and
     * readSelected reads it.
     */
    private final ContextConfigTo config = new ContextConfigTo() {
        String selected;

        @Override
        public String getSelectedContextName() {
            return selected;
        }

        @Override
        public void setSelectedContextName(String selected) {
            this.selected = selected;
        }
    };

    public ContextsDaoMem() {
        this.contexts = new HashMap<>();
    }

    public Promise<List<ContextTo>> list() {
        return Promises.of(
                ListBuilder.<ContextTo> builder().addAll(contexts.values()).build()
        );
    }

    public Promise<ContextTo> findByName(final String contextName) {
        // A blank name resolves empty. An unknown name resolves with the null that the map
        // returns.
        if (!StringUtils.isBlank(contextName)) {
            return Promises.of(contexts.get(contextName));
        } else {
            return Promises.of();
        }
    }

    public Promise<ContextTo> readSelected() {
        final Deferred<ContextTo> deferred = new DeferredImpl<>();
        readConfig().then(new PromiseHandler<ContextConfigTo>() {
            @Override
            public Object on(ContextConfigTo value) {
                // With no selection, the promise resolves empty. Otherwise it resolves with
                // whatever findByName gives, null for an unknown name. Failures from either step
                // are forwarded to the same deferred.
                if (value == null || StringUtils.isBlank(value.getSelectedContextName())) {
                    deferred.resolve();
                } else {
                    findByName(value.getSelectedContextName()).then(new PromiseHandler<ContextTo>() {
                        @Override
                        public Object on(ContextTo value) {
                            deferred.resolve(value);
                            return null;
                        }
                    }).onError(deferred.rejector());
                }
                return null;
            }
        }).onError(deferred.rejector());
        return deferred.promise();
    }

    @Override
    public Promise<ContextTo> persist(ContextTo instance) {
        if (instance != null) {
            // A context without an id whose name is already stored is not saved. The stored
            // context is returned instead, so persisting {name "dev", id ""} when "dev" exists
            // yields the existing "dev" with its id.
            if (StringUtils.isBlank(instance.getId())) {
                if (contexts.containsKey(instance.getName())) {
                    return Promises.of(contexts.get(instance.getName()));
                }
                instance.setId(UUIDGenerator.uuid());
            }
            // With a non-blank id, the put always replaces any context of the same name, even one
            // with a different id.
            contexts.put(instance.getName(), instance);
        }
        // A null instance is not stored and resolves as null.
        return Promises.of(instance);
    }

    public Promise<Void> delete(ContextTo instance) {
        if (instance != null) {
            // Removal is by name, so the stored context with that name goes even if its id differs
            // from the argument's.
            contexts.remove(instance.getName());
        }
        return Promises.of();
    }

    public Promise<ContextConfigTo> readConfig() {
        return Promises.of(config);
    }

    @Override
    public Promise<Void> patchSelected(String contextName) {
        // The name is not checked against the stored contexts. A name that is not stored makes
        // readSelected resolve null.
        config.setSelectedContextName(contextName);
        return Promises.of();
    }

    public Promise<ContextTo> read(String id) {
        if (!StringUtils.isBlank(id)) {
            // Linear scan, because the map is keyed by name. The first context whose id matches is
            // returned.
            for (ContextTo ctx : contexts.values()) {
                if (id.equals(ctx.getId())) {
                    return Promises.of(ctx);
                }
            }
        }
        return Promises.of();
    }

    public Promise<List<ContextTo>> importContexts(final ImportPolicy importPolicy,
                                                   final Map<String, ContextTo> contexts, Set<String> importOnly) {
        // The parameter named contexts shadows the field here, so keys are looked up in the
        // imported map. A null or empty importOnly imports nothing. Keys missing from the imported
        // map are skipped: importOnly {"a","x"} with imported {a, b} imports only a.
        if (!Objects.isNullOrEmpty(importOnly)) {
            List<Promise<ContextTo>> promises = new ArrayList<>();
            for (String key : importOnly) {
                if (contexts.containsKey(key)) {
                    promises.add(doImport(importPolicy, contexts.get(key)));
                }
            }
            // The list holds one entry per imported key. Only entries imported under Override
            // carry a context; the others resolve without one.
            return Promises.<ContextTo>all(promises);
        }
        return Promises.<List<ContextTo>>of();
    }

    public Promise<Integer> count() {
        return Promises.when(contexts.size());
    }

    /**
     * A null policy imports nothing. Override persists as given. Preserve and Update skip a
     * context without an id and persist one whose id and name are not yet stored. Only Update
     * replaces an existing context, and only when the imported timestamp is later. Every branch
     * except Override resolves without a value.
     */
    private Promise<ContextTo> doImport(final ImportPolicy importPolicy, final ContextTo context) {
        final Deferred<ContextTo> deferred = new DeferredImpl<>();
        if (importPolicy == null) {
            deferred.resolve();
        } else {
            switch (importPolicy) {
                case Override:
                    // Returns persist's promise directly, bypassing the deferred, so a blank-id
                    // context whose name is already stored resolves to the stored one.
                    return persist(context);
                case Preserve:
                case Update:
                    if (StringUtils.isBlank(context.getId())) {
                        deferred.resolve();
                    } else {
                        read(context.getId()).then(new PromiseHandler<ContextTo>() {
                            @Override
                            public Object on(ContextTo existing) {
                                // Contexts are stored by name, so one of another id can hold it.
                                existing = existing != null ? existing : contexts.get(context.getName());
                                if (existing == null) {
                                    return persist(context).then(new PromiseHandler<ContextTo>() {
                                        @Override
                                        public Object on(ContextTo value) {
                                            deferred.resolve();
                                            return null;
                                        }
                                    }).onError(deferred.rejector());
                                } else if (ImportPolicy.Update.equals(importPolicy) && context.getLastModified() != null) {
                                    try {
                                        // Both timestamps are parsed as ISO-8601. A missing or
                                        // malformed stored timestamp throws, and the catch below
                                        // turns that into a rejection.
                                        Date dbModified = ISO8601Utils.parse(existing.getLastModified(), new ParsePosition(0));
                                        Date imported = ISO8601Utils.parse(context.getLastModified(), new ParsePosition(0));
                                        // Only a strictly later imported time replaces the stored
                                        // context. An equal or earlier time keeps the stored one.
                                        if (imported.after(dbModified)) {
                                            persist(context).then(new PromiseHandler<ContextTo>() {
                                                @Override
                                                public Object on(ContextTo value) {
                                                    deferred.resolve();
                                                    return null;
                                                }
                                            }).onError(deferred.rejector());
                                        } else {
                                            deferred.resolve();
                                        }
                                    } catch (Exception e) {
                                        deferred.reject(e);
                                    }
                                } else {
                                    // Preserve the existing context in DB
                                    deferred.resolve();
                                }
                                return null;
                            }
                        });
                    }
            }
        }
        return deferred.promise();
    }
}

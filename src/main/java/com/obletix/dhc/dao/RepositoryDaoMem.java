/*
 * Stores entities in a HashMap by id and, in a second map, the latest HTTP client result per
 * request id, answering repository queries through promises. Parent links are held on each entity,
 * so filter and find scan all entities and compare parent ids, and readEntityTree builds a tree by
 * repeated filter calls from the top level down. persistResult fills the last-response map that
 * findLastResponse reads, which MavenScriptEvaluator reaches through its response callback.
 */
package com.obletix.dhc.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.Promises;
import org.sprintapi.dhc.dao.RepositoryDao;
import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.function.Predicate;
import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.model.EntityTreeNode;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.utils.Objects;
import org.sprintapi.dhc.utils.Sequence;
import org.sprintapi.dhc.utils.StringUtils;

/**
 * A simple implementation of {@link RepositoryDao} which stores data in memory
 */
public class RepositoryDaoMem implements RepositoryDao {

    private final Map<String, EntityTo> entitiesById;
    private final Map<String, HttpClientResultTo> lastResponseByEntityId;

    public RepositoryDaoMem() {
        entitiesById = new HashMap<>();
        lastResponseByEntityId = new HashMap<>();
    }

    /**
     * Throws on a null entity, a blank id or an id already stored. An existing entity is never
     * replaced.
     */
    public void persist(EntityTo entity) {
        Objects.requireNonNull(entity);
        if (StringUtils.isBlank(entity.getId())) {
            throw new IllegalArgumentException("ID of the entity should not be blank");
        }
        if (entitiesById.containsKey(entity.getId())) {
            throw new IllegalArgumentException("An entity with the same ID already exists in DB");
        }
        entitiesById.put(entity.getId(), entity);
    }

    public Promise<EntityTo> read(String id) {
        // An unknown id resolves with null.
        return Promises.when(entitiesById.get(id));
    }

    public Promise<EntityTreeNode> readEntityTree(String entityId) {
        // The root node has no entity, so the first filter call matches the top-level entities,
        // whose parent is null.
        final EntityTreeNode root = new EntityTreeNode(null, null);
        return recursiveGatherChildren(this, root);
    }

    private static Promise<EntityTreeNode> recursiveGatherChildren(final RepositoryDao repositoryDao,
                                                                   final EntityTreeNode node) {
        // A null type makes filter return children of every type.
        return repositoryDao.filter(null, node.entity).flatMap(
                new Function<List<EntityTo>, Promise<List<EntityTreeNode>>>() {
                    @Override
                    public Promise<List<EntityTreeNode>> apply(List<EntityTo> children) {
                        List<Promise<EntityTreeNode>> promises = new ArrayList<>();
                        for (EntityTo child : children) {
                            EntityTreeNode childNode = new EntityTreeNode(child, null);
                            // Each child node is attached before its own children are gathered.
                            // Recursion stops where filter returns an empty list. For a top-level
                            // A with a child B, filter runs for the root, A and B: three calls.
                            node.children.add(childNode);
                            promises.add(recursiveGatherChildren(repositoryDao, childNode));
                        }
                        return Promises.<EntityTreeNode> all(promises);
                    }
                }).map(new Function<List<EntityTreeNode>, EntityTreeNode>() {
                    @Override
                    public EntityTreeNode apply(List<EntityTreeNode> whatever) {
                        return node;
                    }
                });
    }

    public Promise<EntityTo> find(final String name, EntityTo parent) {
        if (StringUtils.isBlank(name)) {
            return Promises.of();
        } else {
            // Returns the first entity with that name under that parent. With duplicates, HashMap
            // iteration order decides which one.
            EntityTo match = Sequence.of(entitiesById.values())
                    .filter(new Predicate<EntityTo>() {
                                @Override
                                public boolean test(EntityTo entityTo) {
                                    return Objects.equals(entityTo.getName(), name);
                                }
                            }
                    ).filter(isChildOf(parent)).first().orElse(null);
            return Promises.when(match);
        }
    }

    @Override
    public Promise<List<EntityTo>> filter(final EntityTo.Type type, EntityTo parent) {
        List<EntityTo> entities = Sequence.of(entitiesById.values())
                .filter(isChildOf(parent))
                .filter(new Predicate<EntityTo>() {
                    @Override
                    public boolean test(EntityTo entityTo) {
                        return type == null || entityTo.getType() == type;
                    }
                }).toList();
        return Promises.when(entities);
    }

    private Predicate<EntityTo> isChildOf(final EntityTo parent) {
        return new Predicate<EntityTo>() {
            @Override
            public boolean test(EntityTo entityTo) {
                // Two null parents mean top level. Otherwise the parents match by id, not by
                // identity, so a different object with the same id counts as the same parent.
                return (parent == null && entityTo.getParent() == null)
                        || (parent != null && entityTo.getParent() != null &&
                        Objects.equals(entityTo.getParent().getId(), parent.getId()));
            }
        };
    }

    public Promise<ResponseBodyTo> fetchResponseBody(ResponseBodyTo responseBody) {
        // In-memory implementation persists body along with the response entity
        return Promises.when(responseBody);
    }

    public Promise<HttpResponseTo> findLastResponse(String requestId) {
        // A null id throws. An id with no stored result resolves empty.
        Objects.requireNonNull(requestId);
        if (lastResponseByEntityId.containsKey(requestId)) {
            return Promises.when(lastResponseByEntityId.get(requestId).getResponse());
        }
        return Promises.<HttpResponseTo> of();
    }

    public void persistResult(HttpClientResultTo result) {
        // Keyed by the request's id, so a newer result for the same request replaces the older
        // one.
        lastResponseByEntityId.put(result.getRequest().getId(), result);
    }

}

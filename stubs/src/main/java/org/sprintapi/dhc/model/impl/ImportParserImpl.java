// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.model.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sprintapi.dhc.model.EntityTo;
import org.sprintapi.dhc.model.ProjectTo;
import org.sprintapi.dhc.model.ServiceTo;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.platform.json.JsonException;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonValue;
import org.sprintapi.dhc.tests.ScenarioTo;

/**
 * Reads an export: {"version": 1, "entities": [...]}, each entity with its type, id, name and,
 * below the top, the id of its parent.
 */
public class ImportParserImpl {

    private static final Map<String, Class<? extends EntityTo>> TYPES = new HashMap<String, Class<? extends EntityTo>>();

    static {
        TYPES.put("Project", ProjectTo.class);
        TYPES.put("Service", ServiceTo.class);
        TYPES.put("Scenario", ScenarioTo.class);
        TYPES.put("Request", HttpRequestTo.class);
        TYPES.put("Context", ContextTo.class);
    }

    private final JsonEngine jsonEngine;

    public ImportParserImpl(JsonEngine jsonEngine) {
        this.jsonEngine = jsonEngine;
    }

    /**
     * The entities by id, in the order of the file, each linked to its parent.
     */
    public Map<String, EntityTo> parse(String text) throws JsonException {
        JsonValue parsed = jsonEngine.fromJson(text);
        JsonObject root = parsed == null ? null : parsed.isObject();
        JsonValue entitiesValue = root == null ? null : root.get("entities");
        JsonArray entities = entitiesValue == null ? null : entitiesValue.isArray();
        if (entities == null) {
            throw new JsonException("The text is no export: it has no array of entities");
        }
        Map<String, EntityTo> entitiesById = new LinkedHashMap<String, EntityTo>();
        Map<String, String> parentIds = new HashMap<String, String>();
        for (int i = 0; i < entities.size(); i++) {
            JsonObject item = entities.get(i) == null ? null : entities.get(i).isObject();
            Class<? extends EntityTo> type = TYPES.get(text(item, "type"));
            if (type == null) {
                throw new JsonException("Entity " + (i + 1) + " has no known type: " + text(item, "type"));
            }
            EntityTo entity = jsonEngine.fromJson(jsonEngine.toJson(item), type);
            entitiesById.put(entity.getId(), entity);
            parentIds.put(entity.getId(), text(item, "parentId"));
        }
        for (EntityTo entity : entitiesById.values()) {
            String parentId = parentIds.get(entity.getId());
            if (parentId != null) {
                ((EntityToImpl) entity).setParent(entitiesById.get(parentId));
            }
        }
        return entitiesById;
    }

    private static String text(JsonObject item, String name) {
        JsonValue value = item == null ? null : item.get(name);
        return value == null || value.isString() == null ? null : value.isString().stringValue();
    }
}

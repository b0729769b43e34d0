/*
 * JSON object backed by a caller-supplied map of plain Java values, with static wrap and unwrap
 * converting between those values and the JSON wrapper types for this class and JsonArrayImpl.
 * Reads wrap on the fly and put stores the unwrapped value. The map is kept by reference, so put
 * writes into the caller's map and a nested map wrapped by get still shares storage, while a
 * wrapped collection is copied by JsonArrayImpl.
 */
package com.obletix.dhc.plaform.json;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonBoolean;
import org.sprintapi.dhc.platform.json.JsonNull;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;
import org.sprintapi.dhc.platform.json.JsonValue;

public class JsonObjectImpl implements JsonObject {

    final Map<String, Object> entries;

    public JsonObjectImpl(Map<String, Object> entries) {
        this.entries = entries;
    }

    /**
     * Known wrappers become plain values: strings, Double, Boolean, and for JsonObjectImpl and
     * JsonArrayImpl their own backing map or list rather than a copy. Any value matching none of
     * these checks, including JsonNull and null, yields null.
     */
    protected static Object unwrap(JsonValue value) {
        if (value == null) {
            return null;
        }
        if (value instanceof JsonObjectImpl) {
            return ((JsonObjectImpl) value).map();
        }
        if (value instanceof JsonString) {
            return ((JsonString) value).stringValue();
        }
        if (value instanceof JsonNumber) {
            return ((JsonNumber) value).doubleValue();
        }
        if (value instanceof JsonArrayImpl) {
            return ((JsonArrayImpl) value).collection();
        }
        if (value instanceof JsonBoolean) {
            return ((JsonBoolean) value).booleanValue();
        }
        if (value instanceof JsonNull) {
            return null;
        }
        return null;
    }

    /**
     * Only Map, String, Integer, Long, Float, Double, Collection and Boolean are recognised; other
     * types such as Short or BigDecimal, and null, return null. All four number types become
     * doubles, so wrapping Integer 3 and unwrapping gives Double 3.0.
     */
    protected static JsonValue wrap(Object value) {
        if (value != null) {
            if (value instanceof Map) {
                // Unchecked cast: keys are assumed to be strings.
                return new JsonObjectImpl((Map<String, Object>) value);
            }
            if (value instanceof String) {
                return new JsonStringImpl((String) value);
            }
            if (value instanceof Integer) {
                return new JsonNumberImpl(((Integer) value).doubleValue());
            }
            if (value instanceof Long) {
                return new JsonNumberImpl(((Long) value).doubleValue());
            }
            if (value instanceof Float) {
                return new JsonNumberImpl(((Float) value).doubleValue());
            }
            if (value instanceof Double) {
                return new JsonNumberImpl(((Double) value).doubleValue());
            }
            if (value instanceof Collection) {
                return new JsonArrayImpl((Collection<Object>) value);
            }
            if (value instanceof Boolean) {
                return new JsonBooleanImpl((Boolean) value);
            }
        }
        return null;
    }

    @Override
    public JsonObject isObject() {
        return this;
    }

    @Override
    public JsonArray isArray() {
        return null;
    }

    public JsonNull isNull() {
        return null;
    }

    @Override
    public JsonString isString() {
        return null;
    }

    @Override
    public JsonBoolean isBoolean() {
        return null;
    }

    @Override
    public JsonNumber isNumber() {
        return null;
    }

    public JsonValue get(String path) {
        // A missing key and a key mapped to null both return null.
        return wrap(entries.get(path));
    }

    public Set<String> keySet() {
        return entries.keySet();
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public JsonObject put(String name, JsonValue value) {
        // Putting a null or unrecognised value stores a null entry, so containsKey then reports
        // the key present.
        entries.put(name, unwrap(value));
        return this;
    }

    public Map<String, Object> map() {
        return entries;
    }

    public Integer size() {
        return entries.size();
    }

    @Override
    public String toString() {
        if (entries == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder();
        b.append('{');
        boolean comma = false;
        // Entries print in the backing map's own iteration order.
        for (String key : entries.keySet()) {
            Object value = entries.get(key);
            if (comma) {
                b.append(',');
            }
            // Texts, objects and arrays print through their JSON wrappers, so texts are quoted.
            b.append("\"" + key + "\":" + (value instanceof String || value instanceof Map || value instanceof Collection
                    ? wrap(value).toString() : String.valueOf(value)));
            comma = true;
        }
        b.append('}');
        return b.toString();
    }

}

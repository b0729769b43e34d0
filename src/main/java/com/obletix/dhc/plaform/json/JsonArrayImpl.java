/*
 * JSON array backed by a private ArrayList of plain Java values; elements are wrapped into JSON
 * types on read through JsonObjectImpl.wrap and unwrapped on write, so the list holds strings,
 * Doubles, Booleans, maps, lists and nulls. Only isArray returns this; the other type checks
 * return null.
 */
package com.obletix.dhc.plaform.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonBoolean;
import org.sprintapi.dhc.platform.json.JsonNull;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;
import org.sprintapi.dhc.platform.json.JsonValue;

public class JsonArrayImpl implements JsonArray {

    final List<Object> array;

    public JsonArrayImpl(Collection<Object> array) {
        // Copies the given collection, so later set calls do not change the caller's collection; a
        // null collection makes the ArrayList constructor throw NullPointerException.
        this.array = new ArrayList<>(array);
    }

    @Override
    public JsonObject isObject() {
        return null;
    }

    @Override
    public JsonArray isArray() {
        return this;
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

    public Integer size() {
        return array.size();
    }

    public JsonValue get(Integer index) {
        return JsonObjectImpl.wrap(array.get(index));
    }

    public Collection<Object> collection() {
        return array;
    }

    public void set(Integer index, JsonValue value) {
        // Pads with nulls up to the index: with size 2, set(4, v) appends three nulls, then
        // replaces position 4, leaving positions 2 and 3 null.
        while (array.size() <= index) {
            array.add(null);
        }
        array.set(index, JsonObjectImpl.unwrap(value));
    }

    @Override
    public String toString() {
        if (array == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder();
        b.append('[');
        boolean comma = false;
        for (int i = 0; i < array.size(); i++) {
            Object value = array.get(i);
            if (comma) {
                b.append(',');
            }
            // Numbers and booleans print through String.valueOf, so a stored Double 2.0 prints as
            // 2.0 here, unlike JsonNumberImpl.
            b.append(value instanceof String || value instanceof Map || value instanceof Collection
                    ? JsonObjectImpl.wrap(value).toString() : String.valueOf(value));
            comma = true;
        }
        b.append(']');
        return b.toString();
    }

}

/*
 * Immutable JSON string; only isString returns this among the type checks, JsonObjectImpl.unwrap
 * reads it back through stringValue, and JsonObjectImpl and JsonArrayImpl print stored texts
 * through its toString.
 */
package com.obletix.dhc.plaform.json;

import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonBoolean;
import org.sprintapi.dhc.platform.json.JsonNull;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;

public class JsonStringImpl implements JsonString {

    final String value;

    public JsonStringImpl(String value) {
        this.value = value;
    }

    @Override
    public JsonObject isObject() {
        return null;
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
        return this;
    }

    @Override
    public JsonBoolean isBoolean() {
        return null;
    }

    @Override
    public JsonNumber isNumber() {
        return null;
    }

    @Override
    public String stringValue() {
        return value;
    }

    @Override
    public String toString() {
        // Quotes the text as stored, e.g. abc prints as "abc"; a null value prints the word null
        // inside quotes.
        return "\"" + value + "\"";
    }
}

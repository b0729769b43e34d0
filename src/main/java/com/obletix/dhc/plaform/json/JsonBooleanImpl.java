/*
 * Immutable JSON boolean holding a primitive value; among the type checks only isBoolean returns
 * this, so callers detect the kind by a non-null result. JsonObjectImpl.unwrap reads it back
 * through booleanValue, and toString prints the bare literals true or false.
 */
package com.obletix.dhc.plaform.json;

import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonBoolean;
import org.sprintapi.dhc.platform.json.JsonNull;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;

public class JsonBooleanImpl implements JsonBoolean {

    final boolean value;

    public JsonBooleanImpl(boolean value) {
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
        return null;
    }

    @Override
    public JsonBoolean isBoolean() {
        return this;
    }

    @Override
    public JsonNumber isNumber() {
        return null;
    }

    @Override
    public boolean booleanValue() {
        return value;
    }

    @Override
    public String toString() {
        return value?"true":"false";
    }
}

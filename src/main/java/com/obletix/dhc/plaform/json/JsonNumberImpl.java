/*
 * Immutable JSON number stored as a double; only isNumber returns this among the type checks, and
 * JsonObjectImpl.wrap builds it from Integer, Long, Float and Double alike.
 */
package com.obletix.dhc.plaform.json;

import java.math.BigDecimal;

import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonBoolean;
import org.sprintapi.dhc.platform.json.JsonNull;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;

public class JsonNumberImpl implements JsonNumber {

    final double number;

    public JsonNumberImpl(double number) {
        this.number = number;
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
        return null;
    }

    @Override
    public JsonNumber isNumber() {
        return this;
    }

    @Override
    public double doubleValue() {
        return number;
    }

    @Override
    public String toString() {
        // new BigDecimal(double) prints the exact binary value, e.g. 2.0 gives 2 and 0.5 gives
        // 0.5; NaN or infinity makes it throw NumberFormatException.
        return new BigDecimal(number).toString();
    }

}

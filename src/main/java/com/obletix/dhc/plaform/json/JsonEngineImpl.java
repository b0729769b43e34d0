/*
 * Implements JsonEngine. It parses text into the Json*Impl wrapper types, writes them back to
 * text, evaluates JSONPath selectors, and binds JSON straight to model transfer objects. One
 * ObjectMapper, configured in the constructor with abstract-type mappings, backs both direct
 * binding and the JacksonJsonProvider used for parsing. JSONPath runs as a Rhino script on the
 * text produced by toJson. Both parse and selector results pass through
 * fromJacksonJsonModelToDhcModel to become wrapper values.
 */
package com.obletix.dhc.plaform.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.obletix.dhc.util.RhinoUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.sprintapi.dhc.html.form.FormItemTo;
import org.sprintapi.dhc.html.form.FormTo;
import org.sprintapi.dhc.html.form.impl.FormItemToImpl;
import org.sprintapi.dhc.html.form.impl.FormToImpl;
import org.sprintapi.dhc.model.ProjectTo;
import org.sprintapi.dhc.model.ServiceTo;
import org.sprintapi.dhc.model.context.ContextTo;
import org.sprintapi.dhc.model.context.ContextVariableTo;
import org.sprintapi.dhc.model.context.impl.ContextToImpl;
import org.sprintapi.dhc.model.context.impl.ContextVariableToImpl;
import org.sprintapi.dhc.model.impl.ProjecToImpl;
import org.sprintapi.dhc.net.http.request.HttpMethodDefinition;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.request.impl.HttpMethodDefinitionImpl;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.request.impl.RequestBodyToImpl;
import org.sprintapi.dhc.net.request.impl.RequestHeaderToImpl;
import org.sprintapi.dhc.net.uri.UriQueryParamTo;
import org.sprintapi.dhc.net.uri.UriQueryTo;
import org.sprintapi.dhc.net.uri.UriSchemeTo;
import org.sprintapi.dhc.net.uri.UriTo;
import org.sprintapi.dhc.net.uri.impl.UriQueryParamToImpl;
import org.sprintapi.dhc.net.uri.impl.UriQueryToImpl;
import org.sprintapi.dhc.net.uri.impl.UriSchemeToImpl;
import org.sprintapi.dhc.net.uri.impl.UriToImpl;
import org.sprintapi.dhc.platform.json.JsonArray;
import org.sprintapi.dhc.platform.json.JsonEngine;
import org.sprintapi.dhc.platform.json.JsonException;
import org.sprintapi.dhc.platform.json.JsonNumber;
import org.sprintapi.dhc.platform.json.JsonObject;
import org.sprintapi.dhc.platform.json.JsonString;
import org.sprintapi.dhc.platform.json.JsonValue;
import org.sprintapi.dhc.tests.ScenarioTo;
import org.sprintapi.dhc.tests.asserts.AssertionTo;
import org.sprintapi.dhc.tests.asserts.impl.AssertionToImpl;
import org.sprintapi.dhc.tests.impl.TestScenarioImpl;
import org.sprintapi.dhc.utils.StringUtils;

public class JsonEngineImpl implements JsonEngine {

	/**
	 * Shared by direct binding and by the jsonProvider built from it, so both use the same type
	 * mappings.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();
	private final JacksonJsonProvider jsonProvider;

	public JsonEngineImpl() {
		// Each interface is mapped to a concrete class, because Jackson cannot instantiate an
		// interface-typed property on its own.
		final SimpleModule module = new SimpleModule();
		// Request and service interfaces map to the Import* classes in this package rather than to
		// the plain sprintapi implementations.
		module.addAbstractTypeMapping(HttpRequestTo.class, ImportRequestToImpl.class);
		module.addAbstractTypeMapping(HttpMethodDefinition.class, HttpMethodDefinitionImpl.class);
		module.addAbstractTypeMapping(RequestBodyTo.class, RequestBodyToImpl.class);
		module.addAbstractTypeMapping(RequestHeaderTo.class, RequestHeaderToImpl.class);
		module.addAbstractTypeMapping(UriTo.class, UriToImpl.class);
		module.addAbstractTypeMapping(UriQueryTo.class, UriQueryToImpl.class);
		module.addAbstractTypeMapping(UriQueryParamTo.class, UriQueryParamToImpl.class);
		module.addAbstractTypeMapping(UriSchemeTo.class, UriSchemeToImpl.class);
		module.addAbstractTypeMapping(AssertionTo.class, AssertionToImpl.class);
		module.addAbstractTypeMapping(FormTo.class, FormToImpl.class);
		module.addAbstractTypeMapping(FormItemTo.class, FormItemToImpl.class);
		module.addAbstractTypeMapping(ProjectTo.class, ProjecToImpl.class);
		module.addAbstractTypeMapping(ServiceTo.class, ImportServiceToImpl.class);
		module.addAbstractTypeMapping(ContextTo.class, ContextToImpl.class);
		module.addAbstractTypeMapping(ContextVariableTo.class, ContextVariableToImpl.class);
		module.addAbstractTypeMapping(ScenarioTo.class, TestScenarioImpl.class);

		objectMapper.registerModule(module);

		// The provider wraps the mapper configured above, so parsing through it sees the same
		// module.
		jsonProvider = new JacksonJsonProvider(objectMapper);
	}

	@Override
	public JsonValue fromJson(final String json) throws JsonException {
		try {
			// Any Throwable from parsing or conversion, including runtime exceptions, is rethrown
			// as JsonException carrying only the message.
			final Object object = jsonProvider.parse(json);
			return fromJacksonJsonModelToDhcModel(object);
		} catch (final Throwable e) {
			throw new JsonException(e.getMessage());
		}
	}

	@Override
	public String toJson(JsonValue jsonObject) {

		if (jsonObject == null) {
			// A null value is written as the JSON literal null, not as a Java null.
			return "null";
		}
		try {
			// Each branch is taken when the matching is*() call returns non-null. The value is
			// then cast to this engine's concrete Impl class, so toJson expects values created by
			// this engine.
			if (jsonObject.isArray() != null) {
				return objectMapper.writeValueAsString(((JsonArrayImpl) jsonObject).collection());
			}
			if (jsonObject.isString() != null) {
				return objectMapper.writeValueAsString(((JsonStringImpl) jsonObject).stringValue());
			}
			if (jsonObject.isBoolean() != null) {
				return objectMapper.writeValueAsString(((JsonBooleanImpl) jsonObject).booleanValue());
			}
			if (jsonObject.isObject() != null) {
				return objectMapper.writeValueAsString(((JsonObjectImpl) jsonObject).map());
			}
			if (jsonObject.isNumber() != null) {
				// Numbers are always written via doubleValue, so an integer 5 is serialized as
				// 5.0.
				return objectMapper.writeValueAsString(((JsonNumberImpl) jsonObject).doubleValue());
			}
		} catch (final JsonProcessingException e) {
			e.printStackTrace();
		}
		// Reached when serialization fails, after the stack trace is printed, or when no kind
		// matched; the caller gets a Java null.
		return null;
	}

	@Override
	public JsonValue jsonPath(JsonValue jsonObject, final String selector) throws JsonException {
		try {
			// The selector runs on the serialized form of jsonObject, and the result is converted
			// back to a wrapper.
			final Object object = evaluate(jsonObject, selector);
			return fromJacksonJsonModelToDhcModel(object);
		} catch (final Throwable e) {
			throw new JsonException(e.getMessage());
		}
	}

	/**
	 * Evaluates a {@code JSONPath} expression against a JSON
	 * 
	 * @param jsonObject
	 *            to be eval
	 * @param selector
	 *            to be eval in the JSON document
	 * 
	 * @return the result of eval the 'selector' over the 'jsonObject'
	 */
	private Object evaluate(final JsonValue jsonObject, final String selector) {
		// The toJson output is placed inside a JavaScript string literal and reparsed with
		// JSON.parse before jsonPath applies the selector.
		return RhinoUtils.execute("jsonPath(JSON.parse(\"%s\"), \"%s\", {evalType: \"RESULT\", safeEval: true});", toJson(jsonObject),
				selector);
	}

	@Override
	public JsonString newJsonString(final String string) {
		return new JsonStringImpl(string);
	}

	@Override
	public JsonObject newJsonObject() {
		// Backed by a new HashMap, so key order is not preserved.
		return new JsonObjectImpl(new HashMap<>());
	}

	@Override
	public <T> T fromJson(final String json, final Class<T> clazz) throws JsonException {
		// Null or blank input is rejected with IllegalArgumentException before Jackson is called,
		// so callers do not get a JsonException in that case.
		if (StringUtils.isBlank(json)) {
			throw new IllegalArgumentException("The 'json' argument cannot be null or blank");
		}
		try {
			// Binding uses the module mappings. For example, a ServiceTo property in clazz is
			// filled with an ImportServiceToImpl.
			return objectMapper.readValue(json, clazz);
		} catch (final IOException e) {
			throw new JsonException(e.getMessage());
		}
	}

	@Override
	public JsonArray newJsonArray() {
		return new JsonArrayImpl(new ArrayList<>());
	}

	@Override
	public JsonNumber newJsonNumber(final double value) {
		return new JsonNumberImpl(value);
	}

	/*
	 * PRIVATES
	 */

	private JsonValue fromJacksonJsonModelToDhcModel(final Object object) {

		// Scalars are checked before maps and lists. Long, Integer, Double and BigInteger all
		// become JsonNumberImpl.
		if (object != null) {
			if (object instanceof String) {
				return new JsonStringImpl((String) object);
			}
			if (object instanceof Long) {
				return new JsonNumberImpl((Long) object);
			}
			if (object instanceof Boolean) {
				return new JsonBooleanImpl((Boolean) object);
			}
			if (object instanceof Integer) {
				return new JsonNumberImpl((Integer) object);
			}
			if (object instanceof Double) {
				return new JsonNumberImpl((Double) object);
			}
			if (object instanceof BigInteger) {
				// BigInteger is narrowed to double, so values above 2^53 lose precision;
				// 9007199254740993 becomes 9007199254740992.
				return new JsonNumberImpl(((BigInteger) object).doubleValue());
			}
			// Maps and collections are wrapped as they are, without copying. Null, and any type
			// not matched here, falls through to return null.
			if (jsonProvider.isMap(object)) {
				return new JsonObjectImpl((Map<String, Object>) object);
			}
			if (jsonProvider.isArray(object)) {
				return new JsonArrayImpl((Collection<Object>) object);
			}
		}

		return null;
	}
}

package velnedex.corp.sportsbook.core.data.parser.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base for streaming parsers over jackson-core. parseStream creates the factory (subclasses may
 * configure it in onCreateFactory), hands a fresh parser, before its first token, to parseJson and
 * keeps the result for getResult. Also holds the helpers the beans' parsers are written against:
 * parseObject with ValueReaders, createJsonObject and the tree readers obtainValue and
 * obtainBooleanValue.
 *
 * @param <T> the type of the entity the parser creates.
 */
public abstract class JacksonParser<T> implements StreamParser<T> {

    @Nullable
    private final ParseListener mParseListener;

    @Nullable
    private T mResult;

    protected JacksonParser(@Nullable ParseListener parseListener) {
        mParseListener = parseListener;
    }

    /**
     * Hook to configure the factory before the parser is created, e.g. to set a codec.
     */
    public void onCreateFactory(JsonFactory factory) {
    }

    /**
     * Reads the whole document. The parser has not been moved yet, so its first nextToken gives
     * the root token.
     */
    @Nullable
    protected abstract T parseJson(JsonParser jp) throws IOException, ResponseError;

    @Override
    public T parseStream(final InputStream stream) throws ResponseError {
        if (mParseListener != null) {
            mParseListener.onParseStarted();
        }
        try {
            final JsonFactory factory = new JsonFactory();
            onCreateFactory(factory);
            try (JsonParser jp = factory.createParser(stream)) {
                mResult = parseJson(jp);
            }
            return mResult;
        } catch (IOException e) {
            throw new ResponseError(e);
        } finally {
            if (mParseListener != null) {
                mParseListener.onParseFinished();
            }
        }
    }

    @Override
    public T getResult() {
        return mResult;
    }

    /**
     * Reads the fields of the object jp is on (START_OBJECT) up to its END_OBJECT. For each field
     * whose name matches a reader, the parser is moved onto the value and the reader's parseValue
     * is called; it must consume objects or arrays it reads. Values of unknown fields, and objects
     * or arrays a reader left unread, are skipped whole. If jp has not been moved yet, its first
     * token is read first. On the END_OBJECT of a nested object (GatewayCommonParser leaves jp on
     * the header's), the remaining fields of the enclosing object are read.
     */
    public static void parseObject(JsonParser jp, ValueReader... readers) throws IOException {
        JsonToken token = jp.currentToken();
        if (token == null) {
            token = jp.nextToken();
        }
        if (token != JsonToken.START_OBJECT && token != JsonToken.END_OBJECT) {
            // JSON null or a scalar in place of an object: nothing to read.
            return;
        }
        while ((token = jp.nextToken()) != JsonToken.END_OBJECT && token != null) {
            final String name = jp.getCurrentName();
            final JsonToken valueToken = jp.nextToken();
            final ValueReader reader = findReader(name, readers);
            if (reader == null) {
                jp.skipChildren();
                continue;
            }
            final JsonStreamContext valueContext = jp.getParsingContext();
            reader.parseValue(jp);
            if ((valueToken == JsonToken.START_OBJECT || valueToken == JsonToken.START_ARRAY)
                    && jp.currentToken() == valueToken && jp.getParsingContext() == valueContext) {
                jp.skipChildren();
            }
        }
    }

    @Nullable
    private static ValueReader findReader(String name, ValueReader[] readers) {
        if (name == null) {
            return null;
        }
        for (ValueReader reader : readers) {
            if (name.equals(reader.getName())) {
                return reader;
            }
        }
        return null;
    }

    /**
     * Writes an object through the given writer (between its braces) and returns it as a tree.
     * The generator has an ObjectMapper codec, so writeObject takes trees and beans.
     */
    public static JsonNode createJsonObject(JsonWriter writer) throws IOException {
        final ObjectMapper mapper = new ObjectMapper();
        final StringWriter out = new StringWriter();
        try (JsonGenerator generator = mapper.getFactory().createGenerator(out)) {
            generator.writeStartObject();
            writer.write(generator);
            generator.writeEndObject();
        }
        return mapper.readTree(out.toString());
    }

    /**
     * Text of the named child of node, or defaultValue when it is missing or JSON null.
     */
    public static String obtainValue(@Nonnull TreeNode node, String name, String defaultValue) {
        final TreeNode child = node.get(name);
        if (child == null || child.isMissingNode() || child.asToken() == JsonToken.VALUE_NULL) {
            return defaultValue;
        }
        if (child instanceof JsonNode) {
            final JsonNode value = (JsonNode) child;
            return value.isValueNode() ? value.asText() : value.toString();
        }
        return child.toString();
    }

    /**
     * The named child as a boolean (true/false or their text), or defaultValue when it is missing
     * or not a boolean.
     */
    public static boolean obtainBooleanValue(@Nonnull TreeNode node, String name, boolean defaultValue) {
        final TreeNode child = node.get(name);
        if (child instanceof JsonNode) {
            return ((JsonNode) child).asBoolean(defaultValue);
        }
        return defaultValue;
    }

    /**
     * Reads the value of one field for parseObject.
     */
    public abstract static class ValueReader {
        private final String mName;

        public ValueReader(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Called with jp on the field's value.
         */
        public abstract void parseValue(JsonParser jp) throws IOException;
    }

    /**
     * Writes the fields of an object for createJsonObject.
     */
    public interface JsonWriter {
        void write(JsonGenerator generator) throws IOException;
    }

    /**
     * Told when parsing of a response starts and ends.
     *
     * @param <R> the type of the parsed entity.
     */
    public interface ParseListener<R> {
        void onParseStarted();

        void onParseFinished();
    }
}

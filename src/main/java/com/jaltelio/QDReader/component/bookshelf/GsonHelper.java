/*
 * Provides one shared Gson instance, configured once, and hands out converters that turn JSON text
 * into a requested type with it. Adapters are wrapped so that a malformed value reads as null
 * instead of failing the whole document. org.json JSONObject targets are rebuilt from the parsed
 * tree, and fields marked with JsonExclude are left out. Callers get the helper from getInstance
 * and then call newConverter(type).fromJson(text).
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonHelper
{
    /**
     * The JSONObject deserializer re-serializes the Gson tree and parses it again with org.json;
     * any element that is not a JSON object, such as an array or a string, becomes null.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SafeTypeAdapterFactory()).registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>()
    {
        @Override
        public JSONObject deserialize(JsonElement element, Type type, JsonDeserializationContext context)
                throws JsonParseException
        {
            JSONObject object;
            if (element.isJsonObject()) {
                object = null;
                try
                {
                    object = new JSONObject(element.toString());
                }
                catch (JSONException e)
                {
                    // unparsable content yields null
                }
            } else {
                object = null;
            }
            return object;
        }
    }).setExclusionStrategies(new JsonExcludeStrategy()).create();

    /**
     * The JVM initializes the holder class only when this method first touches it, so the single
     * instance is created lazily and exactly once.
     */
    public static GsonHelper getInstance()
    {
        return GsonHelper.InstanceHolder.instance;
    }

    private GsonHelper() {}

    /**
     * Each converter shares the one configured Gson and keeps only the target type; passing a
     * TypeToken's type allows generic targets such as lists.
     */
    public <T> JsonConverter<T> newConverter(Type type)
    {
        return new GsonConverter(this.gson, type);
    }

    static final class GsonConverter<T>
            implements JsonConverter<T>
    {
        final Gson gson;
        final Type type;

        GsonConverter(Gson gson, Type type)
        {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public T fromJson(String json)
        {
            return this.gson.fromJson(json, this.type);
        }
    }

    private static class InstanceHolder
    {
        private static final GsonHelper instance = new GsonHelper();
    }

    static final class JsonExcludeStrategy
            implements ExclusionStrategy
    {
        @Override
        public boolean shouldSkipClass(Class<?> clazz)
        {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attributes)
        {
            // Returning true drops the field from both reading and writing, because the strategy
            // is installed with setExclusionStrategies.
            return attributes.getAnnotation(JsonExclude.class) != null;
        }
    }

    static final class SafeTypeAdapterFactory
            implements TypeAdapterFactory
    {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type)
        {
            // The delegate is the adapter Gson would otherwise have chosen for this type, so the
            // wrapper adds only error handling on top of it.
            final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>()
            {
                @Override
                public void write(JsonWriter writer, T value)
                        throws IOException
                {
                    try
                    {
                        delegate.write(writer, value);
                        return;
                    }
                    catch (IOException e)
                    {
                        // If writing fails with an IOException, the value is written again as JSON
                        // null.
                        delegate.write(writer, null);
                    }
                }

                @Override
                public T read(JsonReader reader)
                        throws IOException
                {
                    Object obj = null;
                    try
                    {
                        obj = delegate.read(reader);
                    }
                    catch (IllegalStateException | JsonSyntaxException | IOException e)
                    {
                        // a malformed value is skipped and read as null
                        reader.skipValue();
                    }
                    return (T) obj;
                }
            };
        }
    }
}

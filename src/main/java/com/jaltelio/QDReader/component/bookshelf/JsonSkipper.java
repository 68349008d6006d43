/*
 * Consumes a whole JSON array or object from a Jackson streaming parser, recursing into nested
 * containers, so callers can step past values they do not read.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonSkipper
{
    public static void skipArray(JsonParser parser)
            throws JsonParseException, IOException
    {
        // Does nothing unless the current token opens an array. On return the parser sits on the
        // matching END_ARRAY, with scalars consumed one token at a time.
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
                JsonToken token = parser.getCurrentToken();
                if (token == JsonToken.START_OBJECT) {
                    skipObject(parser);
                } else if (token == JsonToken.START_ARRAY) {
                    skipArray(parser);
                }
            }
        }
    }

    public static void skipObject(JsonParser parser)
            throws JsonParseException, IOException
    {
        if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
            while (parser.nextToken() != JsonToken.END_OBJECT)
            {
                // The loop's nextToken lands on a field name, so this second call moves onto its
                // value.
                JsonToken token = parser.nextToken();
                if (token == JsonToken.START_OBJECT) {
                    skipObject(parser);
                } else if (token == JsonToken.START_ARRAY) {
                    skipArray(parser);
                }
            }
        }
    }
}

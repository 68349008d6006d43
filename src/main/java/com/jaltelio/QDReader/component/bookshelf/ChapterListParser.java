/*
 * Parses a chapter-list JSON reply into a map of ChapterItem keyed by chapter id, using a
 * streaming Jackson parser. parse walks the top-level object and records Result and Message in
 * inherited fields. It hands the Data object to parseData, which hands its Chapter array to
 * parseChapters, which fills chapters2. At each level the code reads a field name, moves to its
 * value, and skips any nested array or object it does not want, so the next nextToken lands on the
 * following field name. Each call to parse replaces chapters2 with a new map, so a map taken
 * earlier from getChapters2 is left as it was.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.IOException;

public class ChapterListParser extends BookInfoParser {
	protected android.support.v4.util.LongSparseArray<ChapterItem> chapters2 = new android.support.v4.util.LongSparseArray<ChapterItem>();

	public android.support.v4.util.LongSparseArray<ChapterItem> getChapters2() {
		return chapters2;
	}

	@Override
	public boolean parse(String jsonText) {
		// This local result shadows the field this.result. It is what parse returns, while
		// this.result keeps the server's Result code.
		boolean result = false;
		this.jsonText = jsonText;

		chapters2 = new android.support.v4.util.LongSparseArray<ChapterItem>();

		try {
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory.createParser(jsonText);
			parser.nextToken();// start
			// Input whose first token isn't an object, including an empty string, skips the loop
			// and still returns true with no chapters.
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String field = parser.getCurrentName();
					// After this step a scalar value needs nothing more, because the loop's next
					// nextToken moves past it. Only arrays and objects must be skipped explicitly.
					JsonToken token = parser.nextToken();

					if (field.equalsIgnoreCase("Data"))
						parseData(parser);
					else if (field.equalsIgnoreCase("Result")) {
						this.result = parser.getIntValue();
						// Fields are read in order, so a nonzero Result returns false at once. If
						// it comes before Data, no chapters are read; if it comes after Data, the
						// chapters already parsed stay in chapters2.
						if (this.result != 0)
							return result;
					} else if (field.equalsIgnoreCase("Message"))
						message = parser.getValueAsString();
					else if (token == JsonToken.START_ARRAY)
						JsonSkipper.skipArray(parser);
					else if (token == JsonToken.START_OBJECT)
						JsonSkipper.skipObject(parser);
				}
			}
			parser.close();
			result = true;
		} catch (Exception e) {
			// Any parse error, such as a non-numeric CId, is logged and parse returns false.
			// Chapters read before the error remain in chapters2.
			Logger.exception(e);
		}

		return result;
	}

	private void parseData(JsonParser parser) throws JsonParseException, IOException {
		if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String field = parser.getCurrentName();
				JsonToken token = parser.nextToken();
				// Field names at the top level and in Data match ignoring case; chapter fields
				// below match exactly.
				if (field.equalsIgnoreCase("Chapter"))
					parseChapters(parser);
				else if (token == JsonToken.START_ARRAY)
					JsonSkipper.skipArray(parser);
				else if (token == JsonToken.START_OBJECT)
					JsonSkipper.skipObject(parser);
			}
		}
	}

	private void parseChapters(JsonParser parser) throws JsonParseException, IOException {
		if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
			while (parser.nextToken() != JsonToken.END_ARRAY) {
				ChapterItem item = new ChapterItem();
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String field = parser.getCurrentName();
						JsonToken token = parser.nextToken();
						// Example: {"CId":12,"CN":"Intro","Price":5} gives an item with ChapterId
						// 12, ChapterName Intro and Price 5; fields not listed here are skipped.
						if (field.equals("CId"))
							item.ChapterId = parser.getLongValue();
						else if (field.equals("CN"))
							item.ChapterName = parser.getText();
						else if (field.equals("Price"))
							item.Price = parser.getIntValue();
						else if (field.equals("MTMP"))
							item.mtmPrice = parser.getIntValue();
						else if (field.equals("JuniorPrice"))
							item.DiscountPrice = parser.getIntValue();
						else if (token == JsonToken.START_ARRAY)
							JsonSkipper.skipArray(parser);
						else if (token == JsonToken.START_OBJECT)
							JsonSkipper.skipObject(parser);
					}
					// Items are keyed by ChapterId, so a repeated id keeps only the last item.
					// Elements of the Chapter array that aren't objects add nothing.
					chapters2.put(item.ChapterId, item);
				}
			}
		}
	}
}

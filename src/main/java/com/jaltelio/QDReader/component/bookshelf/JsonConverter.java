/*
 * Turns JSON text into a value of T; GsonHelper.newConverter supplies the Gson-backed
 * implementation.
 */
package com.jaltelio.QDReader.component.bookshelf;

public abstract interface JsonConverter<T>
{
    public abstract T fromJson(String json);
}

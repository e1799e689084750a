/*
 * Wraps one shared Gson instance for serializing objects and parsing single beans and typed lists,
 * with Dates written as epoch milliseconds and untyped integral numbers read as Long.
 */
package com.bellerel.fastorder.Utils.JSON;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * JSON 与对象互转（Gson）。日期用毫秒数表示，不带类型的整数读成 Long。
 */
public class JsonUtils {

    /**
     * LONG_OR_DOUBLE affects only Object-typed targets such as JsonResult.data: 3 reads as Long 3
     * and 3.5 as Double; disableHtmlEscaping leaves characters like < and = unescaped in output.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter())
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    public static String objectToJson(Object data) {
        return GSON.toJson(data);
    }

    public static <T> T jsonToPojo(String json, Class<T> beanType) {
        return GSON.fromJson(json, beanType);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> jsonToList(String json, Class<T> beanType) {
        // getParameterized builds List<beanType>, so elements become beanType objects instead of
        // the Maps a raw List would give.
        return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, beanType).getType());
    }

    /**
     * java.util.Date <-> 毫秒数
     */
    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Expects a number of milliseconds; a date written as formatted text fails to parse.
            return new Date(in.nextLong());
        }
    }
}

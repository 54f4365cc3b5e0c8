/*
 * Thin wrappers over fastjson for converting between objects, JSON text and typed objects.
 */
package com.vivo.nat.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtils
{
    private static final SerializerFeature[] serializeFeatures;

    private static final SerializerFeature[] noFeatures;

    static
    {
        // Used only by toJson. It sorts fields, writes null maps, turns null lists into [] and
        // null strings into "", writes repeated objects in full instead of as $ref references, and
        // formats dates with the default date format.
        serializeFeatures = new SerializerFeature[]{SerializerFeature.SortField,
                SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullListAsEmpty,
                SerializerFeature.WriteNullStringAsEmpty,
                SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteDateUseDateFormat};
        noFeatures = new SerializerFeature[]{};
    }

    /**
     * Converts by serializing with fastjson defaults and then parsing into clazz, so only fields
     * that survive a JSON round trip are carried over.
     */
    public static <T> T toObject(Object obj, Class<T> clazz)
    {
        return parseObject(JSON.toJSONString(obj), clazz);
    }

    public static <T> T parseObject(String jsonstring, Class<T> clazz)
    {
        return JSON.parseObject(jsonstring, clazz);
    }

    public static String toJson(Object obj)
    {
        return JSON.toJSONString(obj, serializeFeatures);
    }

}

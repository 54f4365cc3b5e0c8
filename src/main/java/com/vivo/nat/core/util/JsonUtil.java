/*
 * Serializes objects to JSON and parses JSON into typed objects with fastjson. Output always uses
 * one fixed feature set, so every string produced here has the same field order and null handling.
 */
package com.vivo.nat.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {
    /**
     * SortField writes fields in name order, so the output is stable across runs.
     * WriteDateUseDateFormat writes dates as formatted text instead of numbers. With circular
     * reference detection off, repeated objects are written out in full instead of as reference
     * markers.
     */
    private static final SerializerFeature[] serializerFeatures = new SerializerFeature[]{
            SerializerFeature.SortField,
            SerializerFeature.WriteMapNullValue, //输出空置字段

            SerializerFeature.WriteNullListAsEmpty, //list字段如果为null，输出为[]，而不是null
            SerializerFeature.WriteNullStringAsEmpty,//字符类型字段如果为null，输出为""，而不是null
            SerializerFeature.DisableCircularReferenceDetect, //关闭循环引用检测
            SerializerFeature.WriteDateUseDateFormat
    };

    /**
     * Parsing uses fastjson defaults; serializerFeatures affect only toJsonString.
     */
    public static <T> T parseObject(String str, Class<T> clazz) {
        return JSON.parseObject(str, clazz);
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, serializerFeatures);
    }
}

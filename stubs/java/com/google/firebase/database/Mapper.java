package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Firebase Realtime Database stand-in: converts values to and from the tree's form
 * (String-keyed maps, String, Boolean, Long, Double) as Firebase does: lists become maps keyed
 * "0", "1"..., objects their public getters' and fields' bean names without @Exclude, whole
 * doubles Long; maps with dense integer keys read back as lists.
 */
class Mapper {

    @SuppressWarnings("unchecked")
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if ((value instanceof Double || value instanceof Float) && d != Math.floor(d)) {
                return d;
            }
            return value instanceof Double || value instanceof Float ? (long) d : ((Number) value).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Non-String keys are turned into strings here, while Firebase throws for them.
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<Object>) value) {
                put(map, String.valueOf(i++), element);
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String name = getterName(method);
                    if (name != null) {
                        method.setAccessible(true);
                        put(map, name, method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                            && !field.isAnnotationPresent(Exclude.class)) {
                        put(map, field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // An empty map, collection or bean gives null, so storing one deletes the node, while
        // Firebase throws for a class with no properties to serialize.
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object node = toTree(value);
        if (node != null) {
            map.put(key, node);
        }
    }

    private static String getterName(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class
                || Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        return beanName(name.substring(prefix));
    }

    private static String beanName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            if (!key.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(key));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object fromTree(Object node, Type type) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (node == null || raw == Object.class) {
            return toPlain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            // Returns the node with no type check, while Firebase throws a DatabaseException on a
            // mismatch, such as a number read as a String.
            return node;
        }
        if (raw == Long.class || raw == long.class) {
            return ((Number) node).longValue();
        }
        if (raw == Integer.class || raw == int.class) {
            // Out-of-range longs are truncated here, while Firebase throws instead.
            return ((Number) node).intValue();
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) node).doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return ((Number) node).floatValue();
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<Object>) toPlain(node)) {
                list.add(fromTree(element, args.length > 0 ? args[0] : Object.class));
            }
            return list;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(raw)) {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), fromTree(entry.getValue(), args.length > 1 ? args[1] : Object.class));
            }
            return result;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                setProperty(object, entry.getKey(), entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't convert to " + raw.getName(), e);
        }
    }

    private static void setProperty(Object object, String property, Object node) throws ReflectiveOperationException {
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)
                    && beanName(method.getName().substring(3)).equals(property)) {
                method.setAccessible(true);
                method.invoke(object, fromTree(node, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        // A key with no matching setter or field is dropped silently, while Firebase logs a
        // warning for it.
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    field.setAccessible(true);
                    field.set(object, fromTree(node, field.getGenericType()));
                    return;
                }
            }
        }
    }
}

/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): reads the type argument that a
 * callback subclass gives its generic superclass, walking up until one is found.
 */
package com.bravirio.okhttptask.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ReflectType {
    private ReflectType() {
    }

    public static Type getClazzGenericType(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}

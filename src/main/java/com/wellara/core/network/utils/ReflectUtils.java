package com.wellara.core.network.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReflectUtils {

    /**
     * The actual type arguments of the generic interfaces (then the generic superclass) of the
     * object's class, in order. For {@code new NetworkCallbackV2<Foo>(){}} this is [Foo.class];
     * a parameterized argument gives its raw class, {@code byte[]} gives byte[].class, and a type
     * variable gives null. Empty when the class names no type arguments (lambda, raw use).
     */
    public static ArrayList<Class> getGenericClasses(Object obj) {
        ArrayList<Class> classes = new ArrayList<>();
        if (obj == null) {
            return classes;
        }
        Class<?> clazz = obj.getClass();
        for (Type type : clazz.getGenericInterfaces()) {
            addArguments(type, classes);
        }
        if (classes.isEmpty()) {
            addArguments(clazz.getGenericSuperclass(), classes);
        }
        return classes;
    }

    private static void addArguments(Type type, ArrayList<Class> classes) {
        if (!(type instanceof ParameterizedType)) {
            return;
        }
        for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
            classes.add(toClass(arg));
        }
    }

    private static Class toClass(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return toClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class component = toClass(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return null;
    }
}

/*
 * Wraps reflection lookups, field writes and method calls so that the checked reflection failures
 * they catch reach callers as one checked exception type. A caller typically looks up a class with
 * getClass, gets a Method or Field from it, and then passes that object to invokeMethod or
 * setField. Those two methods lift Java access checks first, so non-public members can be used.
 */
package com.sinch.verification.internal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * This is the single checked type that wraps the underlying cause. Its constructor is
     * package-private, so only code in this package creates it.
     */
    public static class VerificationReflectionException extends Exception {
        VerificationReflectionException(Throwable cause) {
            super(cause);
        }
    }

    public static Object invokeMethod(Method method, Object instance, Object... params) throws VerificationReflectionException {
        // Turning off access checks lets private and protected methods be invoked. A static method
        // can be called with a null instance.
        method.setAccessible(true);
        try {
            return method.invoke(instance, params);
        } catch (IllegalAccessException e) {
            throw new VerificationReflectionException(e);
        } catch (InvocationTargetException e) {
            // This unwraps the reflection wrapper, so the cause seen by callers is the exception
            // the invoked method itself threw.
            throw new VerificationReflectionException(e.getTargetException());
        }
    }

    public static Method getMethod(Class clazz, String methodName, Class<?>... params) throws VerificationReflectionException {
        try {
            // getMethod finds only public methods, inherited ones included. getDeclaredMethod
            // below finds a method of any access, but only one declared directly on clazz.
            return clazz.getMethod(methodName, params);
        } catch (NoSuchMethodException e) {
            throw new VerificationReflectionException(e);
        }
    }

    public static Method getDeclaredMethod(Class clazz, String methodName, Class<?>... params) throws VerificationReflectionException {
        try {
            return clazz.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException e) {
            throw new VerificationReflectionException(e);
        }
    }

    public static Class getClass(String name) throws VerificationReflectionException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new VerificationReflectionException(e);
        }
    }

    public static Field getField(Class clazz, String fieldName) throws VerificationReflectionException {
        try {
            // Only fields declared on clazz itself are found, not superclass fields. setField then
            // makes the field writable regardless of its modifier.
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new VerificationReflectionException(e);
        }
    }

    public static void setField(Object instance, Field field, Object value) throws VerificationReflectionException {
        field.setAccessible(true);
        try {
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            throw new VerificationReflectionException(e);
        }
    }
}

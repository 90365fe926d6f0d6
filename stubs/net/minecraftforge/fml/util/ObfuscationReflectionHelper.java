// Stand-in for Forge's net.minecraftforge.fml.util.ObfuscationReflectionHelper: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObfuscationReflectionHelper {
    /**
     * Uses the name exactly as given, unlike Forge, which first remaps it to the runtime name.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        try { Field f = clazz.getDeclaredField(fieldName); f.setAccessible(true); return f; }
        catch (NoSuchFieldException e) { throw new UnableToFindFieldException(e); }
    }
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try { Method m = clazz.getDeclaredMethod(methodName, parameterTypes); m.setAccessible(true); return m; }
        catch (NoSuchMethodException e) { throw new UnableToFindMethodException(e); }
    }
    public static <T, E> void setPrivateValue(Class<? super T> classToAccess, T instance, E value, String fieldName) {
        try { findField(classToAccess, fieldName).set(instance, value); } catch (IllegalAccessException e) { throw new UnableToAccessFieldException(e); }
    }
    public static class UnableToFindFieldException extends RuntimeException { public UnableToFindFieldException(Exception e) { super(e); } }
    public static class UnableToFindMethodException extends RuntimeException { public UnableToFindMethodException(Throwable e) { super(e); } }
    public static class UnableToAccessFieldException extends RuntimeException { public UnableToAccessFieldException(Exception e) { super(e); } }
}

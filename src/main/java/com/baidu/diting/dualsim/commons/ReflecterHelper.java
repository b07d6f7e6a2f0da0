/*
 * Each public method finds a member with findMethod or findField, then calls it or reads it. The
 * instance forms start the search at the runtime class of the target. The static forms load the
 * class by name with Class.forName and call with a null receiver. findMethod tests each candidate
 * with matches, which uses wrap so that primitive parameters compare against their boxed classes,
 * and invoke unwraps the callee's exception. Nothing is cached, so every call repeats the whole
 * search.
 */
package com.baidu.diting.dualsim.commons;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers used by the dual-SIM models to reach hidden and vendor telephony APIs.
 * <p>
 * Methods are matched by name and argument count; primitive parameters accept their wrappers,
 * and reference parameters accept subclasses and null. Methods and fields are searched in the
 * class and its superclasses, and made accessible. A null argument array means no arguments.
 * When no method matches, an unwrapped {@link NoSuchMethodException} is thrown; an exception
 * thrown by the invoked method itself is rethrown as it is.
 */
public class ReflecterHelper {

    /**
     * The target must not be null, because its runtime class is where the search starts. Calling
     * with no varargs gives an empty array, so only a method with no parameters can match.
     */
    public static Object invokeMethod(Object target, String methodName, Object... args) throws Exception {
        Method method = findMethod(target.getClass(), methodName, null, args, false);
        return invoke(method, target, args);
    }

    /**
     * Explicit types choose between overloads that the argument values alone cannot tell apart,
     * such as two overloads that both take a null reference. The parameter count comes from
     * paramTypes, so args must have the same length or Method.invoke throws
     * IllegalArgumentException.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args)
            throws Exception {
        Method method = findMethod(target.getClass(), methodName, paramTypes, args, false);
        return invoke(method, target, args);
    }

    /**
     * Only static methods match here, so an instance method with the same name and count is
     * skipped and never called with a null receiver.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... args) throws Exception {
        Method method = findMethod(Class.forName(className), methodName, null, args, true);
        return invoke(method, null, args);
    }

    /**
     * This overload takes args first and then paramTypes, the reverse of the instance form.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args,
            Class<?>[] paramTypes) throws Exception {
        Method method = findMethod(Class.forName(className), methodName, paramTypes, args, true);
        return invoke(method, null, args);
    }

    /**
     * The value must be assignable to the field's type, given boxed for a primitive field;
     * otherwise Field.set throws IllegalArgumentException.
     */
    public static void setProperty(Object target, String fieldName, Object value) throws Exception {
        findField(target.getClass(), fieldName).set(target, value);
    }

    /**
     * @throws IllegalArgumentException when the field does not exist or cannot be read
     */
    public static Object getProperty(Object target, String fieldName) {
        try {
            // A static field is found here too, and Field.get ignores the receiver for it.
            return findField(target.getClass(), fieldName).get(target);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when the class or the field does not exist or cannot be read
     */
    public static Object getStaticProperty(String className, String fieldName) {
        try {
            // Only static fields can be read this way. For an instance field, Field.get with a
            // null receiver throws NullPointerException, which passes through uncaught.
            return findField(Class.forName(className), fieldName).get(null);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null args becomes an empty array, so a null array means no arguments. The cause of an
     * InvocationTargetException is rethrown unwrapped, so callers catch the callee's own exception
     * type. The wrapper itself is thrown only when the cause is missing or is neither an Exception
     * nor an Error.
     */
    private static Object invoke(Method method, Object target, Object[] args) throws Exception {
        try {
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }

    /**
     * Looks for a method of this name whose parameters fit the given types (when given) or else
     * the given arguments. Public methods (inherited ones included) come first, then the
     * declared methods of the class and its superclasses.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args,
            boolean onlyStatic) throws NoSuchMethodException {
        // When paramTypes is given it sets the count; otherwise args does, and a null args counts
        // as zero, which matches what invoke passes. Example: invokeMethod(t, "f", 1, "a") gives a
        // count of 2.
        int count = paramTypes != null ? paramTypes.length : (args == null ? 0 : args.length);
        // getMethods covers public methods, inherited ones included, in no defined order. If two
        // overloads both fit the arguments, the first one in the array wins.
        for (Method m : clazz.getMethods()) {
            if (matches(m, methodName, count, paramTypes, args, onlyStatic)) {
                // setAccessible also allows calling a public method declared in a non-public
                // class.
                m.setAccessible(true);
                return m;
            }
        }
        // The second pass walks up from the class itself, so an override is found before the
        // method it overrides. This pass finds non-public methods, but it never looks at the
        // methods declared in interfaces.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (matches(m, methodName, count, paramTypes, args, onlyStatic)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        // Example message: "a.B.foo with 2 argument(s)", naming the class where the search
        // started.
        throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with " + count + " argument(s)");
    }

    private static boolean matches(Method m, String methodName, int count, Class<?>[] paramTypes, Object[] args,
            boolean onlyStatic) {
        if (!m.getName().equals(methodName)) {
            return false;
        }
        if (onlyStatic && !Modifier.isStatic(m.getModifiers())) {
            return false;
        }
        Class<?>[] formal = m.getParameterTypes();
        if (formal.length != count) {
            return false;
        }
        // Each formal type is boxed with wrap. With explicit types the given type is boxed too, so
        // int.class fits an Integer formal and Integer.class fits an int formal. Without types, a
        // null argument fits any reference formal but no primitive one. A non-null argument must
        // be an instance of the boxed formal: an Integer fits int or Number but not long, because
        // no widening is done.
        for (int i = 0; i < count; i++) {
            Class<?> expected = wrap(formal[i]);
            if (paramTypes != null) {
                if (!expected.isAssignableFrom(wrap(paramTypes[i]))) {
                    return false;
                }
            } else if (args[i] == null) {
                if (formal[i].isPrimitive()) {
                    return false;
                }
            } else if (!expected.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first field of that name on the way up, so a subclass field hides a superclass
     * field with the same name. Interface constants are not searched, and the exception names the
     * class where the search started.
     */
    private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }

    /**
     * Reference types come back unchanged. After the eight checks, void is the only primitive
     * left, and it maps to Void.class.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        }
        return Void.class;
    }
}

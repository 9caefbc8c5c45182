/*
 * Builds a JDK dynamic proxy for one interface whose handler resolves each call in a fixed order:
 * a map entry under the method's name, then Object's own methods, then interface default bodies,
 * then a default for the return type. The map is read on every call, so entries added after the
 * stub is made still take effect. Interface-typed results without an entry become further stubs,
 * so chained getters yield objects rather than null.
 */
package velnedex.corp.sportsbook.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

/**
 * Test helper: an implementation of an interface that answers the named methods from a map (a
 * value, or a Function of the call's arguments), runs interface defaults, returns further such
 * stubs for interface-typed results and zero/false/null otherwise.
 */
public final class Stubs {

    private Stubs() {
    }

    public static <T> T of(Class<T> type) {
        return of(type, Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Map<String, ?> answers) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                Object answer = answers.get(method.getName());
                // A Function entry receives the raw argument array, which the proxy passes as null
                // for a method without parameters.
                return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
            }
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return defaultValue(method.getReturnType());
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                // equals, hashCode and toString use the proxy's identity, so two stubs are equal
                // only when they are the same object.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "Stub@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == short.class || type == byte.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == double.class) {
            return 0d;
        } else if (type == float.class) {
            return 0f;
        } else if (type == char.class) {
            return '\0';
        } else if (type.isInterface()) {
            // A new stub is made on each call, so the same getter returns a different object every
            // time.
            return of(type);
        }
        return null;
    }
}

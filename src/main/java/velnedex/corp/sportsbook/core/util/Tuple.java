/*
 * Immutable holders for one to three values, created through the overloaded of factories.
 */
package velnedex.corp.sportsbook.core.util;

public class Tuple {

    public static <A> One<A> of(A first) {
        return new One<A>(first);
    }

    public static <A, B> AB<A, B> of(A first, B second) {
        return new AB<A, B>(first, second);
    }

    public static <A, B, C> ABC<A, B, C> of(A first, B second, C third) {
        return new ABC<A, B, C>(first, second, third);
    }

    public static class One<A> {
        public final A a;

        public One(A first) {
            this.a = first;
        }
    }

    /**
     * Each larger tuple extends the smaller one, so an ABC can be passed where an AB or One is
     * expected.
     */
    public static class AB<A, B> extends One<A> {
        public final B b;

        public AB(A first, B second) {
            super(first);
            this.b = second;
        }
    }

    public static class ABC<A, B, C> extends AB<A, B> {
        public final C c;

        public ABC(A first, B second, C third) {
            super(first, second);
            this.c = third;
        }
    }
}

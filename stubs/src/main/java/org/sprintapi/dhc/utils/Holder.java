// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

/**
 * A mutable box, for values set inside anonymous classes.
 */
public class Holder<T> {

    public T value;

    private Holder(T value) {
        this.value = value;
    }

    public static <T> Holder<T> empty() {
        return new Holder<T>(null);
    }

    public static <T> Holder<T> of(T value) {
        return new Holder<T>(value);
    }

    public boolean isEmpty() {
        return value == null;
    }
}

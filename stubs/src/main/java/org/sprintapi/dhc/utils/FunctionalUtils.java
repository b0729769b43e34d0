// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import org.sprintapi.dhc.function.Consumer;
import org.sprintapi.dhc.function.Function;

public final class FunctionalUtils {

    private FunctionalUtils() {
    }

    public static <T> Consumer<T> noopConsumer() {
        return new Consumer<T>() {
            @Override
            public void consume(T value) {
            }
        };
    }

    public static <T, R> R ifNotNull(T value, Function<? super T, R> function, R defaultValue) {
        return value == null ? defaultValue : function.apply(value);
    }
}

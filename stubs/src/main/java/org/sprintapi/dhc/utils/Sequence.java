// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.sprintapi.dhc.function.Function;
import org.sprintapi.dhc.function.Predicate;

/**
 * An eager sequence over a copy of a collection.
 */
public class Sequence<T> {

    private final List<T> items;

    private Sequence(List<T> items) {
        this.items = items;
    }

    public static <T> Sequence<T> of(Collection<T> items) {
        return new Sequence<T>(new ArrayList<T>(items));
    }

    public <R> Sequence<R> map(Function<? super T, R> function) {
        List<R> mapped = new ArrayList<R>();
        for (T item : items) {
            mapped.add(function.apply(item));
        }
        return new Sequence<R>(mapped);
    }

    public Sequence<T> filter(Predicate<? super T> predicate) {
        List<T> kept = new ArrayList<T>();
        for (T item : items) {
            if (predicate.test(item)) {
                kept.add(item);
            }
        }
        return new Sequence<T>(kept);
    }

    public Optional<T> first() {
        return items.isEmpty() ? Optional.<T>empty() : Optional.ofNullable(items.get(0));
    }

    public List<T> toList() {
        return new ArrayList<T>(items);
    }
}

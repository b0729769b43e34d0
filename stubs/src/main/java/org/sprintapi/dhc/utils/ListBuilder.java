// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListBuilder<T> {

    private final List<T> list = new ArrayList<T>();

    public static <T> ListBuilder<T> builder() {
        return new ListBuilder<T>();
    }

    public ListBuilder<T> addAll(Collection<? extends T> items) {
        list.addAll(items);
        return this;
    }

    public List<T> build() {
        return list;
    }
}

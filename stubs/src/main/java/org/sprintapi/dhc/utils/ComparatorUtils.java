// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.tests.ScenarioTo;

public final class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Gives the scenario its requests in a new list, ordered by the place of their names in its
     * request order; requests whose names it lacks keep their order after the others. Without a
     * request order nothing changes.
     */
    public static void sortHttpRequests(ScenarioTo scenario) {
        final List<String> order = scenario.getRequestOrder();
        if (Objects.isNullOrEmpty(order) || scenario.getHttpRequests() == null) {
            return;
        }
        List<HttpRequestTo> sorted = new ArrayList<HttpRequestTo>(scenario.getHttpRequests());
        Collections.sort(sorted, new Comparator<HttpRequestTo>() {
            @Override
            public int compare(HttpRequestTo a, HttpRequestTo b) {
                return Integer.compare(position(a), position(b));
            }

            private int position(HttpRequestTo request) {
                int position = order.indexOf(request.getName());
                return position < 0 ? Integer.MAX_VALUE : position;
            }
        });
        scenario.setHttpRequests(sorted);
    }
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.uri.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.net.uri.UriQueryParamTo;
import org.sprintapi.dhc.net.uri.UriQueryTo;

public class UriQueryToImpl implements UriQueryTo {

    private static final long serialVersionUID = 1L;

    private List<UriQueryParamTo> items = new ArrayList<UriQueryParamTo>();

    @Override
    public List<UriQueryParamTo> getItems() {
        return items;
    }

    public void setItems(List<UriQueryParamTo> items) {
        this.items = items;
    }
}

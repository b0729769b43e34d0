// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.model.impl.EntityToImpl;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.tests.ScenarioTo;

public class TestScenarioImpl extends EntityToImpl implements ScenarioTo {

    private static final long serialVersionUID = 1L;

    private String parentId;
    private List<String> requestOrder = new ArrayList<String>();
    private List<HttpRequestTo> httpRequests = new ArrayList<HttpRequestTo>();

    public TestScenarioImpl() {
        super(Type.Scenario);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public List<String> getRequestOrder() {
        return requestOrder;
    }

    public void setRequestOrder(List<String> requestOrder) {
        this.requestOrder = requestOrder;
    }

    @Override
    public List<HttpRequestTo> getHttpRequests() {
        return httpRequests;
    }

    @Override
    public void setHttpRequests(List<HttpRequestTo> httpRequests) {
        this.httpRequests = httpRequests;
    }
}

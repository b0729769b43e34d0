// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.request.impl;

import org.sprintapi.dhc.net.http.request.HttpMethodDefinition;

public class HttpMethodDefinitionImpl implements HttpMethodDefinition {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean requestBody;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isRequestBody() {
        return requestBody;
    }

    public void setRequestBody(boolean requestBody) {
        this.requestBody = requestBody;
    }
}

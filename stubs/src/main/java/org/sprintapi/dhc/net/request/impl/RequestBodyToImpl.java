// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.request.impl;

import org.sprintapi.dhc.html.form.FormTo;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestBodyType;

public class RequestBodyToImpl implements RequestBodyTo {

    private static final long serialVersionUID = 1L;

    private RequestBodyType bodyType;
    private String textBody;
    private FormTo formBody;

    @Override
    public RequestBodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(RequestBodyType bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public String getTextBody() {
        return textBody;
    }

    @Override
    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    @Override
    public FormTo getFormBody() {
        return formBody;
    }

    public void setFormBody(FormTo formBody) {
        this.formBody = formBody;
    }
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.request;

import java.io.Serializable;

import org.sprintapi.dhc.html.form.FormTo;

public interface RequestBodyTo extends Serializable {

    RequestBodyType getBodyType();

    String getTextBody();

    void setTextBody(String textBody);

    FormTo getFormBody();
}

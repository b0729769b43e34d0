// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.html.form;

import java.io.Serializable;

import org.sprintapi.dhc.platform.blob.Blob;

public interface FormItemTo extends Serializable {

    FormItemType getType();

    String getName();

    String getValue();

    void setValue(String value);

    boolean isEnabled();

    Blob getBlobValue();
}

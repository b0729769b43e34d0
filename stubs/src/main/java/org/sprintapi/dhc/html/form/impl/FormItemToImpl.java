// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.html.form.impl;

import org.sprintapi.dhc.html.form.FormItemTo;
import org.sprintapi.dhc.html.form.FormItemType;
import org.sprintapi.dhc.platform.blob.Blob;

public class FormItemToImpl implements FormItemTo {

    private static final long serialVersionUID = 1L;

    private FormItemType type;
    private String name;
    private String value;
    private boolean enabled = true;

    @Override
    public FormItemType getType() {
        return type;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * An export carries no file content, so a file item sends an empty part.
     */
    @Override
    public Blob getBlobValue() {
        return null;
    }
}

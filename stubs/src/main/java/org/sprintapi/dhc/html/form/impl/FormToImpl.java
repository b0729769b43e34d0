// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.html.form.impl;

import java.util.ArrayList;
import java.util.List;

import org.sprintapi.dhc.html.form.FormItemTo;
import org.sprintapi.dhc.html.form.FormTo;

public class FormToImpl implements FormTo {

    private static final long serialVersionUID = 1L;

    private String encoding;
    private List<FormItemTo> items = new ArrayList<FormItemTo>();

    @Override
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public List<FormItemTo> getItems() {
        return items;
    }

    public void setItems(List<FormItemTo> items) {
        this.items = items;
    }
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.html.form;

import java.io.Serializable;
import java.util.List;

public interface FormTo extends Serializable {

    String getEncoding();

    List<FormItemTo> getItems();
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.tests.asserts;

import java.io.Serializable;

/**
 * A check of a response: its subject, read at the path, compared with the value.
 */
public interface AssertionTo extends Serializable {

    enum Subject {
        ResponseStatus("status code"),
        ResponseHeader("header"),
        ResponseBody("body"),
        ResponseJsonBody("JSON body"),
        ResponseXmlBody("XML body");

        public final String textualDescription;

        Subject(String textualDescription) {
            this.textualDescription = textualDescription;
        }
    }

    enum Comparison {
        Equals("equals"),
        NotEquals("does not equal"),
        Contains("contains"),
        NotContains("does not contain"),
        Exists("exists"),
        NotExists("does not exist"),
        LessThan("is less than"),
        GreaterThan("is greater than");

        public final String textualDescription;

        Comparison(String textualDescription) {
            this.textualDescription = textualDescription;
        }

        /**
         * Whether the comparison takes a value; Exists and NotExists do not.
         */
        public boolean hasParameter() {
            return this != Exists && this != NotExists;
        }
    }

    Subject getSubject();

    String getPath();

    Comparison getComparison();

    String getValue();

    boolean isEnabled();
}

// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.net.http.response.impl;

import org.sprintapi.dhc.net.http.response.HttpStatusTo;

public class HttpStatusToImpl implements HttpStatusTo {

    private static final long serialVersionUID = 1L;

    private Integer code;
    private String message;

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public void setCode(Integer code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }
}

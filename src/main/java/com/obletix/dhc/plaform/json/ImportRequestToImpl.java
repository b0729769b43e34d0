/*
 * Request entity read from an import that also carries the id of its parent entity as a plain
 * string, serializable with a fixed serialVersionUID.
 */
package com.obletix.dhc.plaform.json;

import java.io.Serializable;

import org.sprintapi.dhc.model.impl.HttpRequestToImpl;

public class ImportRequestToImpl extends HttpRequestToImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

}

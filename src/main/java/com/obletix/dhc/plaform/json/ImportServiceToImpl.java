/*
 * Extends ServiceToImpl with a parentId. JsonEngineImpl maps ServiceTo to this class, so Jackson
 * builds this type wherever JSON is bound to a ServiceTo.
 */
package com.obletix.dhc.plaform.json;

import java.io.Serializable;

import org.sprintapi.dhc.model.impl.ServiceToImpl;

public class ImportServiceToImpl extends ServiceToImpl implements Serializable {

	private static final long serialVersionUID = -8113432916622801658L;

	String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

}

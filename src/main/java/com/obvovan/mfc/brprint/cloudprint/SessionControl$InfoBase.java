/*
 * Base holding a server id; an id counts as present only when it is non-null and non-empty, so ""
 * is treated as absent.
 */
package com.obvovan.mfc.brprint.cloudprint;

class SessionControl$InfoBase {
	protected String mId = null;

	SessionControl$InfoBase() {
	}

	public SessionControl$InfoBase(SessionControl$InfoBase src) {
		this.mId = src.mId;
	}

	SessionControl$InfoBase(String id) {
		this.mId = id;
	}

	String getId() {
		return this.mId;
	}

	boolean isExistId() {
		return isExistId(this.mId);
	}

	boolean isExistId(String id) {
		if (id == null) {
			return false;
		}
		return id.length() > 0;
	}
}

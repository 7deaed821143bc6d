/*
 * Conversion id with the inclusive page range it covers; the no-argument form has a null id and
 * the range -1..-1.
 */
package com.obvovan.mfc.brprint.cloudprint;

class SessionControl$ConvertInfo extends SessionControl$InfoBase {
	private int mFromPage = -1;
	private int mToPage = -1;

	SessionControl$ConvertInfo() {
	}

	SessionControl$ConvertInfo(String id, int fromPage, int toPage) {
		super(id);
		this.mFromPage = fromPage;
		this.mToPage = toPage;
	}

	boolean isInRange(int page) {
		if (page < this.mFromPage) {
			return false;
		}
		return page <= this.mToPage;
	}
}

/*
 * Checked exception thrown by Finder.findDevice when an argument is rejected.
 */
package com.obvovan.mfc.brprint.lib;

	public class FinderException extends Exception {
		private static final long serialVersionUID = 1L;

		public FinderException(String detailMessage) {
			super(detailMessage);
		}

	}

/*
 * Receives the upload result code and the session that produced it.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.util.EventListener;

public interface SessionControl$UploadedEventListener extends EventListener {
	void onUploaded(int rc, SessionControl session);
}

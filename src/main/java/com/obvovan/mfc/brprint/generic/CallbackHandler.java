package com.obvovan.mfc.brprint.generic;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread bound to the handler, so callbacks happen there rather than on the decoding
 * worker.
 */
final class CallbackHandler extends Handler {
    /**
     * Passes a decoded bitmap on to its callback.
     */
    @Override
    public void handleMessage(Message aMessage) {
        // Every message sent to this handler must carry a LoadedBitmapNotifier as its object.
        LoadedBitmapNotifier loadedBitmapNotifier = (LoadedBitmapNotifier) aMessage.obj;
        loadedBitmapNotifier.notifyToCallback();
    }
}

/*
 * Copies a file into the app's external cache under a given name and reports the outcome. run
 * deletes any old copy, moves the bytes with FileChannel.transferTo, and on success points the
 * fragment's sourcePath at the copy. It then closes each channel and stream separately. Finally it
 * either sends a message to the handler with arg1 set to 1 for success or 0 for failure, or, if
 * the fragment's cancelPending was set meanwhile, deletes the copy and calls onDismissed on the
 * connection listener.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * ファイルコピー タスク
 */
class FileCopyTask implements Runnable {
    final PrintPreviewFragment owner;
    final String sourcePath;
    final String targetName;
    final Handler handler;

    FileCopyTask(PrintPreviewFragment owner, String sourcePath, String targetName, Handler handler) {
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.targetName = targetName;
        this.handler = handler;
    }

    @Override
    public void run() {
        File sourceFile = new File(this.sourcePath);
        File targetFile = new File(owner.appContext.getExternalCacheDir(), this.targetName);
        // The old copy is removed first, so createNewFile below starts from an empty file.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            targetFile.createNewFile();
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();
            // Copies from position 0 up to the source channel's size at this moment.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // Reached only after the transfer returns without an exception, so on failure the
            // fragment keeps its previous sourcePath.
            this.owner.sourcePath = targetFile.getPath();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so one failing close still lets the others run; the
            // isOpen checks skip channels that are already closed.
            if (inputChannel != null && inputChannel.isOpen()) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputChannel != null && outputChannel.isOpen()) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.arg1 = result ? 1 : 0;
        // When a cancel arrived during the copy, the cache copy is deleted and no
        // message is sent; the source file is never deleted.
        if (owner.cancelPending) {
            targetFile.delete();
            owner.connectionListener.onDismissed();
        } else {
            this.handler.sendMessage(msg);
        }
    }
}

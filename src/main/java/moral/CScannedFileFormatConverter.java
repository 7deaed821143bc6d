/*
 * Takes scanned files one at a time, moves them under a document-based name, and converts them to
 * a target format on one background thread, reporting to a delegate. mConvertingCount counts files
 * accepted but not yet finished. Completion is reported only after close() has been called and
 * that count has dropped to zero. When a single-page source goes to a multi-page target, files are
 * collected and merged in a single conversion once the converter is closed and idle. A failure or
 * cancelAll sets the cancel flag, after which later steps drop their work, and the temporary
 * directory is removed once the converter is closed and idle.
 */
package moral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CScannedFileFormatConverter implements CScannedImageProcessing$IScannedFileFormatConversionListener {
    /**
     * A single thread, so executeConvert calls run one at a time in submission order, and the name
     * counter in renameFile follows arrival order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final String mFileStoragePath;
    private final String mDocumentName;
    private final String mTargetFileFormat;
    private final CScannedFileFormatConverter$IScannedFilesConverterDelegete mDelegate;
    private String mTemporaryDirectory = null;
    private String mOriginalFileFormat = null;
    /**
     * Paths waiting to be merged into one multi-page output; executeConvert fills it and
     * convertToMultiPageFormat reads it.
     */
    private final List mSingleToMultiFileList = new ArrayList<>();

    /**
     * Each increment, in convert or when a merge starts, is paired with a decrement in
     * onFileConverted, onFileConvertionFailed, countDownConvertingCountIfNeedCancel, or the
     * collect step of executeConvert.
     */
    private int mConvertingCount = 0;
    private boolean mConvertionClosed = false;
    private boolean mConvertionNeedCancel = false;

    /**
     * Counts files that reached renameFile, starting from 1, and supplies the "-n" suffix in file
     * names.
     */
    private int mOriginalFileCount = 0;

    CScannedFileFormatConverter(String targetFileFormat,
                                String fileStoragePath,
                                String documentName,
                                CScannedFileFormatConverter$IScannedFilesConverterDelegete delegate) {
        mTargetFileFormat = targetFileFormat;
        mFileStoragePath = fileStoragePath;
        mDocumentName = documentName;
        mDelegate = delegate;
    }

    /**
     * Only sets the flag; queued work sees it at its next checkpoint in executeConvert or when its
     * result arrives.
     */
    synchronized void cancelAll() {
        mConvertionNeedCancel = true;
    }

    /**
     * Decisions are made under the lock, but the merge and the delegate callback run outside it,
     * so delegate code does not run while holding this object's monitor.
     */
    void close() {
        boolean shouldDoMultiPageConversion = false;
        boolean shouldNotifyCompleted = false;
        synchronized (this) {
            mConvertionClosed = true;

            // Acts only if nothing is in flight, nothing was cancelled, and at least one file was
            // seen. If files are still running, the last one to finish reports completion instead.
            // If convert was never called, no completion is sent.
            if ((mConvertingCount < 1) && !mConvertionNeedCancel && (mOriginalFileFormat != null)) {
                if (mSingleToMultiFileList.size() > 0) {
                    // The merge counts as in-flight work, so the decrement in its result callback
                    // brings the count back to zero.
                    mConvertingCount += 1;
                    shouldDoMultiPageConversion = true;
                } else {
                    shouldNotifyCompleted = true;
                }
            }

            // Runs after the closed flag is set, so the directory goes here only when nothing is
            // in flight.
            removeTemporaryDirectoryIfNoAccess();
        }

        if (shouldDoMultiPageConversion) {
            convertToMultiPageFormat();
        } else if (shouldNotifyCompleted) {
            mDelegate.onFileConvertionCompleted();
        }
    }

    /**
     * The source format is fixed by the first call, and later format arguments are ignored. The
     * format is recorded even when cancelled or before any file is processed.
     */
    void convert(final String path, String originalFileFormat) {
        synchronized (this) {
            if (mConvertionClosed) {
                // A file arrived after the session was closed; it is not processed.
                CLog.e("Scanned file was stored after closed.");
                return;
            }
            if (mOriginalFileFormat == null) {
                mOriginalFileFormat = originalFileFormat;
            }
            if (mConvertionNeedCancel) {
                return;
            }
            mConvertingCount += 1;
        }

        mExecutor.execute(() -> executeConvert(path));
    }

    /**
     * Creates the directory only once. If creation returns null, the field stays null and a later
     * call tries again.
     */
    synchronized void initialize() {
        if (mTemporaryDirectory == null) {
            mTemporaryDirectory = CStorageManager.createTemporaryDirectory();
        }
    }

    /**
     * Turns the reported names into full paths by joining each one with the directory, for example
     * "/out" and "a.pdf" give "/out/a.pdf".
     */
    @Override
    public void onFileFormatConverted(int parameters,
                                      String directory,
                                      List originalFileNames) {
        List convertedFilePaths = new ArrayList<>(originalFileNames.size());
        Iterator iterator = originalFileNames.iterator();
        while (iterator.hasNext()) {
            File convertedFile = new File(directory, (String)iterator.next());
            convertedFilePaths.add(convertedFile.getPath());
        }
        onFileConverted(convertedFilePaths);
    }

    @Override
    public void onFileFormatConvertionFailed(int parameters,
                                             String message) {
        onFileConvertionFailed(message);
    }

    synchronized String temporaryDirectory() {
        return mTemporaryDirectory;
    }

    /**
     * Passes the directory of the first collected path plus bare file names, so the collected
     * files are expected to share that directory. Both callers reach this only with a non-empty
     * list.
     */
    private void convertToMultiPageFormat() {
        CScannedImageProcessing$CScannedFileFormatConversionParameters parameters
                = CScannedImageProcessing.createParameters();
        synchronized (this) {
            parameters.setFileFormats(mOriginalFileFormat, mTargetFileFormat);

            String directory
                    = (new File((String)mSingleToMultiFileList.get(0))).getParent();
            List fileNames = new ArrayList(mSingleToMultiFileList.size());
            for (Object filePathObject : mSingleToMultiFileList) {
                String filePath = (String)filePathObject;
                File file = new File(filePath);
                fileNames.add(file.getName());
            }
            parameters.setOriginalFilePaths(directory, fileNames);

            parameters.setFileStoragePath(mFileStoragePath);
        }
        // A result of zero or less counts as failure. Otherwise the outcome arrives later through
        // onFileFormatConverted or onFileFormatConvertionFailed.
        if (CScannedImageProcessing.convert(parameters, this) <= 0) {
            onFileConvertionFailed("Could not convert file format.");
        }
    }

    /**
     * Cancellation checkpoint: it ends this file's unit of work and may remove the temporary
     * directory if this was the last one.
     */
    private synchronized boolean countDownConvertingCountIfNeedCancel() {
        if (mConvertionNeedCancel) {
            mConvertingCount -= 1;
            removeTemporaryDirectoryIfNoAccess();
            return true;
        }
        return false;
    }

    /**
     * Tries a plain rename first. If that fails, it copies the file through channels and then
     * deletes the source, so the result is whether that delete succeeded. If the copy fails, the
     * partly written destination is deleted.
     */
    private static boolean moveFile(File src, File dst) {
        if (src.renameTo(dst)) {
            return true;
        }

        boolean result = false;

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = (new FileInputStream(src)).getChannel();
            outChannel = (new FileOutputStream(dst)).getChannel();

            // Copies the source from position 0 up to its current size in one call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            result = true;
        } catch (IOException e) {
            CLog.e("Failed to move file.", e);
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException fineIgnored) {
                    // We can do nothing more.
                }
            }
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException fineIgnored) {
                    // We can do nothing more.
                }
            }
        }
        if (result) {
            return src.delete();
        } else {
            dst.delete();
            return false;
        }
    }

    private void executeConvert(String path) {
        // The first of three cancellation checkpoints, placed before each costly step.
        if (countDownConvertingCountIfNeedCancel()) {
            return;
        }

        String originalFileFormat;
        synchronized (this) {
            originalFileFormat = mOriginalFileFormat;
        }
        // If the file does not match the recorded format, the failure path sets the cancel flag
        // and stops the rest of the session.
        if (!CScannedImageProcessing.check(path, originalFileFormat)) {
            onFileConvertionFailed("The operation failed by an unexpected reason.");
            return;
        }

        if (countDownConvertingCountIfNeedCancel()) {
            return;
        }

        // A null result means the move failed. A later page of a merge comes back unchanged.
        String convertedFilePath = renameFile(path);
        if (convertedFilePath == null) {
            onFileConvertionFailed("The operation failed by an unexpected reason.");
            return;
        }

        // no file format convertion
        if (originalFileFormat.equals(mTargetFileFormat)) {
            // When the formats are equal, the moved file, already in the storage path, is the
            // final result.
            List convertedFileList = Collections.singletonList(convertedFilePath);
            onFileConverted(convertedFileList);
            return;
        }

        if (countDownConvertingCountIfNeedCancel()) {
            return;
        }

        // Single-page to multi-page: this file is not converted now. Its path is kept, and
        // whichever step finishes last after close starts the merge.
        if (!CFileFormat.isMultiPageFileFormat(originalFileFormat)
                && CFileFormat.isMultiPageFileFormat(mTargetFileFormat)) {
            boolean shouldDoMultiPageConversion = false;
            synchronized (this) {
                // Example: closed with a count of 1, this file takes the count to 0, adds its
                // path, sees it is closed and idle, raises the count back to 1 and starts the
                // merge.
                mConvertingCount -= 1;
                mSingleToMultiFileList.add(convertedFilePath);

                if (mConvertionClosed && (mConvertingCount < 1)) {
                    mConvertingCount += 1;
                    shouldDoMultiPageConversion = true;
                }
            }
            if (shouldDoMultiPageConversion) {
                convertToMultiPageFormat();
            }
        } else {
            // All other format pairs convert one file per call.
            CScannedImageProcessing$CScannedFileFormatConversionParameters parameters
                    = CScannedImageProcessing.createParameters();
            synchronized (this) {
                parameters.setFileFormats(originalFileFormat, mTargetFileFormat);
                parameters.setOriginalFilePath(convertedFilePath);

                parameters.setFileStoragePath(mFileStoragePath);
            }
            if (CScannedImageProcessing.convert(parameters, this) <= 0) {
                onFileConvertionFailed("Could not convert file format.");
            }
        }
    }

    /**
     * Ends one unit of work. When cancelled, it deletes the produced files instead of reporting
     * them, and no completion is sent.
     */
    private void onFileConverted(final List files) {
        boolean shouldNotifyCompleted = false;
        synchronized (this) {
            mConvertingCount -= 1;

            if (mConvertionClosed && (mConvertingCount < 1)) {
                shouldNotifyCompleted = true;
            }
            removeTemporaryDirectoryIfNoAccess();

            if (mConvertionNeedCancel) {
                CStorageManager.removeFileAsync(files);
                return;
            }
        }
        mDelegate.onFileConverted(files);
        if (shouldNotifyCompleted) {
            mDelegate.onFileConvertionCompleted();
        }
    }

    /**
     * The first failure sets the cancel flag and is reported. Later failures only decrement and
     * clean up, so the delegate sees one failure message.
     */
    private void onFileConvertionFailed(String message) {
        synchronized (this) {
            mConvertingCount -= 1;

            if (mConvertionNeedCancel) {
                removeTemporaryDirectoryIfNoAccess();
                return;
            }
            mConvertionNeedCancel = true;

            removeTemporaryDirectoryIfNoAccess();
        }

        mDelegate.onFileConvertionFailed(message);
    }

    /**
     * Reached from many exit points. It clears the field after scheduling removal, so later calls
     * skip it.
     */
    private synchronized void removeTemporaryDirectoryIfNoAccess() {
        if (mConvertionClosed && (mConvertingCount < 1) && (mTemporaryDirectory != null)) {
            CStorageManager.removeFileAsync(mTemporaryDirectory);
            mTemporaryDirectory = null;
        }
    }

    /**
     * Naming, with document "scan": a multi-page source always becomes "scan.<ext>". A single-page
     * source going to a multi-page target moves only its first file, to "scan.<ext>", and later
     * files keep their path. All other cases give "scan-1.<ext>", "scan-2.<ext>" and so on. The
     * extension is always that of the source format.
     */
    private String renameFile(String path) {
        File fromFile = new File(path);

        File toFile;

        synchronized (this) {
            mOriginalFileCount += 1;

            StringBuilder fileName = new StringBuilder(mDocumentName);

            if (CFileFormat.isMultiPageFileFormat(mOriginalFileFormat)
                    || (CFileFormat.isMultiPageFileFormat(mTargetFileFormat)
                    && (mOriginalFileCount == 1))) {
                fileName.append(".").append(CFileFormat.fileExtension(mOriginalFileFormat));
            } else if (!CFileFormat.isMultiPageFileFormat(mOriginalFileFormat)
                    && CFileFormat.isMultiPageFileFormat(mTargetFileFormat)
                    && (mOriginalFileCount > 1)) {
                return path;
            } else {
                fileName.append("-").append(mOriginalFileCount)
                        .append(".").append(CFileFormat.fileExtension(mOriginalFileFormat));
            }
            String parentPath;
            // With no conversion the file goes straight to the storage path. Otherwise it stays
            // beside its source for the converter to read.
            if (mOriginalFileFormat.equals(mTargetFileFormat)) {
                parentPath = mFileStoragePath;
            } else {
                parentPath = fromFile.getParent();
            }
            toFile = new File(parentPath, fileName.toString());
        }

        CLog.v("Renaming file: " + fromFile.getPath() + " -> " + toFile.getPath());

        if (!moveFile(fromFile, toFile)) {
            CLog.e("Failed to rename file.");
            return null;
        }
        return toFile.getPath();
    }
}

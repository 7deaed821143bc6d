/*
 * Runs file format conversions in native code on a background thread and reports each result
 * through a listener. convert() rejects other parameter types and invalid parameters, takes a
 * sequence ID, queues the job and returns the ID at once, or 0 when rejected. The queued job picks
 * one of three native overloads by whether the original and target formats are multi-page. It
 * collects the bare names of the produced files and passes them with the output directory to
 * onFileConverted, or calls onFailed. The parameters object is read when the job runs, not when it
 * is queued, so changes made in between affect the job.
 */
package moral;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one capability shared with every parameters object it creates, and a single worker thread.
 */
class CFileFormatConverter
    implements IFileFormatConverter
{
    // -------------------------------------------------------------------------
    // 静的初期化子
    // -------------------------------------------------------------------------
    
    static {
        // Loaded once when the class initializes, before any of the native convert methods can be
        // called.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("moral_foundation");
        System.loadLibrary("moral_imageprocessing");
    }
    
    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    
    private final IFileFormatConversionCapability mCapability =
        new CFileFormatConversionCapability();
    
    /**
     * A single worker thread, so queued conversions run one at a time in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    CFileFormatConverter()
    {
    }
    
    // -------------------------------------------------------------------------
    // C側メソッド
    // -------------------------------------------------------------------------
    
    private static native boolean convert(
        String originalFileFormat,
        String targetFileFormat,
        String originalFilePath,
        String fileStoragePath,
        StringBuffer targetFilePath);
    
    /**
     * Many sources to one target; the produced file path is written into targetFilePath.
     */
    private static native boolean convert(
        String originalFileFormat,
        String targetFileFormat,
        List originalFilePaths,
        String fileStoragePath,
        StringBuffer targetFilePath);
    
    /**
     * One source to many targets; each produced path is added to targetFilePaths.
     */
    private static native boolean convert(
        String originalFileFormat,
        String targetFileFormat,
        String originalFilePath,
        String fileStoragePath,
        List targetFilePaths);
    
    // -------------------------------------------------------------------------
    // フレーム内部向けメソッド
    // -------------------------------------------------------------------------
    
    private void executeConvert(
        final int sequenceID,
        final CFileFormatConversionParameters parameters,
        final IFileFormatConversionListener listener)
    {
        // 実行。完了はリスナを使用して通知する
        
        mExecutor.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Failure is the default, and only the branch taken can set success.
                    boolean success = false;
                    List targetFileNames = new ArrayList();
                    // The do/while(false) lets break jump straight to the notification step.
                    do {
                        // When both sides have the same page type, each source file is converted
                        // on its own into one target file.
                        if ((CFileFormat.isMultiPageFileFormat(parameters.originalFileFormat())
                                && CFileFormat.isMultiPageFileFormat(parameters.targetFileFormat()))
                            || (!CFileFormat.isMultiPageFileFormat(parameters.originalFileFormat())
                                && !CFileFormat.isMultiPageFileFormat(parameters.targetFileFormat()))) {
                            // すべてのファイルを変換できた場合（ファイルが無い場合を含む）に成功とする
                            success = true;
                            // With no source files the loop does not run and success stays true,
                            // which gives a success report with an empty name list.
                            for (Iterator itr = parameters.originalFiles().iterator(); itr.hasNext(); ) {
                                File originalFile = (File)itr.next();
                                
                                CLog.v("Converting " + parameters.originalFileFormat() + " to " + parameters.targetFileFormat());
                                CLog.v("FileStoragePath: " + parameters.fileStoragePath());
                                CLog.v("OriginalFilePath: " + originalFile.getPath());
                                
                                StringBuffer targetFilePath = new StringBuffer();
                                // The output directory is passed with a trailing slash. new
                                // File(...).getPath() drops any slash already present, so /out/
                                // and /out both become /out/.
                                success = convert(
                                    parameters.originalFileFormat(),
                                    parameters.targetFileFormat(),
                                    originalFile.getPath(),
                                    new File(parameters.fileStoragePath()).getPath() + "/",
                                    targetFilePath);
                                if (!success) {
                                    // The first failure stops the loop; names already collected go
                                    // unreported because onFailed carries none.
                                    break;
                                }
                                
                                CLog.v("TargetFilePath: " + targetFilePath);
                                // Only the file name is kept, and listeners combine it with the
                                // output directory reported alongside.
                                targetFileNames.add(new File(targetFilePath.toString()).getName());
                            }
                        } else if (!CFileFormat.isMultiPageFileFormat(parameters.originalFileFormat())
                            && CFileFormat.isMultiPageFileFormat(parameters.targetFileFormat())) {
                            CLog.v("Converting " + parameters.originalFileFormat() + " to " + parameters.targetFileFormat());
                            CLog.v("FileStoragePath: " + parameters.fileStoragePath());
                            
                            // Single-page sources into a multi-page target: all source paths go to
                            // one native call that produces one file.
                            List originalFilePaths = new ArrayList();
                            for (Iterator itr = parameters.originalFiles().iterator(); itr.hasNext(); ) {
                                File originalFile = (File)itr.next();
                                originalFilePaths.add(originalFile.getPath());
                                CLog.v("OriginalFilePath: " + originalFile.getPath());
                            }
                            
                            StringBuffer targetFilePath = new StringBuffer();
                            success = convert(
                                parameters.originalFileFormat(),
                                parameters.targetFileFormat(),
                                originalFilePaths,
                                new File(parameters.fileStoragePath()).getPath() + "/",
                                targetFilePath);
                            
                            // The name is added whatever the result, but it is reported only on
                            // success.
                            CLog.v("TargetFilePath: " + targetFilePath);
                            targetFileNames.add(new File(targetFilePath.toString()).getName());
                        } else if (CFileFormat.isMultiPageFileFormat(parameters.originalFileFormat())
                            && !CFileFormat.isMultiPageFileFormat(parameters.targetFileFormat())) {
                            // Multi-page source into a single-page target: one source file can
                            // yield several target files.
                            List targetFilePaths = new ArrayList();
                            CLog.v("Converting " + parameters.originalFileFormat() + " to " + parameters.targetFileFormat());
                            CLog.v("FileStoragePath: " + parameters.fileStoragePath());
                            if (parameters.originalFiles().isEmpty()) {
                                // No source file: treated like the one-to-one case, as success with no names
                                success = true;
                                // The break leaves the do/while and goes straight to the success
                                // report.
                                break;
                            }
                            CLog.v("OriginalFilePath: " + ((File)parameters.originalFiles().get(0)).getPath());
                            
                            // Only the first source is converted. The parameter checks keep a
                            // multi-page original to at most one name, and a single path gives one
                            // file anyway.
                            success = convert(
                                parameters.originalFileFormat(),
                                parameters.targetFileFormat(),
                                ((File)parameters.originalFiles().get(0)).getPath(),
                                new File(parameters.fileStoragePath()).getPath() + "/",
                                targetFilePaths);
                            
                            // Names are collected whatever the result, but they are reported only
                            // on success.
                            for (Iterator itr = targetFilePaths.iterator(); itr.hasNext(); ) {
                                String targetFilePath = (String)itr.next();
                                targetFileNames.add(new File(targetFilePath).getName());
                                CLog.v("TargetFilePath: " + targetFilePath);
                            }
                        }
                    } while (false);
                    
                    if (success) {
                        // The output directory is computed again here; it matches the one given to
                        // native code unless the parameters changed meanwhile.
                        onFileConverted(sequenceID, parameters.fileStoragePath(), targetFileNames, listener);
                    } else {
                        onFailed(sequenceID, listener);
                    }
                }
            });
    }
    
    /**
     * Hands the callback to CMainThreadExecutor rather than calling the listener on the worker
     * thread; the failure message is fixed.
     */
    final void onFailed(final int sequenceID, final IFileFormatConversionListener listener)
    {
        CMainThreadExecutor.instance().execute(
            new Runnable()
             {
                 @Override
                 public void run()
                 {
                     listener.onFailed(sequenceID, "Could not convert file format.");
                 }
             });
    }
    
    final void onFileConverted(
        final int sequenceID,
        final String targetFileStoragePath,
        final List targetFileNames,
        final IFileFormatConversionListener listener)
    {
        // Like onFailed, this defers the listener call to CMainThreadExecutor.
        CMainThreadExecutor.instance().execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onFileConverted(sequenceID, targetFileStoragePath, targetFileNames);
                }
            });
    }
    
    // -------------------------------------------------------------------------
    // IFileFormatConverter (公開メソッド)
    // -------------------------------------------------------------------------
    
    @Override
    public IFileFormatConversionCapability capability()
    {
        return mCapability;
    }
    
    @Override
    public int convert(
        IFileFormatConversionParameters objParameters,
        IFileFormatConversionListener objListener)
    {
        // Null arguments throw, but a parameters object of another implementation is rejected by
        // returning 0.
        if (objParameters == null) {
            CLog.e("parameters is null");
            throw new NullPointerException("parameters is null");
        } else if (objListener == null) {
            CLog.e("listener is null");
            throw new NullPointerException("listener is null");
        } else if (!(objParameters instanceof CFileFormatConversionParameters)) {
            CLog.e("parameters is invalid.");
            return 0;
        }
        
        // パラメータを検証する
        if (!objParameters.validate()) {
            // Invalid parameters are reported only through the 0 return value, never through the
            // listener.
            CLog.e("parameters is invalid.");
            return 0;
        }
        
        // シーケンスIDを発番し、変換タスクを登録する
        int sequenceID = CSequenceIDGenerator.nextSequenceID();
        // The instanceof check above ensures this cast succeeds.
        executeConvert(sequenceID, (CFileFormatConversionParameters)objParameters, objListener);
        
        // Returned before the conversion runs; the same ID is passed to the listener so results
        // can be matched to requests.
        return sequenceID;
    }
    
    @Override
    public IFileFormatConversionParameters createParameters()
    {
        // Each call gives a fresh, empty parameters object tied to this converter's capability.
        return new CFileFormatConversionParameters(mCapability);
    }
}

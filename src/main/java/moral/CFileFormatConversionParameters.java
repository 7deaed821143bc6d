/*
 * Holds and checks the inputs for one file format conversion. These are an original and a target
 * format, a source given either as one file path or as a directory plus file names, and an
 * optional output directory. Unsupported formats throw, while a format that clashes with the
 * current number of source names returns CONFLICTED_VALUE, so formats and sources can be set in
 * either order. Setting one source form clears the other. The converter calls validate() and then
 * reads the state through the synchronized package-private accessors, which derive the output
 * directory and the list of source files.
 */
package moral;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Created by CFileFormatConverter.createParameters with that converter's capability, which
 * supplies the lists of accepted original and target formats.
 */
class CFileFormatConversionParameters
    implements IFileFormatConversionParameters
{
    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    
    private final IFileFormatConversionCapability mCapability;
    
    /**
     * Both formats stay null until set, and validate() fails while either is null.
     */
    private String mOriginalFileFormat = null;
    private String mTargetFileFormat = null;
    
    /**
     * Single-file source; it is cleared whenever a directory source is set, and it takes
     * precedence in originalFiles().
     */
    private String mOriginalFilePath = null;
    private String mOriginalFileStoragePath = null;
    
    /**
     * Names relative to mOriginalFileStoragePath, held as a private copy filled by addAll; its
     * size drives the multi-page conflict checks.
     */
    private final List mOriginalFileNames = new ArrayList();
    /**
     * Explicit output directory; when null, fileStoragePath() falls back to the source location.
     */
    private String mFileStoragePath = null;
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    CFileFormatConversionParameters(
        IFileFormatConversionCapability objCapability)
    {
        mCapability = objCapability;
    }
    
    // -------------------------------------------------------------------------
    // 公開メソッド
    // -------------------------------------------------------------------------
    
    // < IFileFormatConversionParameters >
    
    @Override
    public IParameters.ESettingResult setBooleanParameter(String parameterName, boolean parameterValue)
    {
        // No boolean, float or int keys exist, so this setter and the float and int setters always
        // throw.
        throw new IllegalArgumentException(parameterName + " is not an boolean value.");
    }
    
    @Override
    public synchronized IParameters.ESettingResult setFileFormats(String originalFileFormat, String targetFileFormat)
    {
        if (originalFileFormat == null) {
            throw new NullPointerException("Original file format is null.");
        }
        if (targetFileFormat == null) {
            throw new NullPointerException("Target file format is null.");
        }
        // An unknown format throws. A known format that clashes with the current file names is
        // reported as CONFLICTED_VALUE without changing state.
        if (!mCapability.originalFileFormats().contains(originalFileFormat)) {
            throw new IllegalArgumentException("illegal parameter for setFileFormat(originalFileFormat,) : " + originalFileFormat);
        }
        if (!mCapability.targetFileFormats().contains(targetFileFormat)) {
            throw new IllegalArgumentException("illegal parameter for setFileFormat(,targetFileFormat) : " + targetFileFormat);
        }
        // Several source names are allowed only with a single-page original and a multi-page
        // target. For example, names [a, b] with a multi-page original return CONFLICTED_VALUE and
        // neither format is stored.
        if (CFileFormat.isMultiPageFileFormat(originalFileFormat) && mOriginalFileNames.size() > 1) {
            CLog.e("conflicted value : number of OriginalFileNames = " + mOriginalFileNames.size() + " , OriginalFileFormat = " + originalFileFormat);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        } else if (!CFileFormat.isMultiPageFileFormat(targetFileFormat) && mOriginalFileNames.size() > 1) {
            CLog.e("conflicted value : number of OriginalFileNames = " + mOriginalFileNames.size() + " , TargetFileFormat = " + targetFileFormat);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        
        // The pair is stored only after every check passes, so a failed call leaves the previous
        // formats intact.
        mOriginalFileFormat = originalFileFormat;
        mTargetFileFormat = targetFileFormat;
        
        return IParameters.ESettingResult.OK;
    }
    
    @Override
    public synchronized IParameters.ESettingResult setFileStoragePath(String fileStoragePath)
    {
        // Null clears the explicit output directory, which re-enables the fallback in
        // fileStoragePath().
        if (fileStoragePath == null) {
            mFileStoragePath = null;
            return IParameters.ESettingResult.OK;
        }
        
        File outputDir = new File(fileStoragePath);
        // The directory must exist and be writable at the moment of the call; otherwise
        // INVALID_VALUE is returned and the previous value is kept.
        if (!outputDir.exists() || !outputDir.isDirectory() || !outputDir.canWrite()) {
            return IParameters.ESettingResult.INVALID_VALUE;
        }
        
        mFileStoragePath = fileStoragePath;
        
        return IParameters.ESettingResult.OK;
    }
    
    @Override
    public IParameters.ESettingResult setFloatParameter(String parameterName, float parameterValue)
    {
        throw new IllegalArgumentException(parameterName + " is not an float value.");
    }
    
    @Override
    public IParameters.ESettingResult setIntParameter(String parameterName, int parameterValue)
    {
        throw new IllegalArgumentException(parameterName + " is not an integer value.");
    }
    
    @Override
    public synchronized IParameters.ESettingResult setOriginalFilePath(String originalFilePath)
    {
        // Null clears only the single path; any directory source stays as it was.
        if (originalFilePath == null) {
            mOriginalFilePath = null;
            return IParameters.ESettingResult.OK;
        }
        
        File originalFile = new File(originalFilePath);
        // Existence and readability are checked only here, not again before conversion.
        if (!originalFile.exists() || !originalFile.isFile() || !originalFile.canRead()) {
            return IParameters.ESettingResult.INVALID_VALUE;
        }
        
        mOriginalFilePath = originalFilePath;
        // Switching to a single file drops the directory and names, so originalFiles() yields
        // exactly this file.
        mOriginalFileStoragePath = null;
        mOriginalFileNames.clear();
        
        return IParameters.ESettingResult.OK;
    }
    
    @Override
    public synchronized IParameters.ESettingResult setOriginalFilePaths(String originalFileStoragePath, List originalFileNames)
    {
        // Passing both as null clears the directory source, while passing just one null throws
        // below.
        if (originalFileStoragePath == null && originalFileNames == null) {
            mOriginalFileStoragePath = null;
            mOriginalFileNames.clear();
            return IParameters.ESettingResult.OK;
        }
        
        if (originalFileStoragePath == null) {
            throw new NullPointerException("File strage path is null.");
        } else if (originalFileNames == null) {
            throw new NullPointerException("File names is null.");
        } else if (originalFileNames.size() == 0) {
            // An empty name list is rejected rather than treated as clearing the state.
            return IParameters.ESettingResult.INVALID_VALUE;
        }
        
        // This is the same conflict rule as in setFileFormats, applied against any format already
        // set. With no format set yet, any number of names is accepted, and the check happens when
        // the formats are set later.
        if (originalFileNames.size() > 1
            && mOriginalFileFormat != null
            && CFileFormat.isMultiPageFileFormat(mOriginalFileFormat)) {
            CLog.e("conflicted value : OriginalFileFormat = " + mOriginalFileFormat + " , size of OriginalFileNames = " + originalFileNames.size());
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        } else if (originalFileNames.size() > 1
            && mTargetFileFormat != null
            && !CFileFormat.isMultiPageFileFormat(mTargetFileFormat)) {
            CLog.e("conflicted value : TargetFileFormat = " + mTargetFileFormat + " , size of OriginalFileNames = " + originalFileNames.size());
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        
        // Every name must resolve to a readable regular file in the directory; the first one that
        // fails returns INVALID_VALUE before anything is stored.
        for (Iterator itr = originalFileNames.iterator(); itr.hasNext(); ) {
            String originalFileName = (String)itr.next();
            File originalFile = new File(originalFileStoragePath, originalFileName);
            if (!originalFile.exists() || !originalFile.isFile() || !originalFile.canRead()) {
                return IParameters.ESettingResult.INVALID_VALUE;
            }
        }
        
        // The caller's list is copied in, so later changes to it do not affect these parameters.
        mOriginalFilePath = null;
        mOriginalFileStoragePath = originalFileStoragePath;
        mOriginalFileNames.clear();
        mOriginalFileNames.addAll(originalFileNames);
        
        return IParameters.ESettingResult.OK;
    }
    
    @Override
    public IParameters.ESettingResult setStringParameter(String parameterName, String parameterValue)
    {
        // String keys map onto the individual setters. The two format keys set one format at a
        // time through private helpers that apply only the half of the conflict check concerning
        // that format.
        if (parameterName == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }
        
        switch (parameterName) {
            case "FileStoragePath":
                return setFileStoragePath(parameterValue);
            
            case "OriginalFilePath":
                return setOriginalFilePath(parameterValue);
            
            // This key has no public setter of its own and keeps the names already set.
            case "OriginalFileStoragePath":
                return setOriginalFileStoragePath(parameterValue);
            
            case "OriginalFileFormat":
                return setOriginalFileFormat(parameterValue);
            
            case "TargetFileFormat":
                return setTargetFileFormat(parameterValue);
            
            default:
                throw new IllegalArgumentException("unsupported key : " +
                    parameterName);
        }
    }
    
    @Override
    public boolean validate()
    {
        // Only checks that the state is complete; file readability was already checked by the
        // setters.
        if (mOriginalFileFormat == null) {
            CLog.e("CFileFormatConversionParameters.validate() failed. "
                + "OriginalFileFormat has not set.");
            return false;
        } else if (mTargetFileFormat == null) {
            CLog.e("CFileFormatConversionParameters.validate() failed. "
                + "TargetFileFormat has not set.");
            return false;
        } else if (mOriginalFilePath == null && mOriginalFileStoragePath == null) {
            CLog.e("CFileFormatConversionParameters.validate() failed. "
                + "OriginalFilePath and OriginalFileStoragePath has not set.");
            return false;
        } else if (fileStoragePath() == null) {
            CLog.e("CFileFormatConversionParameters.validate() failed. "
                + "default FileStoragePath isn't writable directory.");
            return false;
        }
        
        return true;
    }
    
    // -------------------------------------------------------------------------
    // Non-public
    // -------------------------------------------------------------------------
    
    private IParameters.ESettingResult setOriginalFileFormat(String originalFileFormat)
    {
        // Unlike setFileFormats, the other format is neither required nor checked here, so the two
        // formats can be set in separate calls.
        if (originalFileFormat == null) {
            throw new NullPointerException("Original file format is null.");
        } else if (!mCapability.originalFileFormats().contains(originalFileFormat)) {
            throw new IllegalArgumentException("illegal parameter for setFileFormat(originalFileFormat,) : " + originalFileFormat);
        } else if (CFileFormat.isMultiPageFileFormat(originalFileFormat) && mOriginalFileNames.size() > 1) {
            CLog.e("conflicted value : number of OriginalFileNames = " + mOriginalFileNames.size() + " , OriginalFileFormat = " + originalFileFormat);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        
        mOriginalFileFormat = originalFileFormat;
        return IParameters.ESettingResult.OK;
    }
    
    private IParameters.ESettingResult setOriginalFileStoragePath(String originalFileStoragePath)
    {
        // Null clears the directory but leaves the names, so originalFiles() then depends on
        // mOriginalFilePath alone.
        if (originalFileStoragePath == null) {
            mOriginalFileStoragePath = null;
            return IParameters.ESettingResult.OK;
        }
        
        // When names are present, each must exist in the new directory. With none, the path is
        // accepted unchecked and originalFiles() will return an empty list.
        if (mOriginalFileNames.size() != 0) {
            for (Iterator itr = mOriginalFileNames.iterator(); itr.hasNext(); ) {
                String originalFileName = (String)itr.next();
                File originalFile = new File(originalFileStoragePath, originalFileName);
                if (!originalFile.exists() || !originalFile.isFile() || !originalFile.canRead()) {
                    return IParameters.ESettingResult.INVALID_VALUE;
                }
            }
        }
        
        // Clearing the single path lets the directory source take effect in originalFiles().
        mOriginalFilePath = null;
        mOriginalFileStoragePath = originalFileStoragePath;
        return IParameters.ESettingResult.OK;
    }
    
    private IParameters.ESettingResult setTargetFileFormat(String targetFileFormat)
    {
        if (targetFileFormat == null) {
            throw new NullPointerException("Target file format is null.");
        } else if (!mCapability.targetFileFormats().contains(targetFileFormat)) {
            throw new IllegalArgumentException("illegal parameter for setFileFormat(,targetFileFormat) : " + targetFileFormat);
        } else if (!CFileFormat.isMultiPageFileFormat(targetFileFormat) && mOriginalFileNames.size() > 1) {
            CLog.e("conflicted value : number of OriginalFileNames = " + mOriginalFileNames.size() + " , TargetFileFormat = " + targetFileFormat);
            return IParameters.ESettingResult.CONFLICTED_VALUE;
        }
        
        mTargetFileFormat = targetFileFormat;
        return IParameters.ESettingResult.OK;
    }
    
    synchronized String fileStoragePath()
    {
        // An explicit directory was checked when it was set and is returned without re-checking.
        if (mFileStoragePath != null) {
            return mFileStoragePath;
        }
        
        String fileStoragePath;
        
        // The fallback order is the source directory, then the parent of the single source file.
        // For example, /sdcard/in/a.tif gives /sdcard/in, while a bare a.tif has no parent and
        // yields null.
        if (mOriginalFileStoragePath != null) {
            fileStoragePath = mOriginalFileStoragePath;
        } else if (mOriginalFilePath != null) {
            fileStoragePath = new File(mOriginalFilePath).getParent();
        } else {
            fileStoragePath = null;
        }
        
        if (fileStoragePath == null) {
            return null;
        }
        
        File dir = new File(fileStoragePath);
        // A fallback directory must be writable now, otherwise null is returned.
        if (!dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
            return null;
        }
        
        return fileStoragePath;
    }
    
    synchronized String originalFileFormat()
    {
        return mOriginalFileFormat;
    }
    
    synchronized List originalFiles()
    {
        // A fresh list of File objects is built on every call, so callers may change it freely.
        List files = new ArrayList();
        // The single path wins over the directory source; with neither set, the list is empty.
        if (mOriginalFilePath != null) {
            files.add(new File(mOriginalFilePath));
        } else if (mOriginalFileStoragePath != null) {
            for (Iterator itr = mOriginalFileNames.iterator(); itr.hasNext(); ) {
                String originalFileName = (String)itr.next();
                files.add(new File(mOriginalFileStoragePath, originalFileName));
            }
        }
        return files;
    }
    
    synchronized String targetFileFormat()
    {
        return mTargetFileFormat;
    }
}

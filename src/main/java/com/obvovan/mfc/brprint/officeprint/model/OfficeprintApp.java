/*
 * Holds one source document (file, side JSON, thumbnail, MIME type and display name) and owns the
 * convert and preview objects built for it. Each instance registers itself in a static map, keyed
 * by the hashCode of a WeakReference to itself, so other code holding only that int can get it
 * back through getInstance without keeping it alive. The three shutdown methods each forward the
 * same-named call to the converter and then to the preview.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.cloudprint.CloudBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 *
 * application模擬クラス
 *
 */
public class OfficeprintApp
{
	/**
	 * Shared by every instance; each value is a WeakReference, so being in this map does not stop
	 * an app from being garbage collected.
	 */
	private static final Map mInstanceMap = new HashMap();


	public final CloudOfficeConvert cloudOfficeConvert;
	public final CloudOfficePreview cloudOfficePreview;

	final String mSrcName;

	final File mSrcFile;
	final File mExtraJson;
	final File mExtraThumb;
	final String mExtraMimeType;

	private final int mReferenceHashKey;

	final UUID APP_UUID = UUID.randomUUID();


	static public OfficeprintApp getInstance(final int hashCodeForExtra) {
        // Returns null when no entry exists for the key, and also when the referenced app has
        // already been collected.
        final WeakReference appWeekRef = (WeakReference)mInstanceMap.get(hashCodeForExtra);
        if(appWeekRef == null) { return null; }

        return (OfficeprintApp)appWeekRef.get();
	}

	public OfficeprintApp(
	        final File srcFile,
            final File extraJson,
	        final File extraThumb,
            final String extraMimeType,
            final String srcName,
            final CloudOfficeConvertCallback callback
    )
	{
	    mSrcFile = srcFile;
	    mExtraJson = extraJson;
	    mExtraThumb = extraThumb;
	    // Resolved before the name and helpers are set up, and falls back to the Word document
	    // type when nothing better is found.
	    mExtraMimeType = safeGetExtraMimeType(
	            extraMimeType,
                mSrcFile,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
	    // nullの場合はデフォルト名を入れておく
	    if(srcName != null)
        {
            mSrcName = srcName;
        } else {
	        mSrcName = (mSrcFile != null) ? mSrcFile.getName().toString() : "";
        }

		// The converter is created first because the preview constructor takes it as an argument.
		cloudOfficeConvert = new CloudOfficeConvert(this, callback);
		cloudOfficePreview = new CloudOfficePreview(this, cloudOfficeConvert, callback);

		final WeakReference appWeekRef = new WeakReference(this);
		// The key is the hash of the WeakReference object, not of the app, and registration
		// happens last so the map only exposes an app whose fields are all set.
		mReferenceHashKey = appWeekRef.hashCode();
		mInstanceMap.put(mReferenceHashKey, appWeekRef);
	}


    public File getExtraJson()
    {
        return mExtraJson;
    }

    public String getExtraMimeType()
    {
        return mExtraMimeType;
    }

    public File getExtraThumb()
    {
        return mExtraThumb;
    }

    public File getSrcFile()
    {
        return mSrcFile;
    }

    public String getSrcName()
    {
        return mSrcName;
    }

    private String safeGetExtraMimeType(
            final String mimeType,
            final File srcFile,
            final String defaultMimeType)
    {
        // Checks in order: a given MIME type is kept only if MIME2PSSOURCETYPE knows it; otherwise
        // the type is looked up from the file extension in EXT2MIME; if any step finds nothing,
        // the default is returned.
        if(mimeType != null)
        {
            final Object sourceType = CloudBase.MIME2PSSOURCETYPE.get(mimeType);
            if(sourceType != null) { return mimeType; }
        }

        if(srcFile == null) { return defaultMimeType; }

        final String ext = CloudBase.getExtByFilename(srcFile.getName());
        if(ext == null) { return defaultMimeType; }

        final String mime = (String)CloudBase.EXT2MIME.get(ext);
        if(mime == null) { return defaultMimeType; }

        return mime;
    }


    public int hashCodeForExtra() {
        return mReferenceHashKey;
    }

    public void shutdown()
	{
		cloudOfficeConvert.shutdown();
        cloudOfficePreview.shutdown();
	}

	public void shutdownAll()
    {
        cloudOfficeConvert.shutdownAll();
        cloudOfficePreview.shutdownAll();
    }

	public void shutdownPart()
	{
		cloudOfficeConvert.shutdownPart();
        cloudOfficePreview.shutdownPart();
	}

}

/*
 * Static front for ImageUtility that turns its out-of-memory and image exceptions into a null
 * result, so callers check for null instead of catching. Size lookup is passed straight through,
 * and PNG saving refuses null arguments before delegating.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import java.io.File;

/**
 * Utility class for Image.
 */
public class ImageUtilityEx
{
    public static Point getBitmapSize( File pFile )
    {
        return ImageUtility.getBitmapSize( pFile );
    }

    /**
     * Loads a bitmap from a content Uri through ImageUtility with the given sample and stretch
     * sizes; an OutOfMemoryException yields null.
     */
    public static Bitmap getStrechBitmap( ContentResolver r, Uri u, int inSampleSize, int stretchSize )
    {

        try
        {
            return ImageUtility.getStrechBitmap( r, u, inSampleSize, stretchSize );
        }
        catch ( OutOfMemoryException e )
        {
        }

        return null;
    }

    public static Bitmap getStrechBitmap( Resources r, int id, int inSampleSize, int stretchSize )
    {
        try
        {
            return  ImageUtility.getStrechBitmap( r, id, inSampleSize, stretchSize );
        }
        catch ( OutOfMemoryException e )
        {
        }

        return null;
    }

    /**
     * The file variant also swallows ImageException, so an unreadable image and a low-memory
     * failure both show up as null.
     */
    public static Bitmap getStrechBitmap( File f, int inSampleSize, int stretchSize )
    {
        try
        {
            return ImageUtility.getStrechBitmap( f, inSampleSize, stretchSize );
        }
        catch ( OutOfMemoryException e )
        {
        }
        catch ( ImageException e )
        {
        }

        return null;
    }

    public static Bitmap getThumbnailBitmap( File f )
    {
        try
        {
            return ImageUtility.getThumbnailBitmap( f );
        }
        catch ( OutOfMemoryException e )
        {
        }

        return null;
    }
    /**
     * Returns false without calling ImageUtility when either the target file or the bitmap is
     * null; otherwise it returns whatever ImageUtility.savePNG reports.
     */
    public static boolean savePNG( File pPngFile, Bitmap pBitmap )
    {
        if ( pPngFile == null )
        {
            return false;
        }

        if ( pBitmap == null )
        {
            return false;
        }
        return ImageUtility.savePNG( pPngFile, pBitmap );
    }
}

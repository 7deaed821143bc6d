/*
 * Builds a multipart HTTP body just as MultipartEntity does, but sends its output through a
 * counting stream so a listener can follow upload progress in bytes.
 */
package com.obvovan.mfc.brprint.gcpprint;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class GcpMultipartEntity extends MultipartEntity
{

    /**
     * The same listener serves every writeTo call on this entity.
     */
    private final GcpMultipartEntity$ProgressListener listener;

    public GcpMultipartEntity(final GcpMultipartEntity$ProgressListener listener)
    {
        super();
        this.listener = listener;
    }

    public GcpMultipartEntity(final HttpMultipartMode mode,
                              final GcpMultipartEntity$ProgressListener listener)
    {
        super(mode);
        this.listener = listener;
    }

    /**
     * Each constructor passes its mode, boundary and charset unchanged to MultipartEntity and only
     * adds the listener.
     */
    public GcpMultipartEntity(HttpMultipartMode mode, final String boundary,
                              final Charset charset, final GcpMultipartEntity$ProgressListener listener)
    {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        // A fresh counting wrapper is made on each call, so writing the entity again reports
        // counts from zero instead of carrying on from the last total.
        super.writeTo(new GcpMultipartEntity$CountingOutputStream(outstream, this.listener));
    }
}

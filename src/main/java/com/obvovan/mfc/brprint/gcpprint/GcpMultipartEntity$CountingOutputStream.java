/*
 * Wraps an output stream and tells a listener the running byte total after every write.
 */
package com.obvovan.mfc.brprint.gcpprint;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class GcpMultipartEntity$CountingOutputStream extends FilterOutputStream
{
    private final GcpMultipartEntity$ProgressListener listener;

    /**
     * Starts at zero for each wrapper, so a new wrapper restarts the count.
     */
    private long transferred;

    public GcpMultipartEntity$CountingOutputStream(final OutputStream out, final GcpMultipartEntity$ProgressListener listener)
    {
        super(out);
        this.listener = listener;
        this.transferred = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        // Writes straight to out, not through super, because FilterOutputStream's own array write
        // calls write(int) once per byte, which would be slow.
        out.write(b, off, len);
        this.transferred += len;
        // The listener gets the total so far, not the chunk size: writing 100 then 50 bytes
        // reports 100, then 150.
        this.listener.transferred(this.transferred);
    }

    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        this.transferred++;
        this.listener.transferred(this.transferred);
    }

}

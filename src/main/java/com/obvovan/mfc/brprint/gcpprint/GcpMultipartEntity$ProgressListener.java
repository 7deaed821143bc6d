/*
 * Callback that receives the total number of bytes written so far.
 */
package com.obvovan.mfc.brprint.gcpprint;

public interface GcpMultipartEntity$ProgressListener
{
    void transferred(long num);//传输
}

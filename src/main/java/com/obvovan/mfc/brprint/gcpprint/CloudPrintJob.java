package com.obvovan.mfc.brprint.gcpprint;

/**
 * The result data object after submitting a print job to the cloud server.
 */
public class CloudPrintJob
{
    /**
     * Set once in the constructor and never changed, so the job's result stays fixed.
     */
    private boolean success;

    /**
     * Constructor of CloudPrintJob with only success parameter.
     *
     * @param isSuccess {@code true} if the job was accepted by the cloud server.
     */
    public CloudPrintJob(boolean isSuccess)
    {
        this.success = isSuccess;
    }

    /**
     * Check whether the cloud server accepted the job.
     *
     * @return If success, true. Otherwise, false.
     */
    public boolean isSuccess()
    {
        return success;
    }
}

/*
 * A serializable record of one print job's timing and outcome. It holds five millisecond
 * timestamps (each -1 until set), status, result, final status and error strings, and the
 * connection kind given at construction. getTimeSummary turns the timestamps into four
 * whole-second intervals joined with hyphens.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.io.Serializable;

public class JobTimeRecord implements Serializable
{
    /**
     * -1 means not recorded, and getTimeSummary leaves out any interval that has an unrecorded
     * end.
     */
    private long startTime = -1;
    private long readyTime = -1;
    private long sendTime  = -1;
    private long receiveTime = -1;
    private long completeTime = -1;
    /**
     * The status fields start at "Fail" and keep that value until a setter reports otherwise.
     */
    private String status = "Fail";
    private ConnectionKind connectionKind;
    private String errorCode = "NFC_NO_ERROR";
    private String errorMessage = "";
    private String result = "Fail";
    private String finalStatus = "Fail";


    public JobTimeRecord(ConnectionKind value)
    {
        this.connectionKind = value;
    }


    public String getResult()
    {
        return this.result;
    }

    public void setReceiveTime(long receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getErrorCode()
    {
        return this.errorCode;
    }

    public void setSendTime(long sendTime)
    {
        this.sendTime = sendTime;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * Each interval counts only when both ends are set and the later end is strictly greater;
     * otherwise it is 0. Milliseconds are divided by 1000 and rounded up. For example, start 1000
     * and ready 2500 give 1500 ms, then 1.5, then 2, so the summary might read "2-0-3-1".
     */
    public String getTimeSummary()
    {
        int fromStartToReady = 0;
        if (this.startTime != -1 && this.readyTime != -1 && this.readyTime > this.startTime)
        {
            // The double stops integer division, which would cut 1500/1000 to 1 before ceil could
            // round it up to 2.
            double diff = this.readyTime - this.startTime;
            fromStartToReady = (int)Math.ceil(diff / 1000);
        }
        int fromReadyToSend = 0;
        if (this.readyTime != -1 && this.sendTime != -1 && this.sendTime > this.readyTime)
        {
            double diff = this.sendTime - this.readyTime;
            fromReadyToSend = (int)Math.ceil(diff / 1000);
        }
        int fromReadyToReceive = 0;
        if (this.readyTime != -1 && this.receiveTime != -1 && this.receiveTime > this.readyTime)
        {
            double diff = this.receiveTime - this.readyTime;
            fromReadyToReceive = (int)Math.ceil(diff / 1000);
        }
        int fromReceiveOrSendToComplete = 0;
        // The last interval runs from receiveTime when it is set and earlier than completeTime,
        // else from sendTime. For example, send 5000, receive -1 and complete 7200 give 2.2, which
        // rounds up to 3.
        if (this.completeTime != -1)
        {
            double diff;
            if (this.receiveTime != -1 && this.completeTime > this.receiveTime) {
                diff = this.completeTime - this.receiveTime;
                fromReceiveOrSendToComplete = (int)Math.ceil(diff / 1000);
            }
            else if (this.sendTime != -1 && this.completeTime > this.sendTime) {
                diff = this.completeTime - this.sendTime;
                fromReceiveOrSendToComplete = (int)Math.ceil(diff / 1000);
            }
        }
        return String.valueOf(fromStartToReady) + "-" +
                String.valueOf(fromReadyToSend) + "-" +
                String.valueOf(fromReadyToReceive) + "-" +
                String.valueOf(fromReceiveOrSendToComplete);
    }

    public void setReadyTime(long readyTime)
    {
        this.readyTime = readyTime;
    }

    public void setFinalStatus(String finalStatus)
    {
        this.finalStatus = finalStatus;
    }
    public String getFinalStatus()
    {
        return this.finalStatus;
    }

    public void setCompleteTime(long completeTime)
    {
        this.completeTime = completeTime;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return this.status;
    }
    /**
     * Returns the connection kind passed to the constructor.
     */
    public ConnectionKind getRecord()
    {
        return this.connectionKind;
    }
}

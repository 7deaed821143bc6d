/*
 * A serializable description of one print job: its page list, names and paths, an optional
 * password, and five counters that change only by one at a time through the increment methods.
 * getCountersSummary and hasProgress read the counters back.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 印刷ジョブ
 */
public class PrintJobInfo implements Serializable {
    /**
     * A raw list of page strings; getPages returns this same list, and getPage casts each element
     * to String.
     */
    private ArrayList pages = new ArrayList();

    private String jobName = null;
    private String filePath = null;
    private String outputPath = null;
    private String password = null;
    private String sourceName = null;
    private int pagesPrinted = 0;
    private int copies = 0;
    private int jobsStarted = 0;
    private int retries = 0;
    private int cancels = 0;

    public int getJobsStarted() {
        return jobsStarted;
    }

    /**
     * Throws IndexOutOfBoundsException unless i is from 0 to getPageCount() - 1.
     */
    public String getPage(int i) {
        return (String) pages.get(i);
    }

    public void addPage(String page) {
        pages.add(page);
    }

    public int getCopies() {
        return copies;
    }

    public void setJobName(String name) {
        this.jobName = name;
    }

    public String getJobName() {
        return jobName;
    }

    public void setFilePath(String path) { this.filePath = path; }

    public int getPagesPrinted() {
        return pagesPrinted;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList getPages()
    {
        return pages;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void setSourceName(String name) {
        this.sourceName = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPassword() {
        return password;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * The counters are joined with no separator: 12 pages printed, 3 copies, 1 job, 0 retries and
     * 0 cancels give "123100".
     */
    public String getCountersSummary() {
        return (Integer.toString(pagesPrinted) +
                Integer.toString(copies) +
                Integer.toString(jobsStarted) +
                Integer.toString(retries) +
                Integer.toString(cancels));
    }

    public String getSourceName() {
        return sourceName;
    }

    public void incrementJobsStarted() {
        jobsStarted++;
    }

    public void incrementCopies() {
        copies++;
    }

    public void incrementRetries() {
        retries++;
    }

    public void incrementPagesPrinted() {
        pagesPrinted++;
    }

    public void incrementCancels() {
        cancels++;
    }

    /**
     * True when any page was added or pagesPrinted, jobsStarted or copies is nonzero; retries and
     * cancels are not checked.
     */
    public boolean hasProgress() {
        if (getPageCount() != 0 || getPagesPrinted() != 0 || getJobsStarted() != 0 || getCopies() != 0) {
            return true;
        } else {
            return false;
        }
    }
}

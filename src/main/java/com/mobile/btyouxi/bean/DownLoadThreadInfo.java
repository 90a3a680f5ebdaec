package com.mobile.btyouxi.bean;

/**
 * A thread row of the download table: the byte range [start, end] and what is done of it.
 */
public class DownLoadThreadInfo {
    private String threadTag;
    private String url;
    /**
     * The range is inclusive at both ends, e.g. start 0 and end 1023 covers 1024 bytes.
     */
    private long start;
    private long end;
    /**
     * finished counts what this thread has done of its own range, not of the whole file.
     */
    private long finished;
    private int isFinished;

    public DownLoadThreadInfo(String threadTag, String url, long start, long end, long finished, int isFinished) {
        this.threadTag = threadTag;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
        this.isFinished = isFinished;
    }

    public String getThreadTag() {
        return threadTag;
    }

    public String getUrl() {
        return url;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getFinished() {
        return finished;
    }

    public int getIsFinished() {
        return isFinished;
    }
}

/*
 * Plain record of a thread id, start and end positions, a completed size and a path string; values
 * are set only by the full constructor and read back through getters and toString.
 */
package com.dravelor.recorder.store.download;

public class DownloadInfo  {

    private int threadId;
    private int startPos;
    private int endPos;
    private int completeSize;
    private String filePath;

    /**
     * The fifth argument is stored as filePath and is what getFilePath returns; the no-argument
     * constructor leaves the ints at 0 and the path null.
     */
    public DownloadInfo(int threadId, int startPos, int endPos,
                        int completeSize, String downloadUrl) {
        super();
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.filePath = downloadUrl;
    }

    public DownloadInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompleteSize() {
        return completeSize;
    }
    @Override
    public String toString() {
        return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos
                + ", endPos=" + endPos + ", compeleteSize=" + completeSize
                + "]";
    }
}

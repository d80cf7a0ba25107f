package th.or.qualetro.livechat.Models;

import java.io.Serializable;

/**
 * One row of log_table: a chat call made or received. direction is 0 for outgoing and 1 for
 * incoming; status is 0 answered, 2 missed or 3 hung up; timestamp is the start in milliseconds
 * and duration the length in seconds. id is 0 until the database assigns one.
 */
public class CallLog implements Serializable {
    private long id;
    private String from;
    private String to;
    private int direction;
    private int status;
    private long timestamp;
    private int duration;
    private int threadId;

    public CallLog() {
    }

    /**
     * Status and duration start at 0.
     */
    public CallLog(String from, String to, int direction, long timestamp, int threadId) {
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.timestamp = timestamp;
        this.threadId = threadId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }
}

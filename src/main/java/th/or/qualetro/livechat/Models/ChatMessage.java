/*
 * Mutable record of one chat message: its text, type, timestamp, two contacts, related call-log id
 * and integer codes for direction, read state and delivery status, with the codes defined as
 * constants here.
 */
package th.or.qualetro.livechat.Models;

public class ChatMessage {
    /**
     * The read, status and direction groups reuse the same small integers (READ, STATUS_IDLE and
     * DIRECTION_OUTGOING are all 0), so a field must be compared only with constants from its own
     * group.
     */
    public final static int READ = 0;
    public final static int NOT_READ = 1;
    public final static int STATUS_IDLE = 0;
    public final static int STATUS_IN_PROGRESS = 1;
    public final static int STATUS_DELIVERED = 2;
    public final static int STATUS_NOT_DELIVERED = 3;
    public final static int DIRECTION_OUTGOING = 0;
    public final static int DIRECTION_INCOMING = 1;
    private final String TAG = getClass().getSimpleName();
    private int id;
    private String type;
    private String message;
    private long time;
    private int direction;
    private int read;
    private int status;
    private String localContact;
    private String remoteContact;
    private long callLogId;

    /**
     * Only the text is set; the numeric fields stay 0, which reads as outgoing, read and idle.
     */
    public ChatMessage() {
        this.message = "";
    }

    /**
     * Contacts are stored from this message's point of view, so an incoming message swaps the two
     * arguments: outgoing false with localContact a and remoteContact b stores local b and remote
     * a. Outgoing messages start read and in progress, incoming ones unread and idle.
     */
    public ChatMessage(long callLogId, String message, long time, boolean outgoing, String localContact, String remoteContact, String type) {
        this.callLogId = callLogId;
        this.message = message;
        this.time = time;
        this.type = type;
        if (outgoing) {
            this.localContact = localContact;
            this.remoteContact = remoteContact;
            this.direction = DIRECTION_OUTGOING;
            this.read = READ;
            this.status = STATUS_IN_PROGRESS;
        } else {
            this.localContact = remoteContact;
            this.remoteContact = localContact;
            this.direction = DIRECTION_INCOMING;
            this.read = NOT_READ;
            this.status = STATUS_IDLE;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalContact() {
        return localContact;
    }

    public void setLocalContact(String localContact) {
        this.localContact = localContact;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    public long getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(long callLogId) {
        this.callLogId = callLogId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

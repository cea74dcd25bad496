// Stand-in for a Play Games room participant. Own API: new Participant(id, name) is a joined,
// connected peer; the long constructor sets player id, status and connection.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class with public constructors, whereas Play Games declares Participant as an interface whose
 * instances come from rooms; only the statuses 1 to 4 are defined here.
 */
public class Participant implements Parcelable {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_DECLINED = 3;
    public static final int STATUS_LEFT = 4;

    private final String participantId;
    private final String playerId;
    private final String displayName;
    private final int status;
    private final boolean connectedToRoom;

    public Participant(String participantId, String displayName) {
        this(participantId, null, displayName, STATUS_JOINED, true);
    }

    public Participant(String participantId, String playerId, String displayName, int status, boolean connectedToRoom) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.status = status;
        this.connectedToRoom = connectedToRoom;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }

    public boolean isConnectedToRoom() {
        return connectedToRoom;
    }

    @Override
    public String toString() {
        return "Participant{" + participantId + ", " + displayName + ", status=" + status + ", connected=" + connectedToRoom + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(participantId);
        out.writeString(playerId);
        out.writeString(displayName);
        out.writeInt(status);
        out.writeInt(connectedToRoom ? 1 : 0);
    }

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}

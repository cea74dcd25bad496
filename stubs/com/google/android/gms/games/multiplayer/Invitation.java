// Stand-in for a Play Games invitation. Own API: new Invitation(id, inviter); every invitation
// made is remembered by id (find) so that RealTimeMultiplayer.join can put its inviter in the room.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Invitation implements Parcelable {
    private static final Map<String, Invitation> known = new HashMap<>();

    private final String invitationId;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        synchronized (known) {
            known.put(invitationId, this);
        }
    }

    public static Invitation find(String invitationId) {
        synchronized (known) {
            return known.get(invitationId);
        }
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public String toString() {
        return "Invitation{" + invitationId + " from " + inviter + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        inviter.writeToParcel(out, flags);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            // A parcelled copy is rebuilt with the same id and replaces the earlier entry in the
            // known map.
            return new Invitation(in.readString(), Participant.CREATOR.createFromParcel(in));
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}

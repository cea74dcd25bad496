// Stand-in for a Play Games room. Own API: new Room(id), put(participant) adds or replaces by
// participant id, getParticipant(id).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Participants sit in a synchronized list; put replaces by id, getParticipants returns a new list,
 * and an unknown id gives null.
 */
public class Room {
    private final String roomId;
    private final ArrayList<Participant> participants = new ArrayList<>();

    public Room(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public synchronized ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public synchronized Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.getParticipantId().equals(participantId)) {
                return p;
            }
        }
        return null;
    }

    public synchronized void put(Participant participant) {
        participants.remove(getParticipant(participant.getParticipantId()));
        participants.add(participant);
    }

    public synchronized String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (playerId != null && playerId.equals(p.getPlayerId())) {
                return p.getParticipantId();
            }
        }
        return null;
    }

    @Override
    public synchronized String toString() {
        return "Room{" + roomId + ", " + participants + "}";
    }
}

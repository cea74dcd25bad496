// Stand-in for Games.RealTimeMultiplayer on one machine: no server, so no peer ever joins and
// sent bytes go nowhere. Own API: room and config (the room last created or joined, null after
// leave) and sent (every accepted reliable message).
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RealTimeMultiplayer {
    private static Logger log = LoggerFactory.getLogger(RealTimeMultiplayer.class);

    public static final int REAL_TIME_MESSAGE_FAILED = -1;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public static class Sent {
        public final String roomId;
        public final String recipientParticipantId;
        public final byte[] data;

        Sent(String roomId, String recipientParticipantId, byte[] data) {
            this.roomId = roomId;
            this.recipientParticipantId = recipientParticipantId;
            this.data = data;
        }
    }

    public volatile Room room;
    public volatile RoomConfig config;
    public final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());
    private final AtomicInteger counter = new AtomicInteger();

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS");
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM");
    }

    public void create(GoogleApiClient client, final RoomConfig config) {
        final Room r = new Room("room_" + counter.incrementAndGet());
        r.put(local());
        for (String id : config.getInvitedPlayerIds()) {
            r.put(new Participant("p_" + id, id, id, Participant.STATUS_INVITED, false));
        }
        this.room = r;
        this.config = config;
        // Only onRoomCreated is posted to the main thread; Play Games goes on to call
        // onRoomConnected and the status listener, which this stub never does, so invited players
        // stay invited and unconnected.
        post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, r));
    }

    public void join(GoogleApiClient client, final RoomConfig config) {
        Invitation inv = Invitation.find(config.getInvitationId());
        if (inv == null) {
            post(() -> config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
            return;
        }
        final Room r = new Room("room_" + inv.getInvitationId());
        r.put(inv.getInviter());
        r.put(local());
        this.room = r;
        this.config = config;
        post(() -> config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, r));
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        Room r = room;
        if (r != null && r.getRoomId().equals(roomId)) {
            room = null;
            config = null;
        }
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
    }

    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
                                   String roomId, String recipientParticipantId) {
        Room r = room;
        if (r == null || !r.getRoomId().equals(roomId) || r.getParticipant(recipientParticipantId) == null) {
            log.warn("reliable message refused: " + messageData.length + " bytes to " + recipientParticipantId + " in " + roomId);
            return REAL_TIME_MESSAGE_FAILED;
        }
        sent.add(new Sent(roomId, recipientParticipantId, messageData.clone()));
        // The callback is never called, unlike Play Games; the token shares the counter with room
        // ids, so create followed by one send gives room_1 and then token 2.
        return counter.incrementAndGet();
    }

    private static Participant local() {
        Player me = Games.Players.current;
        return new Participant("p_" + me.getPlayerId(), me.getPlayerId(), me.getDisplayName(), Participant.STATUS_JOINED, true);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

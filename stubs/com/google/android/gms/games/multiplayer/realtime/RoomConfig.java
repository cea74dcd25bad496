// Stand-in for the Play Games room configuration; the getters are the stand-in's own.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public class RoomConfig {
    private RoomUpdateListener roomUpdateListener;
    private RoomStatusUpdateListener roomStatusUpdateListener;
    private RealTimeMessageReceivedListener messageReceivedListener;
    private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
    private String invitationId;

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        b.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        b.putLong("exclusive_bit_mask", exclusiveBitMask);
        return b;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return roomStatusUpdateListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return messageReceivedListener;
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return invitedPlayerIds;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public static class Builder {
        private final RoomConfig config = new RoomConfig();

        Builder(RoomUpdateListener listener) {
            config.roomUpdateListener = listener;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        // No server, so no automatch: the criteria are accepted and unused.
        public Builder setAutoMatchCriteria(Bundle criteria) {
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        /**
         * Returns the builder's one config, so builder calls made after build still change it; the
         * Play Games builder builds a separate config.
         */
        public RoomConfig build() {
            return config;
        }
    }
}

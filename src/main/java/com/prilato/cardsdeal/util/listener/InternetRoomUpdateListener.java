/*
 * Receives the results of creating, joining and connecting to a Play Games room, and the notice of
 * leaving one; the room status listener also passes a new instance of it to
 * RealTimeMultiplayer.leave. Each result method that gets a status other than STATUS_OK shows the
 * game error and returns before touching any state. On success, onRoomCreated and onJoinedRoom
 * store the room id, participants and local participant id in Constant, then show a screen.
 * onJoinedRoom also builds the player list from the room.
 */
package com.prilato.cardsdeal.util.listener;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetRoomUpdateListener implements RoomUpdateListener {

    private static Logger log = LoggerFactory.getLogger(InternetRoomUpdateListener.class);

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        log.debug("onRoomCreated(" + statusCode + ", " + room + ")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            log.error("*** Error: onRoomCreated, status " + statusCode);
            Constant.gameMethod.showGameError();
            return;
        }
        else {
            // get room ID, participants and my ID:
            Constant.mRoomId = room.getRoomId();
            Constant.mParticipants = room.getParticipants();
            Constant.mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient));

            if (Constant.mRoomId == null) {
                Constant.mRoomId = room.getRoomId();
            }

            log.debug("Room ID: " + Constant.mRoomId);
            log.debug("My ID " + Constant.mMyId);
        }

        // show the waiting room UI
        Constant.gameMethod.showWaitingRoom(room);
        log.debug("onRoomCreated END");
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        log.debug("onRoomConnected(" + statusCode + ", " + room + ")");

        if (statusCode != GamesStatusCodes.STATUS_OK) {
            log.error("*** Error: onRoomConnected, status " + statusCode);
            Constant.gameMethod.showGameError();
            return;
        } else {
            // A successful connection redraws the room with true as the second argument, as
            // onPeerJoined does.
            Constant.gameMethod.updateRoom(room, true);
            log.debug("onRoomConnected END");
        }
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        log.debug("onJoinedRoom(" + statusCode + ", " + room + ")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            log.error("*** Error: onRoomConnected, status " + statusCode);
            Constant.gameMethod.showGameError();
            return;
        }

        // save room ID if its not initialized in onRoomCreated() so we can leave cleanly before
        // the game starts.
        Constant.mParticipants = room.getParticipants();
        Constant.mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient));

        if (Constant.mRoomId == null){
            Constant.mRoomId = room.getRoomId();
        }

        log.debug("Room ID: " + Constant.mRoomId);
        log.debug("My ID " + Constant.mMyId);
        log.debug("<< CONNECTED TO ROOM>>");
        log.debug("onConnectedToRoom END");

        // Joining switches the connection mode on for internet and off for Bluetooth, the same
        // pair of values onConnectedToRoom sets.
        Constant.isInternet = true;
        Constant.isBluetooth = false;

        // show the waiting room UI
        if(Constant.isInternetHost){
            Constant.gameMethod.showWaitingRoom(room);
        }else{
            Constant.gameMethod.displayClientScreen();
        }

        // The player list is built from the room's participants and passed with true, unlike the
        // false used when InternetRoomStatusUpdateListener rebuilds the players.
        List<Player> playerList = Constant.gameMethod.setInternetPlayerList(room);
        Constant.gameMethod.SetPlayer(playerList, true);

        log.debug("onJoinedRoom END");
    }

    @Override
    public void onLeftRoom(int code, String roomId) {
        // Only logs; room state in Constant is not cleared here.
        log.debug("onLeftRoom, code " + code);
        log.debug("onLeftRoom END");
    }
}

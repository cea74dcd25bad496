/*
 * Reacts to Play Games room status callbacks by redrawing the room through Constant.gameMethod.
 * When too few players remain, it leaves the room and returns to the main screen. Behaviour splits
 * on Constant.mPlaying. In the lobby, a departure by the inviter or by the local host, or a drop
 * below two connected participants, tears the lobby down with leave, resetAll and mainScreen.
 * During play, departed or declined peers go to recyclePlayers and the player list is rebuilt from
 * PlayerService. Shared state lives in static fields of Constant: onConnectedToRoom fills the room
 * id, participants and local id, and onDisconnectedFromRoom nulls the room id.
 */
package com.prilato.cardsdeal.util.listener;

import android.annotation.SuppressLint;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetRoomStatusUpdateListener implements RoomStatusUpdateListener{
    private static Logger log = LoggerFactory.getLogger(InternetRoomStatusUpdateListener.class);

    /**
     * Counts the participants whose isConnectedToRoom is true, including the local one when
     * connected; two or more means play can start. Example: three participants with one still
     * connecting gives 2, so the result is true.
     */
    private boolean shouldStartGame(Room room) {
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        log.debug("<< connectedPlayers >> " + connectedPlayers);
        return (connectedPlayers >= 2);
    }

    /**
     * This is the exact complement of shouldStartGame: fewer than two connected participants, for
     * instance only the local player, means cancel.
     */
    private boolean shouldCancelGame(Room room) {
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        log.debug("<< connectedPlayers >> " + connectedPlayers);
        return (connectedPlayers < 2);
    }

    @Override
    public void onRoomConnecting(Room room) {
        log.debug("<< onRoomConnecting >>");
        Constant.gameMethod.updateRoom(room, false);
        log.debug("onRoomConnecting END");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        log.debug("<< onRoomAutoMatching >>");
        Constant.gameMethod.updateRoom(room, false);
        log.debug("onRoomAutoMatching END");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {
        log.debug("<< onPeerInvitedToRoom >>");
        Constant.gameMethod.updateRoom(room, false);
        log.debug("onPeerInvitedToRoom END");
    }

    @Override
    public void onPeersConnected(Room room, List<String> peers) {
        log.debug("<< onPeersConnected >>");
        // The room is redrawn only once at least two participants are connected; peer connections
        // before that point are ignored here.
        if (shouldStartGame(room)) {
            Constant.gameMethod.updateRoom(room, false);
        }
        log.debug("onPeersConnected END");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
        log.debug("<< onPeersDisconnected >> Constant.mPlaying " + Constant.mPlaying);

        log.debug("onPeersDisconnected END");
    }

    @Override
    public void onPeerDeclined(Room room, List<String> peersWhoDeclined) {
        log.debug("<< onPeerDeclined >> (" + room + ")");

        if(peersWhoDeclined != null && peersWhoDeclined.size() > 0){
            log.debug("peersWhoDeclined " + peersWhoDeclined.size());
            for (String s : peersWhoDeclined){
                log.debug("s: "+s);
            }
        }

        // peer declined invitation -- see if game should be canceled
        if (!Constant.mPlaying) {
            // With no room id stored, neither this branch nor the else branch acts, so a decline
            // that arrives before the room id is known changes nothing.
            if (shouldCancelGame(room) && Constant.mRoomId != null) {
                log.debug("<< RealTimeMultiplayer.leave >>");
                Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                        new InternetRoomUpdateListener(), Constant.mRoomId);
                Constant.gameMethod.resetAll(true);
                Constant.gameMethod.mainScreen();
            }else{
                if(Constant.mRoomId != null){
                    Constant.gameMethod.updateRoom(room, false);
                }
            }
        }else{

            // During play the room is redrawn even when the declined list is empty. SetPlayer then
            // runs once, after every declined id has gone through recyclePlayers.
            Constant.gameMethod.updateRoom(room, false);

            if(peersWhoDeclined != null && peersWhoDeclined.size() > 0){
                for (String s : peersWhoDeclined){
                    log.debug("<< peersWhoDeclined id >>" + s);
                    Constant.gameMethod.recyclePlayers(s);
                }

                // Set new player
                List<Player> playerList = PlayerService.findAllPlayers();
                if(playerList != null){
                    Constant.gameMethod.SetPlayer(playerList, false);
                }
            }
        }

        log.debug("onPeerDeclined END");
    }

    @Override
    public void onPeerJoined(Room room, List<String> peersJoined) {
        log.debug("<< onPeerJoined >>");
        // This is the only callback in this class that passes true to updateRoom. The local user
        // name is changed after the room is redrawn.
        Constant.gameMethod.updateRoom(room, true);

        Constant.gameMethod.setChangeLocalUserName();

        log.debug("onPeerJoined END");
    }

    @Override
    @SuppressLint("ShowToast")
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        log.debug("<< onPeerLeft >> Constant.mPlaying " + Constant.mPlaying);
        if(!Constant.mPlaying){
            // Enough players are still connected, so only specific leavers end the lobby.
            if (!shouldCancelGame(room)){
                // Stops at the first leaver that ends the lobby: the inviter, or the local address
                // while hosting. Such a leaver returns at once, so updateRoom below does not redraw
                // the room on state that resetAll has already cleared.
                for (String s : peersWhoLeft) {
                    log.debug("<< peersWhoLeft id >>" + s);
                    if(Constant.invitation != null && s.equals(Constant.invitation.getInviter().getParticipantId())){
                        log.debug("<< Inviter leave >> " + Constant.invitation.getInviter().getDisplayName());
                        if (Constant.mRoomId != null) {
                            Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                                    new InternetRoomUpdateListener(), Constant.mRoomId);
                        }
                        Constant.gameMethod.resetAll(true);
                        Constant.gameMethod.mainScreen();
                        return;
                    } else if(Constant.isInternetHost && s.equals(Constant.gameMethod.getLocalAddress())) {
                        if (Constant.invitation != null) {
                            log.debug("<< Inviter leave >> " + Constant.invitation.getInviter().getDisplayName());
                        }
                        if (Constant.mRoomId != null) {
                            Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                                    new InternetRoomUpdateListener(), Constant.mRoomId);
                        }
                        Constant.gameMethod.resetAll(true);
                        Constant.gameMethod.mainScreen();
                        return;
                    }
                }
                // Reached only when no leaver was the inviter or, while hosting, the local
                // address.
                Constant.gameMethod.updateRoom(room, false);

            }else{
                // Fewer than two players remain in the lobby. leave is skipped when there is no
                // room id, but resetAll and mainScreen still run.
                log.debug("<< RealTimeMultiplayer.leave >>");
                if(Constant.mRoomId != null){
                    Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                            new InternetRoomUpdateListener(), Constant.mRoomId);
                }

                Constant.gameMethod.resetAll(true);
                Constant.gameMethod.mainScreen();
            }
        }else{
            // During play, fewer than two connected participants ends the game. This path sets
            // isInternet to false instead of calling resetAll, and Constant.mRoomId is left as it
            // is.
            if(shouldCancelGame(room)){
                log.debug("<< RealTimeMultiplayer.leave >>");
                Constant.gameMethod.customToast(null, null, null, "All other players have left the game!", true);
                if(Constant.mRoomId != null){
                    Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                            new InternetRoomUpdateListener(), Constant.mRoomId);
                }

                Constant.isInternet = false;
                Constant.gameMethod.mainScreen();
            }else{
                Constant.gameMethod.updateRoom(room, false);

                // Each leaver goes through recyclePlayers and then setRecycleNextPlayer. SetPlayer
                // runs once afterwards with the list PlayerService returns.
                for (String s : peersWhoLeft) {
                    log.debug("<< peersWhoLeft id >>" + s);
                    Constant.gameMethod.recyclePlayers(s);
                    Constant.gameMethod.setRecycleNextPlayer(s);
                }

                List<Player> playerList = PlayerService.findAllPlayers();
                if(playerList != null){
                    Constant.gameMethod.SetPlayer(playerList, false);
                }
            }
        }
        log.debug("onPeerLeft END");
    }

    @Override
    public void onConnectedToRoom(Room room) {
        log.debug("onConnectedToRoom.");

        // Only the first connection stores room state. If a room id is already set, for example by
        // InternetRoomUpdateListener.onRoomCreated, nothing here changes it.
        if (Constant.mRoomId == null) {
            Constant.mRoomId = room.getRoomId();

            Constant.isInternet = true;
            Constant.isBluetooth = false;

            Constant.mParticipants = room.getParticipants();
            // Maps the signed-in player's id to that player's participant id in this room.
            Constant.mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(Constant.mGoogleApiClient));

            log.debug("Room ID: " + Constant.mRoomId);
            log.debug("My ID " + Constant.mMyId);
            log.debug("<< CONNECTED TO ROOM>>");
        }
        log.debug("onConnectedToRoom END");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        log.debug("onDisconnectedFromRoom Constant.mRoomId " + Constant.mRoomId);

            // The room id is nulled after leaving, so a repeated disconnect callback finds null
            // and skips the teardown.
            if(Constant.mRoomId != null){
                Games.RealTimeMultiplayer.leave(Constant.mGoogleApiClient,
                        new InternetRoomUpdateListener(), Constant.mRoomId);
                Constant.mRoomId = null;

                Constant.gameMethod.resetAll(true);
                Constant.gameMethod.mainScreen();
            }

        log.debug("onDisconnectedFromRoom END");
    }

    @Override
    public void onP2PConnected(String participant) {

    }

    @Override
    public void onP2PDisconnected(String participant) {

    }
}

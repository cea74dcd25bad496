package com.prilato.cardsdeal.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps player records, seats and the turn in step with the connection state for both Bluetooth
 * and internet play. The shared state lives in Constant.
 */
public class GameMethod {
	private static Logger log = LoggerFactory.getLogger(GameMethod.class);

	private AppCompatActivity activity;
	private Context context;

    /**
     * Recycle player objects. call this method after host or client disconnects
     */
    public void recyclePlayers(String addressLost) {
        log.info("recyclePlayers: " + addressLost);
        Player player = PlayerService.findPlayer(addressLost);

        List<PlayerCardBean> Cards = null;
        int[] otherPlayers = null;

        if (Constant.mPlaying && player != null) {
            Toast.makeText(context, "Device connection was lost from " + player.get_name(), Toast.LENGTH_SHORT).show();
            log.info("Device connection was lost from " + player.get_name());

            // Option 106 holds the point views of the other players. The lost player's view is
            // taken out, and the option is re-added only while views remain, so an empty array is
            // never stored.
            if (Constant.monopolyTableScreen.getChooseOption().get(106) != null && ((int[]) Constant.monopolyTableScreen.getChooseOption().get(106)).length > 0) {
                if (Constant.monopolyTableScreen.getChooseOption().get(106) != null) {
                    otherPlayers = (int[]) Constant.monopolyTableScreen.getChooseOption().get(106);
                    otherPlayers = otherPlayers;
                }

                if (otherPlayers != null) {
                    log.debug("otherPlayers: " + otherPlayers.length);
                    int fromIndexView = -1;
                    Player playerLost;
                    for (int i = 0; i < otherPlayers.length; i++) {
                        playerLost = PlayerService.findActivePlayerByPointView(otherPlayers[i]);
                        if (playerLost != null && playerLost.get_address().trim().equals(player.get_address().trim())) {
                            fromIndexView = otherPlayers[i];
                            break;
                        }
                    }
                    if (fromIndexView > -1) {
                        otherPlayers = Constant.removeElement(otherPlayers, fromIndexView);
                        log.debug("otherPlayers: " + otherPlayers.length);

                        Constant.monopolyTableScreen.removeChooseOption(106);
                        if (otherPlayers.length > 0) {
                            Constant.monopolyTableScreen.addChooseOption(106, otherPlayers);
                        }
                    }
                }
            }
            Cards = PlayerCardService.findPlayerCardByPlayerPosition(player.getIndexPosition());

            // The lost player's cards go back into the deck, and their seat's hand, money and
            // property views are cleared.
            if (Cards != null && Cards.size() > 0) {
                DeckRules deckRules = new DeckRules(activity);

                for(PlayerCardBean c : Cards){
                    deckRules.addNewDeck2Card(c.getCardKey());
                }

                Constant.gameLayout.clearHandLayout(player.getIndexPosition());
                Constant.gameLayout.clearMoneyLayout(player.getIndexPosition());
                Constant.gameLayout.clearPropertyLayout(player.getIndexPosition());
                Constant.gameMethod.setBtnSignVisible(player.getIndexPosition(), false);
            }
            player.setPlayActive(0);
            PlayerService.updatePlayer((Player) player.clone());

            // In internet play, the active player with the lowest point view becomes host. If that
            // is this device and it is not already host, it takes over and starts waiting on every
            // active address.
            if (player.getPlayVia() == 2) {
                Player hostPlayer = null;

                List<Player> players = PlayerService.findAllActivePlayers();
                if (players != null && players.size() > 1) {
                    Collections.sort(players, new Comparator<Player>() {
                        @Override
                        public int compare(Player p1, Player p2) {
                            return p1.getPlayerPointView() - p2.getPlayerPointView();
                        }
                    });
                    hostPlayer = (Player) players.get(0).clone();
                }

                if (!Constant.isHost() && hostPlayer != null && hostPlayer.get_address().equals(getLocalAddress())) {
                    Constant.isInternetHost = true;

                    if (Constant.monopolyTableScreen.getChooseOption().get(158) == null) {
                        List<String> listWait = new ArrayList<String>();
                        for (Player player_1 : players) {

                            listWait.add(player_1.get_address());
                            Constant.monopolyTableScreen.addChooseOption(158, listWait);
                        }
                    }
                }
            }

            // The host stops waiting on the lost address. Once the wait list matches the active
            // player count, the wait ends and the switch runs.
            if (Constant.isHost() && Constant.monopolyTableScreen.getChooseOption().get(158) != null) {
                List<String> dealOutList = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(158);
                dealOutList.remove(addressLost);

                List<Player> activePlayers = PlayerService.findAllActivePlayers();
                log.info("WaitDealOut TOTAL_PLAYERS " + activePlayers.size() + " dealOutList.size() " + dealOutList.size());

                if (dealOutList.size() == activePlayers.size()) {
                    Constant.monopolyTableScreen.removeChooseOption(158);

                    log.info("ASYNC_SWITCH_PLAYER");
                    AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                    runner.execute(String.valueOf(100), String.valueOf(1), String.valueOf(true));
                }
            }
        }
        // The active count is read before the delete below. Two or more lets the lobby continue;
        // fewer sends this device back to the main screen.
        List<Player> players = PlayerService.findAllActivePlayers();

        if (!Constant.mPlaying && players != null && players.size() > 1) {
            PlayerService.deletePlayer(addressLost);

            List<Player> playerList = PlayerService.findAllPlayers();

            Collections.sort(playerList, new Comparator<Player>() {
                @Override
                public int compare(Player p1, Player p2) {
                    return p1.getPlayerPointView() - p2.getPlayerPointView();
                }
            });

            // Point views are renumbered 1..n in their old order to close the gap left by the
            // deleted player. For example, 1, 2, 4 becomes 1, 2, 3. Seats are then recomputed from
            // the local player's new view.
            int pointView = 0;
            List<Player> tempPlayer = new ArrayList<>();
            for (int i = 0; i < playerList.size(); i++) {
                log.info("name: " + playerList.get(i).get_name() + " PlayerPointView: " + playerList.get(i).getPlayerPointView());
                playerList.get(i).setPlayerPointView(i + 1);

                if (playerList.get(i).get_address().equals(getLocalAddress())) {
                    pointView = playerList.get(i).getPlayerPointView();
                }
                tempPlayer.add((Player) playerList.get(i).clone());
            }
            log.info("pointView: " + pointView);

            if (pointView > 0) {
                Constant.gameMethod.setPlayerIndexPositions(pointView, tempPlayer, true);
            }
        } else if (!Constant.mPlaying && players != null && players.size() < 2) {
            resetAll(false);
            Constant.isBluetooth = true;
            mainScreen();
        }
    }

    /**
     * Moves on to the next active player when the lost player was the chosen one.
     */
    public void setRecycleNextPlayer(String addressLost) {
        int indexP = -1;

        if (Constant.mPlaying && Constant.monopolyTableScreen.getChooseOption() != null) {
            if (Constant.monopolyTableScreen.getChooseOption().get(100) != null) {
                String[] b = (String[]) Constant.monopolyTableScreen.getChooseOption().get(100);

                if (b != null) {
                    log.info("b[0]: " + b[0]);
                    if (b[0] != null) {
                        Player playerB = PlayerService.findPlayer(b[0]);

                        if (playerB != null) {
                            log.info("playerB.getIndexPosition(): " + playerB.getIndexPosition());
                            // The turn only moves when option 100's first address is the lost
                            // player. Play then resumes at the seat after theirs.
                            if (playerB.get_address().equals(addressLost)) {
                                indexP = playerB.getIndexPosition() + 1;
                            }
                        }
                    }
                }
            }
        }
        List<Player> players = PlayerService.findAllActivePlayers();

        if (Constant.mPlaying && players != null && players.size() > 0 && indexP > -1) {
            if (indexP > Constant.monopolyTableScreen.getTOTAL_PLAYERS()) {
                indexP = 1;
            }
            Player p = PlayerService.findActivePlayer(indexP);

            // Steps forward, wrapping from getTOTAL_PLAYERS() back to 1, until an index with an
            // active player is found.
            while (p == null) {
                indexP++;

                if (indexP > Constant.monopolyTableScreen.getTOTAL_PLAYERS()) {
                    indexP = 1;
                }
                p = PlayerService.findActivePlayer(indexP);
            }
            int nextViewPlayer = p.getPlayerPointView();
            log.info("nextViewPlayer: " + nextViewPlayer);

            // On the host, a pending wait list in option 158 takes precedence over the direct
            // hand-off. The option is cleared whether or not the switch is started.
            if (Constant.isHost() && Constant.monopolyTableScreen.getChooseOption() != null && Constant.monopolyTableScreen.getChooseOption().get(158) != null) {
                List<String> list = (List<String>) Constant.monopolyTableScreen.getChooseOption().get(158);

                if (list != null) {
                    boolean valid = false;

                    for (String s : list) {
                        if (s.equals(addressLost)) {
                            valid = true;
                            break;
                        }
                    }

                    if (!valid && list.size() == players.size()) {
                        log.info("ASYNC_SWITCH_PLAYER");
                        AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                        runner.execute(String.valueOf(100), String.valueOf(1), String.valueOf(true));
                    }
                }
                Constant.monopolyTableScreen.removeChooseOption(158);
            } else if (nextViewPlayer > 0) {
                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                runner.execute(String.valueOf(100), String.valueOf(nextViewPlayer), String.valueOf(true));
            }
        }
    }

    /**
     * change other player name
     */
    void setChangePlayerName(String fromWhoAddress, String newName) {
        log.debug("<<***=== setChangePlayerName fromWhoAddress: " + fromWhoAddress + " newName: " + newName + "===***>>");

        List<Player> playerList = PlayerService.findAllPlayers();

        if (playerList != null && playerList.size() > 0) {
            for (Player p : playerList) {
                // With a name, only the matching player still at flag 0 is renamed (upper-cased
                // and trimmed) and flagged. With no name, every player is flagged and made active.
                // Every player is written back either way.
                if (newName != null && p.get_address().equals(fromWhoAddress) && p.getPlayFlag() == 0) {
                    p.set_name(newName.toUpperCase().trim());
                    p.setPlayFlag(1);
                    p.setPlayActive(1);
                } else if (newName == null) {
                    p.setPlayFlag(1);
                    p.setPlayActive(1);
                }
                log.debug("<<***=== updatePlayer: " + p.get_name() + " PlayFlag: " + p.getPlayFlag() + " IndexPosition: " + p.getIndexPosition() + " PlayActive: " + p.getPlayActive() + "===***>>");
                PlayerService.updatePlayer((Player) p.clone());
            }
        }
        if (Constant.isInternet) {
            Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
        } else {
            Constant.bluetoothChatService.clearmPlayerListArrayAdapter();
        }
        final StringBuilder sb = new StringBuilder();
        List<Player> list = PlayerService.findAllPlayers();
        Collections.sort(list, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });

        boolean isValid = true;

        for (Player p : list) {
            sb.append("Player ").append(p.getPlayerPointView()).append(": ").append(p.get_name());

            log.info("Players: " + sb.toString());
            if (Constant.isInternet) {
                Constant.gameMethod.addmInternetPlayerListArrayAdapter(sb.toString());

                // Over the internet, the lobby is ready only when no active player is still
                // unflagged and the participant count matches the stored player count.
                if ((p.getPlayActive() == 1 && p.getPlayFlag() == 0) || Constant.mParticipants.size() != list.size()) {
                    log.info("Player Flag: " + p.getPlayFlag() + " Constant.mParticipants.size(): " + Constant.mParticipants.size() + " list.size(): " + list.size());
                    isValid = false;
                }

                if (!Constant.isInternetHost) {
                    switchToScreen(R.id.screen_client);
                }
            } else {
                Constant.bluetoothChatService.addmPlayerListArrayAdapter(sb.toString());

                if (p.getPlayFlag() == 0) {
                    isValid = false;
                }
            }
            sb.delete(0, sb.length());
        }

        if (Constant.mPlaying) {
            Constant.gameMethod.refreshPlayerInfo();
        }
        // Only the internet host starts the game, and only from the lobby once every player is
        // ready.
        if (!Constant.mPlaying && Constant.isInternet && isValid && Constant.isHost() && Constant.mParticipants.size() == list.size()) {
            log.debug("start Game.");
            switchToScreen(R.id.screen_game);
            Constant.monopolyTableScreen.startGameView();
        }
    }

    /**
     * update players
     */
    public void SetPlayer(final List<Player> list, final boolean isSetIndexPosition) {
        log.debug("SetPlayer: " + list.size());
        // The clear is posted before the adds below, so the UI thread applies them in that order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constant.bluetoothChatService.getmPlayerListArrayAdapter() != null) {
                    Constant.bluetoothChatService.clearmPlayerListArrayAdapter();
                }
                Constant.gameMethod.clearmInternetPlayerListArrayAdapter();
            }
        });
        final StringBuilder sb = new StringBuilder();
        String address = null;
        log.debug("Constant.isBluetooth: " + Constant.isBluetooth);
        log.debug("Constant.isInternet: " + Constant.isInternet);

        int playVia, pointView;
        if (Constant.isBluetooth) {
            playVia = 1;
            if (Constant.bluetoothChatService.getmLocalBluetoothAdapter() != null) {
                address = Constant.bluetoothChatService.getmLocalBluetoothAdapter().getAddress();
            }
            log.debug("PLAY_VIA_BLUETOOTH address: " + address);
        } else {
            // With neither Bluetooth nor internet set, the lobby is abandoned before any player is
            // stored.
            if (!Constant.isInternet) {
                log.debug("playVia = 0");
                Constant.gameMethod.resetAll(false);
                Constant.gameMethod.mainScreen();
                return;
            }
            playVia = 2;
            address = Constant.mMyId;
            log.debug("PLAY_VIA_INTERNET address: " + address);
        }
        pointView = 0;

        for (int i = 0; i < list.size(); i++) {
            Player player = null;

            // Over Bluetooth, an already stored player is reused by address. Over the internet,
            // the incoming copy is always used.
            if (Constant.isBluetooth) {
                player = PlayerService.findPlayer(list.get(i).get_address());
            }

            if (player == null) {
                player = (Player) list.get(i).clone();
            }
            String name = player.get_name();

            if (player.get_address().equals(address)) {
                pointView = player.getPlayerPointView();

                // The local player's name is taken from the signed-in Games account when renaming
                // is enabled.
                if (Constant.isInternet && Constant.mGoogleApiClient != null
                        && Constant.mGoogleApiClient.isConnected() && Constant.IS_CHANGE_NAME) {
                    name = Games.Players.getCurrentPlayer(Constant.mGoogleApiClient).getName();
                }
            }
            player.set_name(name);
            player.setPlayVia(playVia);

            log.debug("player.getPlayerPointView(): " + player.getPlayerPointView() + " player.get_address() " + player.get_address() + " player.getPlayVia() " + player.getPlayVia() + " player.get_name() " + player.get_name() + " player.get_active() " + player.getPlayActive() + " player.getIndexPosition() " + player.getIndexPosition());
            log.debug("player.getPlayFlag(): " + player.getPlayFlag());

            sb.append("Player ").append(player.getPlayerPointView()).append(": ").append(player.get_name());
            // A final copy is captured because sb is cleared and reused on the next pass.
            final String s = sb.toString();
            log.debug("Players: " + sb.toString());

            if (Constant.isBluetooth) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.bluetoothChatService.addmPlayerListArrayAdapter(s);
                    }
                });
            } else if (Constant.isInternet) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.gameMethod.addmInternetPlayerListArrayAdapter(s);
                    }
                });
            }
            sb.delete(0, sb.length());
            PlayerService.insertPlayer((Player) player.clone());
        }
        log.debug("pointView: " + pointView + " isSetIndexPosition: " + isSetIndexPosition);

        if (pointView > 0 && isSetIndexPosition) {
            // Seats are set from the caller's list, which is sorted in place. Point views stay as
            // stored.
            Constant.gameMethod.setPlayerIndexPositions(pointView, list, false);
        }
    }

    public void setChangeLocalUserName() {
        String localAddress = getLocalAddress();
        log.debug("localAddress: " + localAddress + " CHANGE_NAME: " + Constant.IS_CHANGE_NAME + " Constant.changeNameDialog: " + Constant.changeNameDialog);
        if (localAddress != null && Constant.IS_CHANGE_NAME && Constant.changeNameDialog == null) {
            new ChangeNameDialog().showDialog(activity, localAddress);
        }
    }

    /**
     * set 5 player's positions, not point view
     * local player position should always be 1
     */
    public void setPlayerIndexPositions(int pointView, List<Player> pList, boolean updatePointView) {
        // Gives every player a seat index so that the local player always sits at 1 and the others
        // follow in point-view order, wrapping past pList.size() back to 1. The start value c is
        // chosen so that the counter reaches pList.size() + 1, and so wraps to 1, exactly at the
        // local player. For example, with 5 players and pointView 3, c starts at 4: views 1 and 2
        // get seats 4 and 5, view 3 wraps to 1, and views 4 and 5 get 2 and 3. This relies on
        // pList holding point views 1..n with no gaps. Only pointView 1 to 5 sets a start value.
        // pList is sorted in place.
        int c = 0;

        Collections.sort(pList, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });
        log.debug("setPlayerIndexPositions pointView " + pointView + " pList.size() " + pList.size());
        switch (pointView) {
            case 1:
                c = pList.size() - (pList.size() - 1);
                break;
            case 2:
                c = pList.size();
                break;
            case 3:
                c = pList.size() - 1;
                break;
            case 4:
                c = pList.size() - 2;
                break;
            case 5:
                c = pList.size() - 3;
                break;
        }
        Player p;

        for (int i = 0; i < pList.size(); i++) {
            log.debug("name " + pList.get(i).get_name() + " PointView " + pList.get(i).getPlayerPointView());
            p = PlayerService.findPlayer(pList.get(i).get_address());

            if (p != null) {
                // The wrap check sits before the assignment, so the seat after pList.size() is 1.
                // The counter only moves for players found in storage.
                if (c > pList.size()) {
                    c = 1;
                }
                log.debug("setPlayerIndexPositions name " + p.get_name() + " setIndexPosition: " + c);
                p.setIndexPosition(c);

                if (updatePointView) {
                    p.setPlayerPointView(pList.get(i).getPlayerPointView());
                }
                PlayerService.updatePlayer((Player) p.clone());
                c++;
            }
        }
    }

    public void refreshPlayerInfo() {
        List<Player> players2 = PlayerService.findAllPlayers();
        Collections.sort(players2, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });
        log.info("TOTAL_PLAYERS: " + Constant.monopolyTableScreen.getTOTAL_PLAYERS());

        BankRules bankRules = new BankRules(activity);

        // players2 must hold at least getTOTAL_PLAYERS() entries. Seats outside 1 to 5 get no name
        // but still have their money recalculated.
        for (int i = 0; i < Constant.monopolyTableScreen.getTOTAL_PLAYERS(); i++) {
            switch (players2.get(i).getIndexPosition()) {
                case 1:
                    Constant.monopolyTableScreen.getTvPlayer1().setText(players2.get(i).get_name());
                    break;
                case 2:
                    Constant.monopolyTableScreen.getTvPlayer2().setText(players2.get(i).get_name());
                    break;
                case 3:
                    Constant.monopolyTableScreen.getTvPlayer3().setText(players2.get(i).get_name());
                    break;
                case 4:
                    Constant.monopolyTableScreen.getTvPlayer4().setText(players2.get(i).get_name());
                    break;
                case 5:
                    Constant.monopolyTableScreen.getTvPlayer5().setText(players2.get(i).get_name());
                    break;
            }
            bankRules.calculateOtherPositionMoney(players2.get(i).getIndexPosition());
            Constant.gameMethod.setBtnSignVisible(players2.get(i).getIndexPosition(), true);
        }
    }

    /**
     * Builds the player list from the room's participants, sorted by point view.
     */
    public List<Player> setInternetPlayerList(Room room) {
        List<Player> playerListTemp = new ArrayList<Player>();
        List<Player> playerList = new ArrayList<Player>();
        int totalPlayer = room.getParticipants().size();
        // count starts at the participant total, so players created in the first pass get
        // provisional views above the real range. The second pass overwrites them.
        int count = totalPlayer;

        List<Participant> participants = room.getParticipants();
        // Participants are ordered by id so that every device walks them in the same order and
        // derives the same views.
        Collections.sort(participants, new Comparator<Participant>() {
            @Override
            public int compare(Participant s1, Participant s2) {
                return s1.getParticipantId().compareTo(s2.getParticipantId());
            }
        });

        Player player;
        for (Participant p : participants) {
            log.debug("Constant.mMyId " + Constant.mMyId + " p.getParticipantId() " + p.getParticipantId() + "p.getDisplayName() " + p.getDisplayName() + " p.getStatus() " + p.getStatus() + " Participant.STATUS_JOINED 2");

            // status 2 is joined; lower ones have not joined yet
            if (p.getStatus() < 2) {
                player = PlayerService.findPlayer(p.getParticipantId());

                if (player == null) {
                    count++;
                    player = new Player();
                    player.set_name(p.getDisplayName());
                    player.set_address(p.getParticipantId());
                    player.setPlayerPointView(count);
                    player.setPlayActive(0);
                    log.debug("p.getDisplayName() " + p.getDisplayName() + " PlayerPointView " + count);
                }
                playerListTemp.add((Player) player.clone());
            } else if (p.getStatus() == 2) {
                player = PlayerService.findPlayer(p.getParticipantId());

                if (player == null) {
                    count++;
                    player = new Player();
                    player.set_name(p.getDisplayName());
                    player.set_address(p.getParticipantId());
                    player.setPlayerPointView(count);
                }
                player.setPlayActive(1);
                log.debug("p.getDisplayName() " + player.get_name() + " PlayerPointView " + player.getPlayerPointView() + " PlayActive " + player.getPlayActive());
                playerListTemp.add((Player) player.clone());
            } else {
                // need remove them from db
                log.debug("p.getStatus() " + p.getStatus());
                if (!Constant.mPlaying) {
                    player = PlayerService.findPlayer(p.getParticipantId());

                    if (player != null) {
                        PlayerService.deletePlayer(player.get_address());
                    }
                }
            }
        }

        while (!playerListTemp.isEmpty()) {
            Player p = (Player) playerListTemp.remove(0).clone();
            log.debug("Constant.mMyId " + Constant.mMyId + "p.get_address() " + p.get_address() + " p.get_name() " + p.get_name() + " p.getPlayerPointView() " + p.getPlayerPointView() + " PlayActive " + p.getPlayActive());

            // The anchor player takes view 1 on every device: the inviter as seen by a client, or
            // this device when it is the internet host.
            if (!Constant.isInternetHost && Constant.invitation != null && Constant.invitation.getInviter().getParticipantId().equals(p.get_address())) {
                count = 1;
            } else if (Constant.isInternetHost && Constant.mMyId.equals(p.get_address())) {
                count = 1;
            } else {
                // Every player after the anchor takes the next view, and the counter wraps past
                // totalPlayer. For example, with ids A, B, C and anchor A, the views are 1, 2 and
                // 3.
                if (count >= totalPlayer) {
                    count = 1;
                }
                count++;
            }
            player = PlayerService.findPlayer(p.get_address());

            if (player == null) {
                player = (Player) p.clone();
                player.setPlayerPointView(count);
                log.debug("new added PlayerPointView " + count);
            } else {
                // A stored player keeps its other fields but takes the fresh active flag and view.
                player.setPlayActive(p.getPlayActive());
                player.setPlayerPointView(count);
            }
            playerList.add((Player) player.clone());
        }

        Collections.sort(playerList, new Comparator<Player>() {
            @Override
            public int compare(Player s1, Player s2) {
                return s1.getPlayerPointView() - s2.getPlayerPointView();
            }
        });

        return playerList;
    }

    public void exit() {
        // Locking on the application context keeps the reset and the screen switch from
        // interleaving with other code that holds the same lock.
        synchronized (activity.getApplicationContext()) {
            log.debug("exit");
            resetAll(true);
            mainScreen();
        }
    }
}

/*
 * Shared static holder for the game: integer codes for card types, action steps, async tasks, card
 * locations, dialogs and conditions; string keys for sync and sequence messages; and public static
 * references to live screens, audio, Bluetooth and Google Play Games session state. Any class can
 * read and overwrite these fields, so each reader sees whatever the last writer stored. The
 * helpers end a session (stopViaService), decide whether this device is the host (isHost), decode
 * bitmaps with power-of-two down-sampling, convert, shuffle and edit int arrays, sort card lists,
 * and detach views and drawables.
 */
package com.prilato.cardsdeal.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.comm.bluetooth.BluetoothChatService;
import com.prilato.cardsdeal.ui.MonopolyTableScreen;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.PendingSequenceCodeService;
import com.prilato.cardsdeal.util.service.PendingSequenceService;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceCodeService;
import com.prilato.cardsdeal.util.service.SequenceService;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constant {
    /**
     * Logger used by stopViaService, isHost and removeElement to trace session teardown, host
     * decisions and array edits.
     */
    private static Logger log = LoggerFactory.getLogger(Constant.class);

    public static boolean active = false;

    /**
     * Static references to the running layout, table screen and game logic; each stays reachable
     * until it is overwritten or set to null. The annotations only silence the lint warning about
     * Context-holding statics.
     */
    @SuppressLint("StaticFieldLeak")
    public static GameLayout gameLayout;
    public static MonopolyTableScreen monopolyTableScreen;
    @SuppressLint("StaticFieldLeak")
    public static GameMethod gameMethod;

    public static final String RESET_DECK2 = "reset_deck2";

    /**
     * Card type codes, 1 to 5, one per kind of card.
     */
    public static final int  CARD_TYPE_MONEY                   = 1;
    public static final int  CARD_TYPE_ACTION                  = 2;
    public static final int  CARD_TYPE_RENT                    = 3;
    public static final int  CARD_TYPE_PROPERTY                = 4;
    public static final int  CARD_TYPE_PROPERTY_WILDCARD       = 5;

    /**
     * Step codes for the turn and action-card flows, numbered from 100. The numbers 128, 129 and
     * 149 are skipped, so the set is not contiguous.
     */
    public static final int  ACTION_TURN                       = 100;
    public static final int  ACTION_MULTI_WILDCARD             = 101;
    public static final int  ACTION_MULTI_WILDCARD_PROP        = 102;
    public static final int  ACTION_PLAY_CARD                  = 103;
    public static final int  ACTION_DISCARD_PILE               = 104;
    public static final int  ACTION_ASK_PAYMENT                = 105;
    public static final int  ACTION_WAITING_PAYMENT            = 106;
    public static final int  ACTION_PASS_TO_GO                 = 107;
    public static final int  ACTION_TOTAL_PAYMENT              = 108;
    public static final int  ACTION_PROCESS_PAYMENT            = 109;
    public static final int  ACTION_EVENT                      = 110;
    public static final int  ACTION_WHO_PAY                    = 111;
    public static final int  ACTION_SWIPE_PROP_PAYMENT         = 112;
    public static final int  ACTION_WILDPROP                   = 113;
    public static final int  ACTION_MESS_PROP                  = 114;
    public static final int  ACTION_RENT_MULTI_PLAYER          = 115;
    public static final int  ACTION_RENT_MULTI_PROP            = 116;
    public static final int  ACTION_RENT_MULTI_CARD            = 117;
    public static final int  ACTION_RENT_MULTI_AUTO            = 118;
    public static final int  ACTION_HOUSE_OR_HOTEL             = 119;
    public static final int  ACTION_HOUSE_OR_HOTEL_PROP        = 120;
    public static final int  ACTION_HOUSE_OR_HOTEL_AUTO        = 121;
    public static final int  ACTION_MULTI_WILDCARD_AUTO        = 122;
    public static final int  ACTION_CARD_PAYMENT               = 123;
    public static final int  ACTION_SLY_DEAL_CARD              = 124;
    public static final int  ACTION_SLY_DEAL_MAP               = 125;
    public static final int  ACTION_SLY_DEAL_SELECTED_PLAYER   = 126;
    public static final int  ACTION_SLY_DEAL_SELECTED_PROP     = 127;
    public static final int  ACTION_SLY_DEAL_PROP_CARD_KEY     = 130;
    public static final int  ACTION_SLY_DEAL_AUTO              = 131;
    public static final int  ACTION_ASK_ACTION_CARD            = 132;
    public static final int  ACTION_SAY_NO_FROM                = 133;
    public static final int  ACTION_SAY_NO_VALUE               = 134;
    public static final int  ACTION_CARD_TO1                   = 135;
    public static final int  ACTION_CARD_TO2                   = 136;
    public static final int  ACTION_HAND_CARD                  = 137;
    public static final int  ACTION_DOUBLE_RENT                = 138;
    public static final int  ACTION_FORCED_DEAL_CARD           = 139;
    public static final int  ACTION_FORCED_DEAL_OWN            = 140;
    public static final int  ACTION_FORCED_DEAL_MAP            = 141;
    public static final int  ACTION_FORCED_DEAL_OWN_SELECTED_PROP = 142;
    public static final int  ACTION_FORCED_DEAL_OWN_SELECTED_CARD_KEY= 143;
    public static final int  ACTION_FORCED_DEAL_OWN_SELECTED_PLAYER= 144;
    public static final int  ACTION_FORCED_DEAL_OTHER_SELECTED_PLAYER= 145;
    public static final int  ACTION_FORCED_DEAL_OTHER_SELECTED_PROP= 146;
    public static final int  ACTION_FORCED_DEAL_OTHER_SELECTED_CARD_KEY= 147;
    public static final int  ACTION_FORCED_DEAL_AUTO           = 148;
    public static final int  ACTION_DEAL_BREAKER_CARD          = 150;
    public static final int  ACTION_DEAL_BREAKER_MAP           = 151;
    public static final int  ACTION_DEAL_BREAKER_SELECTED_PLAYER= 152;
    public static final int  ACTION_DEAL_BREAKER_SELECTED_PROP = 153;
    public static final int  ACTION_DEAL_BREAKER_OWN_PLAYER    = 154;
    public static final int  ACTION_SLY_DEAL_OWN_PLAYER        = 155;
    public static final int  ACTION_COUNT_PAYMENT              = 156;
    public static final int  ACTION_PROPERTY_LOOP              = 157;
    public static final int  ACTION_WAIT_DEAL_OUT              = 158;
    public static final int  ACTION_DEAL_BREAKER_AUTO          = 159;
    public static final int  ACTION_RENT_SELECTED_PROP         = 160;
    /**
     * Async task codes reuse the numbers 100 to 116, which overlap the ACTION_ codes above. A bare
     * value therefore does not say which set it came from, and the two sets must be handled in
     * separate switches.
     */
    public static final int  ASYNC_SWITCH_PLAYER               = 100;
    public static final int  ASYNC_MULTI_CARD                  = 101;
    public static final int  ASYNC_PROP_CARD                   = 102;
    public static final int  ASYNC_DECK2_CARD                  = 103;
    public static final int  ASYNC_MONEY_CARD                  = 104;
    public static final int  ASYNC_IDLE_FORCE_DISCARD          = 105;
    static final int ASYNC_DEAL_DECK1_TO_HAND = 106;

    public static final int  ASYNC_PAYMENT                     = 107;
    public static final int  ASYNC_SLY_DEAL                    = 108;
    public static final int  ASYNC_SAY_NO_RESPONSE             = 109;
    public static final int  ASYNC_FORCED_DEAL                 = 110;
    public static final int  ASYNC_DEAL_BREAKER                = 111;
    public static final int  ASYNC_FULL_PROP                   = 112;
    public static final int  ASYNC_PROP_CARD_LOOP              = 113;
    public static final int  ASYNC_RESET_DECK2                 = 114;
    static final int  ASYNC_CHANGE_PLAYER_NAME                 = 115;
    public static final int  ASYNC_WAIT_DEAL_OUT               = 116;

    /**
     * Location codes for a card: the two decks, hand, bank, property area and two temporary
     * holding areas.
     */
    public static final int  PLAYER_CARD_TYPE_DECK1            = 1;
    public static final int  PLAYER_CARD_TYPE_DECK2            = 2;
    public static final int  PLAYER_CARD_TYPE_HAND             = 3;
    public static final int  PLAYER_CARD_TYPE_BANK             = 4;
    public static final int  PLAYER_CARD_TYPE_PROPERTY         = 5;
    public static final int  PLAYER_CARD_TYPE_TEMP             = 6;
    public static final int  PLAYER_CARD_TYPE_PAY_PROP_TEMP    = 7;

    /**
     * Image size variants, from zoomed down to small.
     */
    public static final int  IMAGE_TYPE_ZOOM                   = 1;
    public static final int  IMAGE_TYPE_MEDIUM                 = 2;
    public static final int  IMAGE_TYPE_SMALL                  = 3;

    /**
     * Popup dialog codes. Together with POP_DIALOG_RENT, POP_DIALOG_PLAYER_RENT and
     * POP_DIALOG_PLAYER_ACTIONCARD further down, every value is distinct (0 to 8 and 10 to 19), so
     * one switch can dispatch on all of them.
     */
    public static final int  POP_DIALOG_PAYMENT_CONFIRMATION   = 18;
    public static final int  POP_DIALOG_DEAL_CONFIRMATION      = 19;
    public static final int  POP_DIALOG_HOUSE_OR_HOTEL         = 3;
    public static final int  POP_DIALOG_MESSY                  = 2;
    public static final int  POP_DIALOG_MULTI_WILDCARD         = 4;
    public static final int  POP_DIALOG_BANK_MONEY             = 17;
    public static final int  POP_DIALOG_OWN_PROP_FORCED_DEAL   = 10;
    public static final int  POP_DIALOG_OWN_PROP_INDEX_FORCED_DEAL = 11;
    public static final int  POP_DIALOG_PLAYER_FORCED_DEAL     = 12;
    public static final int  POP_DIALOG_OTHER_PROP_FORCED_DEAL = 13;
    public static final int  POP_DIALOG_OTHER_PROP_INDEX_FORCED_DEAL = 14;
    public static final int  POP_DIALOG_PROP_DEAL_BREAKER      = 16;
    public static final int  POP_DIALOG_PLAYER_DEAL_BREAKER    = 15;
    public static final int  POP_DIALOG_PLAYER_SLY_DEAL        = 6;
    public static final int  POP_DIALOG_PROP_SLY_DEAL          = 7;
    public static final int  POP_DIALOG_PROP_INDEX_SLY_DEAL    = 8;


    /**
     * General dialog codes. With DIALOG_LOADING, DIALOG_INFO, DIALOG_EXIT and DIALOG_CHAT below,
     * they cover 1 to 7 without repeats.
     */
    public static final int DIALOG_ALERT        = 2;
    public static final int DIALOG_IDLE         = 6;
    public static final int DIALOG_WIN          = 7;

    /**
     * Dialog action types, 10 to 20 with 15 unused, so none collides with the general DIALOG_
     * codes 1 to 7.
     */
    public static final int DIALOG_ACTION_TYPE_FORCE_DEAL_OWN_PROP          = 16;
    public static final int DIALOG_ACTION_TYPE_FORCE_DEAL_OWN_PROP_INDEX    = 17;
    public static final int DIALOG_ACTION_TYPE_FORCE_DEAL_OTHER_PROP        = 18;
    public static final int DIALOG_ACTION_TYPE_FORCE_DEAL_OTHER_PROP_INDEX  = 19;
    public static final int DIALOG_ACTION_TYPE_DEAL_BREAKER                 = 20;
    public static final int DIALOG_ACTION_TYPE_RENT                         = 10;
    public static final int DIALOG_ACTION_TYPE_MULTI_WILDCARD               = 11;
    public static final int DIALOG_ACTION_TYPE_HOUSE_OR_HOTEL               = 12;
    public static final int DIALOG_ACTION_TYPE_SLY_DEAL                     = 13;
    public static final int DIALOG_ACTION_TYPE_SLY_DEAL_INDEX               = 14;

    /**
     * Condition groups numbered 1000 and up, which keeps them apart from the small per-card
     * CONDITION_CODE_ values below.
     */
    public static final int CONDITION_DECK2         = 1000;
    public static final int CONDITION_PROPERTY      = 1001;
    public static final int CONDITION_MONEY         = 1002;

    /**
     * Per-card condition codes. MULTI_WILDCARD takes 13, out of order, and actionEventName gives a
     * label for only eight of these codes.
     */
    static final int CONDITION_CODE_PASS_TO_GO        = 1;
    public static final int CONDITION_CODE_DOUBLE_RENT  = 2;
    public static final int CONDITION_CODE_MY_BIRTHDAY  = 3;
    public static final int CONDITION_CODE_SLY_DEAL     = 4;
    public static final int CONDITION_CODE_DEBT_COLLECTOR= 5;
    public static final int CONDITION_CODE_HOUSE        = 6;
    public static final int CONDITION_CODE_FORCED_DEAL  = 7;
    public static final int CONDITION_CODE_MULTI_WILDCARD= 13;
    public static final int CONDITION_CODE_JUST_SAY_NO  = 8;
    public static final int CONDITION_CODE_HOTEL        = 9;
    public static final int CONDITION_CODE_DEAL_BREAKER = 10;
    public static final int CONDITION_CODE_RENT         = 11;
    public static final int CONDITION_CODE_RENT_MULTI   = 12;

    public static final int CARD_PILE_OFFSET = 1;

    /**
     * Shared sound and vibration handles, kept static so any screen can start or stop them.
     */
    public static MediaPlayer bgMusic;
    public static MediaPlayer turnMusic;
    public static MediaPlayer alertMusic;

    public static Vibrator vibrator;
    static Dialog alertWin;


    /**
     * Ends the current multiplayer session and wipes local game data. The Bluetooth service is
     * stopped and its inner reference nulled, so a later call skips it. The internet room is left
     * only when isInternet is set. Only then are the stored players, player cards, sequences,
     * pending sequences and their code variants deleted, so no connection is still open while the
     * data is cleared. bluetoothChatService must already be assigned, because it is dereferenced
     * without a check. gameMethod must be assigned whenever isInternet is true.
     */
    public static void stopViaService() {
        if (bluetoothChatService.getmChatService() != null) {
            bluetoothChatService.getmChatService().stop();
            bluetoothChatService.setmChatService(null);
        }
        if (isInternet) {
            gameMethod.leaveRoom();
        }

        log.info("deleteAllPlayer");
        PlayerService.deleteAllPlayer();
        // Logs the player count after deletion, which lets the log confirm that the wipe emptied
        // the table.
        log.info("AllPlayer " + PlayerService.findAllPlayers().size());
        PlayerCardService.deleteAllPlayerCard();
        SequenceService.deleteAllSequences();
        PendingSequenceService.deleteAllPendingSequences();
        SequenceCodeService.deleteAllSequences();
        PendingSequenceCodeService.deleteAllPendingSequences();
    }

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;

    /**
     * Keys for the fields of game-state sync messages sent between devices.
     */
    public static final String SYNC_IS_HAND = "sync_is_hand";
    public static final String SYNC_HAND = "sync_hand";
    public static final String SYNC_PROP_POSITION = "sync_prop_pos";
    public static final String SYNC_CARD_KEY = "sync_key";
    public static final String SYNC_WHO = "sync_who";
    public static final String SYNC_AMOUNT_PAY = "sync_amt";
    public static final String SYNC_ACTION_EVENT = "sync_act_event";
    public static final String SYNC_WHO_PAY = "sync_who_pay";
    public static final String SYNC_PROP_LOOP = "sync_prop_loop";
    public static final String SYNC_SAY_NO_FROM = "sync_no_from";
    public static final String SYNC_SAY_NO_VALUE = "sync_no_val";
    public static final String SYNC_INDEX_NUMBER = "sync_idx";
    public static final String SYNC_SELECTED_KEY = "sync_slct_key";
    public static final String SYNC_DECK2 = "sync_deck2";
    public static final String SYNC_PLAYERS = "sync_players";
    public static final String SYNC_CARD_TO1 = "sync_c_to1";
    public static final String SYNC_CARD_TO2 = "sync_c_to2";
    public static final String SYNC_PAYMENT_TO = "sync_pay_to";
    public static final String SYNC_PAYMENT_MONEY = "sync_pay_money";


    @SuppressLint("StaticFieldLeak")
    public static BluetoothChatService bluetoothChatService;

    /**
     * Connection types, compared with Player.getPlayVia() in isHost.
     */
    static final int PLAY_VIA_BLUETOOTH = 1;
    static final int PLAY_VIA_INTERNET = 2;

    // Array adapter for the conversation thread
    public static ArrayAdapter<String> mConversationArrayAdapter;
    // String buffer for outgoing messages
    public static StringBuffer mOutStringBuffer;

    @SuppressLint("StaticFieldLeak")
    public static ListView mConversationView;

    // Request code used to invoke sign in user interactions.
    public static final int RC_SIGN_IN = 9001;

    // Client used to interact with Google APIs.
    public static GoogleApiClient mGoogleApiClient;

    public static int LAST_SEQ_ID = 0;

    static final String CHAT = "chat";
    public static final String PLAY = "play";

    public static String mRoomId = null;

    public static Invitation invitation;

    // The participants in the currently active game
    public static ArrayList<Participant> mParticipants = null;

    // My participant ID in the currently active game
    public static String mMyId = null;

    // If non-null, this is the id of the invitation we received via the
    // invitation listener
    public static String mIncomingInvitationId = null;

    // persist the name change after join the room
    public static boolean IS_CHANGE_NAME = true;

    public static final int MIN_PLAYERS = 2;
    static Dialog changeNameDialog;

    /**
     * Transport flags. isInternet decides whether stopViaService leaves the online room.
     */
    public static boolean isInternet = false;
    public static boolean isBluetooth = false;

    /**
     * Keys for sequence request and response messages, which carry ids, codes, content and
     * addresses.
     */
    static final String SEQUENCE_ID = "seq_id";
    static final String RESPONSE_SEQUENCE_ID = "resp_seq_id";
    static final String RESPONSE_SEQUENCE_ADDRESS = "resp_seq_add";
    static final String REQUEST_SEQUENCE_ID = "req_seq_id";
    static final String SEQUENCE_CONTENT = "seq_cont";
    static final String REQUEST_SEQUENCE_CODE = "req_seq_cod";
    static final String REQUEST_SEQUENCE_CONTENT = "req_seq_cont";
    static final String REQUEST_SEQUENCE_CODE_ADDRESS ="req_seq_cod_add";
    static final String SEQUENCE_CODE = "seq_cod";
    static final String SEQUENCE_CODE_CONTENT = "seq_cod_cont";
    static final String RESPONSE_SEQUENCE_CODE = "resp_seq_cod_id";
    static final String RESPONSE_SEQUENCE_CODE_ADDRESS = "resp_seq_cod_add";
    static final String REQUEST_SEQUENCE_CODE_CONTENT = "req_seq_cod_cont";
    static final String SYNC_TURN = "sync_turn";
    static final String SYNC_FINISH = "sync_finish";
    static final String SYNC_CHANGE_NAME = "sync_name";

    public static int mCurScreen = -1; // what screen are we on?

    /**
     * Host role for internet play. It starts as true and is read only in the internet branch of
     * isHost.
     */
    public static boolean isInternetHost = true;
    /**
     * Logs every stored player, then bases the result on the player returned by
     * findActivePlayer(1) and that player's connection type. For a Bluetooth player the chat
     * service decides. For an internet player the isInternetHost flag decides. When no player is
     * found, or playVia matches neither type, the result is true. For example, an internet player
     * with isInternetHost false gives false, while an empty player table gives true.
     */
    public static boolean isHost() {
        List<Player> playerList = PlayerService.findAllPlayers();
        if (playerList != null && playerList.size() > 0) {
            for (Player p : playerList) {
                log.info("name: " + p.get_name() + " PointView: " + p.getPlayerPointView() + " IndexPosition: " + p.getIndexPosition() + " Via: " + p.getPlayVia() + " active status: " + p.getPlayActive());
            }
        }
        boolean isHost = true;
        Player player = PlayerService.findActivePlayer(1);
        // In this branch bluetoothChatService must be non-null, because isHost() is called on it
        // directly.
        if (player != null && player.getPlayVia() == Constant.PLAY_VIA_BLUETOOTH) {
            log.info("Constant.bluetoothChatService.isHost(): " + Constant.bluetoothChatService.isHost());
            if (!Constant.bluetoothChatService.isHost())
                isHost = false;
        } else if (player != null && player.getPlayVia() == Constant.PLAY_VIA_INTERNET) {
            log.info("isInternetHost: " + Constant.isInternetHost);
            if (!isInternetHost)
                isHost = false;
        }
        log.info("isHost: " + isHost);
        return isHost;
    }

    /**
     * Activity request codes for player selection, the invitation inbox and the waiting room. They
     * are kept well apart from the small request codes above.
     */
    public static final int RC_SELECT_PLAYERS = 10000;
    public static final int RC_INVITATION_INBOX = 10001;
    public static final int RC_WAITING_ROOM = 10002;

    public static boolean isHowPlay = false;

    public static boolean mPlaying = false;

    public static boolean bWaitRoomDismissedFromCode = false;

    static final int RESULT_CLOSE_ALL = 99;

    public static final int DIALOG_LOADING = 1;
    public static final int DIALOG_INFO = 3;
    public static final int DIALOG_EXIT = 4;
    public static final int DIALOG_CHAT = 5;

    /**
     * The remaining popup dialog codes, which fill in 0, 1 and 5 next to the POP_DIALOG_ group
     * above.
     */
    static final int POP_DIALOG_RENT        = 0;
    static final int POP_DIALOG_PLAYER_RENT = 1;
    static final int POP_DIALOG_PLAYER_ACTIONCARD = 5;

    /**
     * The confirmation codes and the choose-player codes share values (4 and 5 appear in both), so
     * each set is only meaningful within its own flow.
     */
    static final int ACTION_CONF_RENT = 1;
    static final int ACTION_CONF_ACTIONCARD = 2;
    public static final int ACTION_CONF_SLY_DEAL = 3;

    public static final int ACTION_CHOOSE_PLAYER_RENT = 1;
    public static final int ACTION_CHOOSE_PLAYER_ACTIONCARD = 2;
    public static final int ACTION_CHOOSE_PLAYER_SLY_DEAL = 3;
    public static final int ACTION_CHOOSE_PLAYER_FORCED_DEAL = 4;
    public static final int ACTION_CONF_FORCED_DEAL = 4;
    public static final int ACTION_CHOOSE_PLAYER_DEAL_BREAKER = 5;
    public static final int ACTION_CONF_DEAL_BREAKER = 5;
    public static final int ACTION_CONF_PROP_TO_BANK = 6;


    public static int REQUEST_ACHIEVEMENTS = 5001;
    public static int REQUEST_LEADERBOARD = 5002;

    /**
     * Maps a condition code to its display label. PASS_TO_GO, DOUBLE_RENT, HOUSE, HOTEL,
     * MULTI_WILDCARD and any unknown value give an empty string, so callers need to handle "" as
     * "no label".
     */
    public static String actionEventName(int actionEvent) {
        String event = "";
        switch (actionEvent) {
            case CONDITION_CODE_MY_BIRTHDAY:
                event = "Birthday";
                break;
            case CONDITION_CODE_SLY_DEAL:
                event = "Sly deal action card";
                break;
            case CONDITION_CODE_DEBT_COLLECTOR:
                event = "Debt Collector";
                break;
            case CONDITION_CODE_FORCED_DEAL:
                event = "Forced deal action card";
                break;
            case CONDITION_CODE_JUST_SAY_NO:
                event = "Just say no action card";
                break;
            case CONDITION_CODE_DEAL_BREAKER:
                event = "Deal breaker action card";
                break;
            case CONDITION_CODE_RENT:
                event = "Rent";
                break;
            case CONDITION_CODE_RENT_MULTI:
                event = "Multi Rent";
                break;
        }
        return event;
    }


    /**
     * Picks the largest power of two that still keeps both halved dimensions above the request.
     * For example, a 2000x1500 image with a 200x200 request has halves 1000 and 750. The factor
     * goes 1 to 2 (750/2=375>200) and then to 4 (750/4=187, not >200), so the image decodes at
     * 500x375. An image already within the request gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass with inJustDecodeBounds: only outWidth and outHeight are filled and no pixels
        // are allocated, so the sample size can be computed before the real decode. RGB_565 uses
        // two bytes per pixel with no alpha, and it also applies to the second decode.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Has to be reset, otherwise the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Recycles the view's drawing-cache bitmap when one exists. Afterwards that bitmap must not be
     * drawn again. System.gc() only asks the runtime to collect; it does not force a collection.
     */
    public static void recycleBitmap(View view) {
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
    }
    /**
     * Looks up a drawable by file name in this app's package. Android returns 0 when no such
     * resource exists, so callers should check for 0 before using the id.
     */
    public static int getResourceId(Context context, String imageFilename) {
        return context.getResources().getIdentifier(imageFilename, "drawable", context.getPackageName());
    }
    /**
     * Copies the list into a new int array in iteration order. A null element throws while
     * unboxing, and the list must not change between size() and the last next().
     */
    public static int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = iterator.next();
        }
        return ret;
    }

    /**
     * Fisher-Yates shuffle in place. Each step swaps position i with a random index from 0 to i,
     * which gives every ordering the same chance. The input array itself is returned, not a copy.
     * At i = 0, nextInt(1) is always 0, so the last pass is a self-swap.
     */
    public static int[] ShuffleArray(int[] array)
    {
        // Fisher-Yates shuffle
        Random rnd = new Random();
        for (int i = array.length - 1; i >= 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
        return array;
    }

    /**
     * Same conversion as convertIntegers, written with a for-each loop.
     */
    private static int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e;
        return ret;
    }
    /**
     * Builds an array of the same length whose slots hold each element's clone() result, in list
     * order.
     */
    public static PlayerCardBean[] toPlayerCardBeanArray(List<PlayerCardBean> list){
        PlayerCardBean[] ret = new PlayerCardBean[list.size()];
        int i = 0;
        for (PlayerCardBean e : list)
            ret[i++] = (PlayerCardBean) e.clone();
        return ret;
    }

    /**
     * Returns a fixed-size list view over the array instead of a copy. set writes through to the
     * array and get reads from it, while add and remove throw UnsupportedOperationException from
     * AbstractList. A null array is rejected at once rather than on first access.
     */
    public static List<Integer> intArrayAsList(final int[] array) {
        if (array == null)
            throw new NullPointerException();
        return new AbstractList<Integer>() {

            @Override
            public Integer get(int i) {
                return array[i];
            }

            @Override
            public Integer set(int i, Integer val) {
                // Reads the old value before overwriting, so set can return it as the List
                // contract requires.
                int old = array[i];
                array[i] = val;
                return old;
            }

            @Override
            public int size() {
                return array.length;
            }
        };
    }

    /**
     * Returns a new array one element longer with addedKey at the end. The input is left
     * unchanged. For example, [3,5] plus 7 gives [3,5,7].
     */
    public static int[] addElement(int[] org, int addedKey) {
        int[] result = Arrays.copyOf(org, org.length + 1);
        result[org.length] = addedKey;
        return result;
    }

    /**
     * Drops every element equal to removeKey, not just the first, and keeps the order of the rest.
     * For example, [4,7,4] with 4 gives [7]. When the key is absent, the result is a copy with the
     * same values.
     */
    public static int[] removeElement(int[] org, int removeKey) {

        log.info("removeKey "+removeKey);
        List<Integer> numlist = new ArrayList<>();
        for (int anOrg : org) {
            if (removeKey == anOrg) {
                log.info("remove array " + removeKey + " -> " + anOrg);
            } else
                numlist.add(anOrg);
        }
        return toIntArray(numlist);
    }

    /**
     * Sorts in place by property position (type 1), or by position and then card number (type 2).
     * asc = false reverses both keys. Collections.sort is stable, so cards with equal keys keep
     * their prior order. Example for type 2 ascending, as (position, number): (3,2),(1,5),(3,1)
     * becomes (1,5),(3,1),(3,2).
     */
    public static void sortListPlayerCardBean(List<PlayerCardBean> list, final int type, final boolean asc){
        Collections.sort(list, new Comparator<PlayerCardBean>() {

            @Override
            public int compare(PlayerCardBean s1, PlayerCardBean s2) {
                int result;
                switch (type){
                    case 1: // sort by property position
                        if (asc)
                            result = s1.getPropertyPosition() - s2.getPropertyPosition();
                        else
                            result = s2.getPropertyPosition() - s1.getPropertyPosition();
                        break;
                    case 2: // sort by property position, then by number
                        if (asc) {
                            result = s1.getPropertyPosition() - s2.getPropertyPosition();
                            if(result == 0) {
                                result = s1.getNumber() - s2.getNumber();
                            }
                        }
                        else {
                            result = s2.getPropertyPosition() - s1.getPropertyPosition();
                            if(result == 0) {
                                result = s2.getNumber() - s1.getNumber();
                            }
                        }
                        break;
                    default:
                        result = -1;
                }
                return result;
            }
        });
    }

    /**
     * Sorts cards in place by the money value of their card type, ascending or descending. Because
     * the sort is stable, cards of equal value keep their previous order.
     */
    public static void sortListCardBean(List<CardBean> list, final int type, final boolean asc){
        Collections.sort(list, new Comparator<CardBean>() {

            @Override
            public int compare(CardBean s1, CardBean s2) {
                int result;
                switch (type){
                    case 1: // sort by amount
                        if (asc)
                            result = s1.getCardTypeBean().getMoneyValue() - s2.getCardTypeBean().getMoneyValue();
                        else
                            result = s2.getCardTypeBean().getMoneyValue() - s1.getCardTypeBean().getMoneyValue();
                        break;
                    default:
                        result = -1;
                }
                return result;
            }
        });
    }

    /**
     * Maps screen density to Android's bucket name, checking from the highest threshold down. For
     * example, 2.625 gives "xhdpi" and 0.75 gives "ldpi".
     */
    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Sets alpha on each given view, but only on API 11 and later. On older versions the call does
     * nothing, and with no views it also does nothing.
     */
    public static void setAlpha(float alpha, View... views) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) { for(View view: views) { view.setAlpha(alpha);}}
    }

    /**
     * Walks the view tree depth-first. Where a background exists, it clears the drawing cache and
     * detaches the drawable's callback so the drawable no longer refers to the view. Children are
     * visited before removeAllViews runs, because removing them first would leave them unvisited.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.destroyDrawingCache();
            view.invalidate();
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            }
            ((ViewGroup) view).removeAllViews();
        }
    }


}

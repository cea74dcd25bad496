package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupWindow;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.timer.MyTimerTask;
import com.prilato.cardsdeal.util.timer.PendingSequenceTaskTimer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method reads and writes the shared table state in Constant.monopolyTableScreen, and the
 * keys of its chooseOption map are action codes.
 */
public class GameMethod {

    private static Logger log = LoggerFactory.getLogger(GameMethod.class);

    private Context context;
    private AppCompatActivity activity;
    
    public int endAction(){
        // return : 1 = end allowed, 2 = end not allowed, 4 = property still to confirm, 5 = pending deal action
        int isEnd = 1;
        boolean isValid = false;
        // This is true only when the first entry stored under option 100 matches this device's
        // local address.
        if(Constant.monopolyTableScreen.getChooseOption().get(100) != null){
            isValid = ((String[]) Constant.monopolyTableScreen.getChooseOption().get(
                    100))[0].equals(getLocalAddress()) ? true : false;
        }

        log.info("isValid: " + isValid);

        // A pending option 106 takes precedence and gives 4 even when other actions are also
        // pending.
        if(isValid && Constant.monopolyTableScreen.getChooseOption().get(106) != null
                && ((int []) Constant.monopolyTableScreen.getChooseOption().get(
                106)).length > 0){
            isEnd = 4;
        }
        else{
            // If any of 124, 139 or 150 is pending the result is 5, whoever the device is.
            if(Constant.monopolyTableScreen.getChooseOption().get(124) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(139) == null &&
                    Constant.monopolyTableScreen.getChooseOption().get(150) == null){
                if(!isValid){
                    isEnd = 2;
                }
            }
            else{
                isEnd = 5;
            }
        }

        // Turn state is reset only when ending is allowed. Any other result leaves the timers and
        // options as they were.
        if(isEnd == 1){
            Constant.monopolyTableScreen.setSwitchPlayer(false);
            String [] array = getTurnAction(103);
            // Only a non-null count is reset to 0.
            if (array[1] != null)
                array[1] = String.valueOf(0);

            // The updated array is stored only when option 103 already exists, so this step never
            // creates that option.
            if(Constant.monopolyTableScreen.getChooseOption().get(103) != null) {
                Constant.monopolyTableScreen.removeChooseOption(103);
                Constant.monopolyTableScreen.addChooseOption(103, array);
            }

            if(Constant.monopolyTableScreen.getCountDownTimer() != null) {
                Constant.monopolyTableScreen.getCountDownTimer().cancel();
                Constant.monopolyTableScreen.setCountDownTimer(null);
                Constant.monopolyTableScreen.getTvTimer().setText("");
            }

            if(Constant.monopolyTableScreen.getChooseOption().get(113) != null){
                Constant.monopolyTableScreen.removeChooseOption(113);
            }
        }

        return isEnd;
    }

    public int checkAction(int action){
        // returns the action when it is still pending, otherwise 0
        int isValid = 0;

        // Only action 105 is recognised, and any other action gives 0.
        switch(action){
            case 105:
                if(Constant.monopolyTableScreen.getChooseOption().get(105) != null){
                    isValid = 105;
                }
                break;
            default:
                isValid = 0;
                break;
        }

        return isValid;
    }

    public void startTimer(List<PlayerCardBean> list, boolean isSend) {
        // An empty list schedules nothing, so no sound plays and nothing is sent.
        if (list.size() > 0) {
            Constant.monopolyTableScreen.setTimer(new Timer());
            initializeTimerTaskForDealOut(list, isSend);
            // The first run comes 100 ms after scheduling, then one every 500 ms until
            // stoptimertask cancels the timer.
            Constant.monopolyTableScreen.getTimer().schedule(Constant.monopolyTableScreen.getTimerTask(), 100, 500);
        }
    }

    private void stoptimertask() {
        //stop the timer, if it's not already null
        if (Constant.monopolyTableScreen.getTimer() != null) {
            Constant.monopolyTableScreen.getTimer().cancel();
            Constant.monopolyTableScreen.setTimer(null);
        }
    }

    private void initializeTimerTaskForDealOut(final List<PlayerCardBean> list, final boolean isSend) {
        // deals the cards out one by one on the UI thread and, once all are dealt, optionally sends their keys
        final int size = list.size();
        if (size > 0) {
            // A new player is created on each deal, and it replaces whatever Constant.bgMusic held
            // before.
            Constant.bgMusic = MediaPlayer.create(context, R.raw.slide_click);
            Constant.monopolyTableScreen.setTimerTask(new TimerTask() {
                private int c = 1;
                private int [] array = null;
                private List<int []> listArray = new ArrayList<>();

                @Override
                public void run() {
                    // One posted run drains the whole list. Ticks that fire before the timer is
                    // cancelled find the list empty and do nothing. The caller's list is emptied
                    // as a side effect.
                    Constant.monopolyTableScreen.getHandler().post(new Runnable() 
                    {
                        @Override
                        public void run() {
                            DeckRules deckRules = new DeckRules(activity);
                            while(!list.isEmpty()) {
                                Constant.bgMusic.start();

                                PlayerCardBean pcb = list.remove(0);
                                // A fresh array is needed for every card because listArray keeps a
                                // reference to each one.
                                array = new int[2];
                                array[0] = pcb.getCardKey();
                                array[1] = pcb.getNumber();
                                listArray.add(array);

                                log.info("count: " + c);
                                log.info("topDeck: " + pcb.getNumber() + " card key: " + pcb.getCardKey());
                                Constant.monopolyTableScreen.setTopDeck1(pcb.getNumber());

                                deckRules.autoDealoutDeck1((PlayerCardBean) pcb.clone());
                                
                                log.info("c: " + c + " list.size(): " + list.size());

                                // The timer is stopped and the keys are sent only once c reaches
                                // the size captured when the task was built.
                                if (c == size) {
                                    Constant.bgMusic.stop();

                                    log.info("stoptimertask");
                                    stoptimertask();

                                    //send
                                    if (isSend) {
                                        AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner(activity);
                                        // Action 106 carries the JSON of the dealt pairs, in
                                        // dealing order. Example: cards 12 and 7 dealt as numbers
                                        // 0 and 1 give [[12,0],[7,1]].
                                        asyncTaskRunner.execute(String.valueOf(106), Constant.monopolyTableScreen.getGson().toJson(listArray));
                                    }

                                    break;
                                } else {
                                    c = c + 1;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The checks go in order and the first pending option decides the reminder. For example, 112
     * wins over 103 when both are set.
     */
    public void checkIdle(PopupWindow popupWindow, Dialog alertDialog){
        if(Constant.monopolyTableScreen.getChooseOption() != null) {
            if (Constant.monopolyTableScreen.isYourTurn()) {
                int waitingAction;

                if (Constant.monopolyTableScreen.getChooseOption().get(112) != null) {
                    waitingAction = 109;
                }
                else if (Constant.monopolyTableScreen.getChooseOption().get(115) != null ||
                        Constant.monopolyTableScreen.getChooseOption().get(116) != null) {
                    waitingAction = 118;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(119) != null) {
                    waitingAction = 121;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(101) != null) {
                    waitingAction = 122;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(123) != null) {
                    waitingAction = 123;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(124) != null) {
                    waitingAction = 131;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(139) != null) {
                    waitingAction = 148;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(150) != null) {
                    waitingAction = 159;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(103) != null) {
                    waitingAction = 100;
                } else {
                    waitingAction = -1;
                    // nothing is pending: close any open popup and dialog
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.setCancelable(true);
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    Constant.gameMethod.dismissAlertDialog();
                }

                // The reminder timer is always cancelled before another is scheduled, so at most
                // one reminder is pending at a time.
                Constant.gameMethod.cancelTimer();

                //set a new TimerTask
                switch (waitingAction) {
                    case 100:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 100, "Warning", "It's your turn now! All players waiting for your action", false,
                                        popupWindow, alertDialog));
                        break;
                    case 109:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 109, "Warning", "Another user is waiting for you payment!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 118:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 118, "Warning", "Waiting you action for multi rent!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 121:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 121, "Warning", "Waiting you action to put house/hotel card!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 122:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 122, "Warning", "Waiting you action to put multi wildcard!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 123:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 123, "Warning", "Waiting you action for debt collection!", false,
                                        popupWindow, alertDialog));
                        break;

                    case 131:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 131, "Warning", "Waiting you action for sly deal!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 148:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 148, "Warning", "Waiting you action for forced deal!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 159:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 159, "Warning", "Waiting you action for deal breaker!", false,
                                        popupWindow, alertDialog));
                        break;
                }

                // When nothing is pending (-1), no task is set, so startTimer schedules nothing.
                if (waitingAction != -1) {
                    startTimer();
                }
            } else {
                // When it is not this player's turn, 132 takes precedence over 105.
                int waitingAction = -1;
                if (Constant.monopolyTableScreen.getChooseOption().get(132) != null) {
                    waitingAction = 132;
                } else if (Constant.monopolyTableScreen.getChooseOption().get(105) != null) {
                    waitingAction = 105;
                }

                cancelTimer();

                //set a new TimerTask
                switch (waitingAction) {
                    case 105:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 105, "Warning", "Other user waiting your action for payment!", false,
                                        popupWindow, alertDialog));
                        break;
                    case 132:
                        Constant.monopolyTableScreen.setCheckIdleTimerTask(
                                new MyTimerTask(activity, 132, "Warning", "Waiting your action!", false,
                                        popupWindow, alertDialog));
                        break;
                }

                if (waitingAction != -1) {
                    startTimer();
                }
            }
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so both references are cleared and a new
     * task has to be built each time.
     */
    public void cancelTimer(){
        if(Constant.monopolyTableScreen.getCheckIdleTimer() != null) {
            Constant.monopolyTableScreen.getCheckIdleTimer().cancel();
            Constant.monopolyTableScreen.setCheckIdleTimer(null);
        }
        if(Constant.monopolyTableScreen.getCheckIdleTimerTask() != null) {
            Constant.monopolyTableScreen.getCheckIdleTimerTask().cancel();
            Constant.monopolyTableScreen.setCheckIdleTimerTask(null);
        }
    }

    private void startTimer() {
        // A new Timer is created only when a task is waiting. cancelTimer must run first, or the
        // previous Timer is dropped without being cancelled.
        if(Constant.monopolyTableScreen.getCheckIdleTimerTask() != null ) {
            //set a new Timer
            Constant.monopolyTableScreen.setCheckIdleTimer(new Timer());

            //schedule the timer, the TimerTask runs once after 30s
            Constant.monopolyTableScreen.getCheckIdleTimer().schedule(Constant.monopolyTableScreen.getCheckIdleTimerTask(), 30000L);
        }
    }

    public void cancelPendingTimer(){
        if(Constant.monopolyTableScreen.getPendingTimer() != null) {
            Constant.monopolyTableScreen.getPendingTimer().cancel();
            Constant.monopolyTableScreen.setPendingTimer(null);
            // The task is cancelled only when a timer exists. startPendingTimer always sets both
            // together.
            Constant.monopolyTableScreen.getPendingTimerTask().cancel();
            Constant.monopolyTableScreen.setPendingTimerTask(null);
        }
    }

    public void startPendingTimer(){
        // Cancelling first keeps at most one pending sequence task scheduled.
        cancelPendingTimer();

        //set a new TimerTask
        Constant.monopolyTableScreen.setPendingTimerTask(new PendingSequenceTaskTimer());

        //set a new Timer
        Constant.monopolyTableScreen.setPendingTimer(new Timer());

        //schedule the timer, the pending task runs once after 5s
        Constant.monopolyTableScreen.getPendingTimer().schedule(Constant.monopolyTableScreen.getPendingTimerTask(), 5000L);
    }

    public void updatePlayerCardBean(int playerPosition, int playerType, int indexNo, PlayerCardBean pcb){
        pcb.setPlayerType(playerType);
        pcb.setNumber(indexNo);
        // Types 1 and 2 are stored at position 0 and types 3 to 5 at playerPosition. Any other
        // type keeps its current position.
        switch(playerType) {
            case 1:
            case 2:
                pcb.setPlayerPosition(0);
                break;
            case 3:
            case 4:
            case 5:
                pcb.setPlayerPosition(playerPosition);
                break;
        }

        PlayerCardService.updatePlayerCard((PlayerCardBean) pcb.clone());
    }

    @SuppressWarnings("unchecked")
    public void recyclePlayerCardIndexNo(int playerPosition, int playerType, PlayerCardBean pcb) {
        log.info("recyclePlayerCardIndexNo " + playerType);

        // For types 1 to 4 the cards of that type after the recycled one move up by one index, and
        // the list returned by the service is then cleared.
        switch (playerType) {
            case 1:
            case 2:
            case 3:
            case 4:{
                log.info("recyclePlayerCardIndexNo NOT PLAYER_CARD_TYPE_PROPERTY");
                log.info("playerPosition " + playerPosition);
                List<PlayerCardBean> list = PlayerCardService.findPlayerCard(playerPosition, playerType);
                if (list != null) {
                    updateListPlayerCard(list, pcb.getCardKey());

                    list.clear();
                }
                break;
            }
            case 5:{
                log.info("recyclePlayerCardIndexNo PLAYER_CARD_TYPE_PROPERTY");
                log.info("playerPosition " + playerPosition);

                PlayerCardBean set = PlayerCardService.findPlayerCardByKeyAndPlayerPosition(pcb.getCardKey(), playerPosition);
                // If no card with this key is left at playerPosition, the remaining property
                // positions are compacted instead of renumbering a single set.
                if(set == null){
                    // renumber the property positions so they stay contiguous
                    List<PlayerCardBean> list = PlayerCardService.findProperties(playerPosition);
                    if(list != null){
                        int count = -1;
                        int propP = -1;
                        for(PlayerCardBean b : list){
                            log.info("Before update key " + b.getCardKey() + " PropertyPosition " + b.getPropertyPosition());
                            // Cards that share a property position must sit next to each other in
                            // the list. Each change of position raises count by one, so positions
                            // 0,0,2,3,3 become 0,0,1,2,2, and only the cards whose value changes
                            // are written back.
                            if(propP != b.getPropertyPosition()){
                                propP = b.getPropertyPosition();
                                count = count + 1;
                            }

                            if(propP != count) {
                                b.setPropertyPosition(count);

                                log.info("prepare update key " + b.getCardKey() + " PropertyPosition " + b.getPropertyPosition());

                                PlayerCardService.updatePlayerCard(b);
                            }
                        }
                    }
                }
                else{
                    int propPosition = set.getPropertyPosition();
                    List<PlayerCardBean> setList = PlayerCardService.findPropertyByPropertyPosition(playerPosition, propPosition);
                    log.info("propPosition " + propPosition);
                    if (setList != null) {
                        Player player = PlayerService.findPlayer(getLocalAddress());
                        List<PlayerCardBean> listResult = updateListPlayerCard(setList, pcb.getCardKey());

                        // A size of one means the set held only the recycled card. The whole set
                        // is then updated and that card is dropped from the list kept under option
                        // 114.
                        if (setList.size() == 1) {
                            PropertyRules propertyRules = new PropertyRules(activity);
                            propertyRules.updateListPlayerPropSet(playerPosition, propPosition);

                            List<PlayerCardBean> list = null;
                            if (Constant.monopolyTableScreen.getChooseOption().get(114) != null) {
                                list = (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(114);
                            }

                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getCardKey() == pcb.getCardKey()) {
                                        list.remove(i);
                                    }
                                }
                            }

                            // Option 114 is removed and put back only when cards remain, so an
                            // empty list is never left stored under it.
                            if (Constant.monopolyTableScreen.getChooseOption().get(114) != null)
                                Constant.monopolyTableScreen.removeChooseOption(114);

                            if (list != null && list.size() > 0) {
                                Constant.monopolyTableScreen.addChooseOption(114, list);
                            }
                        }
                        else if(setList.size() > 1 && listResult != null &&
                                player != null && player.getIndexPosition() == playerPosition){
                            // the remaining cards of the set are only wildcards, houses or hotels
                            boolean isValid = true;
                            List<PlayerCardBean> tampung = new ArrayList<>();
                            for(PlayerCardBean b : listResult){
                                log.info("key " + b.getCardKey() + " b.getCardType() " + b.getCardType() + " b.getCardTypeKey() " + b.getCardTypeKey());
                                // A single card outside the allowed type pairs clears tampung and
                                // marks the set invalid, and later matches cannot make it valid
                                // again.
                                if(b.getCardKey() != pcb.getCardKey() &&
                                        ((b.getCardType() == 5 &&
                                                b.getCardTypeKey() == 8) ||
                                                (b.getCardType() == 2 &&
                                                        b.getCardTypeKey() == 6) ||
                                                (b.getCardType() == 2 &&
                                                        b.getCardTypeKey() == 9))) {
                                    tampung.add((PlayerCardBean) b.clone());
                                }
                                else{
                                    isValid = false;
                                    tampung.clear();
                                }
                            }

                            if(isValid){
                                log.info("tampung.size " + tampung.size());
                                for(PlayerCardBean b : tampung) {
                                    // Each kept card gets its selected key reset to 0 and is
                                    // saved. It is then appended to the list under option 114, and
                                    // that list is created if absent.
                                    b.setCardSelectedKey(0);
                                    log.info("key " + b.getCardKey() + " SelectedKey " + b.getCardSelectedKey() + " PropertyPosition " + b.getPropertyPosition());

                                    PlayerCardService.updatePlayerCard((PlayerCardBean) b.clone());

                                    PlayerCardBean bean = PlayerCardService.findPlayerCardByKey(b.getCardKey());
                                    log.info("after update key " + bean.getCardKey() + " SelectedKey " + bean.getCardSelectedKey() + " PropertyPosition " + bean.getPropertyPosition() + " PlayerType " + bean.getPlayerType());

                                    List<PlayerCardBean> list = null;
                                    if (Constant.monopolyTableScreen.getChooseOption().get(114) != null) {
                                        Object o = Constant.monopolyTableScreen.getChooseOption().get(114);
                                        if (o instanceof List) {
                                            list = (List<PlayerCardBean>) o;
                                        }

                                        Constant.monopolyTableScreen.removeChooseOption(114);
                                    }

                                    if (list == null)
                                        list = new ArrayList<>();

                                    list.add((PlayerCardBean) b.clone());

                                    log.info("list.size " + list.size());

                                    Constant.monopolyTableScreen.addChooseOption(114, list);
                                    if (Constant.monopolyTableScreen.getChooseOption().get(114) != null) {
                                        list = (List<PlayerCardBean>) Constant.monopolyTableScreen.getChooseOption().get(114);
                                        log.info("aa list.size " + list.size());
                                    }
                                }
                            }
                        }

                        setList.clear();
                        set.clear();
                    }
                }
            }
        }
    }

    /**
     * Returns copies of the kept cards and leaves the input list unchanged. Returns null when the
     * list is null.
     */
    private List<PlayerCardBean> updateListPlayerCard(List<PlayerCardBean> list, int cardKey){
        List<PlayerCardBean> listResult = null;

        if(list != null) {
            listResult = new ArrayList<>();
            boolean c = false;
            for (int i = 0; i < list.size(); i++) {
                log.info("list.get(i).getCardKey() " + list.get(i).getCardKey() + " cardKey " + cardKey);

                // Cards with key 0 and the card being recycled are both left out of the result,
                // and either one switches on the shift for the cards after it. Example: keys 4, 9,
                // 7 with cardKey 9 give 4, 7, and 7 is saved with number 1.
                if (list.get(i).getCardKey() != 0 && list.get(i).getCardKey() != cardKey) {
                    PlayerCardBean pcb = (PlayerCardBean) list.get(i).clone();

                    // cards after the removed one move up by one index
                    if (c == true) {
                        pcb.setNumber(i - 1);

                        log.info(" recycle key " + pcb.getCardKey() + " recycle index " + pcb.getNumber());

                        PlayerCardService.updatePlayerCard((PlayerCardBean) pcb.clone());
                    }


                    listResult.add((PlayerCardBean) pcb.clone());
                } else {
                    c = true;
                }
            }
        }

        return listResult;
    }

}

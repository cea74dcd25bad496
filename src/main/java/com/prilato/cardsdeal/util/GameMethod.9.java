package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import at.markushi.ui.CircleButton;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.bean.SequenceCodeBean;
import com.prilato.cardsdeal.util.listener.ToolTipBtnOnClickListener;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.JustSayNoRules;
import com.prilato.cardsdeal.util.rules.PaymentRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.SequenceCodeService;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameMethod {
    private static Logger log = LoggerFactory.getLogger(GameMethod.class);
    private AppCompatActivity activity;
    private Context context;
    private CircleButton invite;
    private CircleButton play;
    private CircleButton discoverable;


    private ActionBar actionBar;
    private AdRequest adRequest;
    private InterstitialAd mInterstitialAd;

    private ListView mInternetPlayerListView;
    private ArrayAdapter<String> mInternetPlayerListArrayAdapter;

    private ShowcaseView showcaseView;

    /**
     * View ids of the Internet screen's buttons. The getter returns this same array, not a copy.
     */
    private int[] INTERNET_CLICKABLES = {
            R.id.button_accept_popup_invitation, R.id.button_invite_players,
            R.id.button_see_invitations, R.id.button_sign_in,
            R.id.button_sign_out, R.id.button_iback, R.id.button_iback2
    };

    /**
     * Applies one incoming sync message and returns whether it was handled. The content must be a
     * JSON array whose element 0 is the header: its keys choose the handlers, and the whole array
     * is passed on to them. An empty array or malformed JSON makes getJSONObject or the parse
     * throw JSONException, so the method returns false. It locks on the application context, so
     * only one message is applied at a time by any code holding that lock.
     */
    private boolean handleMessageBroadcast(String seqCode, String content, String mSenderName) {

        synchronized (activity.getApplicationContext()) {
            boolean isValid = false;

            GsonBuilder gbuilder = new GsonBuilder().setLenient();
            gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
            Gson gson = gbuilder.create();

            try {
                final JSONArray jsonArray = new JSONArray(content);
                JSONObject jObj = jsonArray.getJSONObject(0);

                // "play" wins over every other key and "chat" wins over the rest. Only the final
                // else block lets several keys in one header each run.
                if (jObj.has("play")) {
                    log.debug("jObj.has(Constant.PLAY)");
                    // Names are synced for every "play" message, before the host check below.
                    Constant.gameMethod.processSyncNames(jsonArray);
                    String message = jObj.getString("play");
                    // The "play" value is itself JSON text for an int array, read leniently into
                    // the card deck.
                    JsonReader reader = new JsonReader(new StringReader(message));
                    reader.setLenient(true);
                    // Only a joining player (a Bluetooth client or a non-host Internet player)
                    // takes the dealt deck and starts the game. On the host a "play" message
                    // returns false, but the names are still synced above.
                    if (((Constant.isBluetooth && Constant.bluetoothChatService != null && !Constant.bluetoothChatService.isHost()) || (Constant.isInternet && !Constant.isInternetHost))) {
                        Constant.monopolyTableScreen.setCardDeck(gson.fromJson(reader, int[].class));
                        log.debug("**** GameMethod.cardDeck **** " + Constant.monopolyTableScreen.getCardDeck().length);
                        log.debug("start Game.");

                        // The screen is switched before startGameView runs on it.
                        Constant.gameMethod.switchToScreen(R.id.screen_game);
                        Constant.monopolyTableScreen.startGameView();
                        isValid = true;
                    }
                } else if (jObj.has("chat")) {

                    log.debug("jObj.has(Constant.CHAT)");
                    String message = jObj.getString("chat");
                    Constant.mConversationArrayAdapter.add(mSenderName + ":  " + message);
                    // The chat history is capped at 10 lines. The 11th message pushes the count to
                    // 11, so the oldest line (index 0) is removed and the count returns to 10.
                    if (Constant.mConversationArrayAdapter.getCount() > 10) {
                        String m = Constant.mConversationArrayAdapter.getItem(0);
                        Constant.mConversationArrayAdapter.remove(m);
                    }
                    isValid = true;

                } else {

                    if (jObj.has("sync_finish")) {
                        log.debug("jObj.has(Constant.SYNC_FINISH)");
                        Constant.gameMethod.exit();
                        isValid = true;
                    }

                    if (jObj.has(String.valueOf(115))) {
                        log.debug("jObj.has(String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME))");
                        Constant.gameMethod.processChangeName(jsonArray);
                        isValid = true;
                    }

                    // Everything below builds rule handlers from the activity, so these codes are
                    // ignored while it is null. The two checks above run regardless.
                    if (activity != null) {

                        // Keys are the decimal strings of message codes. If a header holds more
                        // than one, every matching block runs in this order and isValid keeps the
                        // last result.
                        if (jObj.has(String.valueOf(116))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_WAIT_DEAL_OUT))");
                            isValid = Constant.gameMethod.processWaitDealOut(jsonArray);
                        }

                        if (jObj.has(String.valueOf(103))) {

                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DECK2_CARD))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processHandDeck2(jsonArray);

                        }

                        //ADD TO BANK (MONEYCARD)
                        if (jObj.has(String.valueOf(104))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_MONEY_CARD))");
                            BankRules bankRules = new BankRules(activity);
                            isValid = bankRules.processBank(jsonArray);
                        }

                        if (jObj.has(String.valueOf(102))) {
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processProperty(jsonArray);
                        }

                        if (jObj.has(String.valueOf(113))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_PROP_CARD_LOOP))");
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processPropertyLoop(jsonArray);
                        }

                        if (jObj.has(String.valueOf(101))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_MULTI_CARD))");
                            // This handler takes its activity from the shared Constant.gameMethod
                            // instance rather than this one's field.
                            PropertyRules propertyRules = new PropertyRules(Constant.gameMethod.getActivity());
                            isValid = propertyRules.processPropertyMultiColor(jsonArray);
                        }

                        if (jObj.has(String.valueOf(107))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_PAYMENT))");
                            // The raw message is stored under its sequence code before anything is
                            // processed. The last sync2 argument is the inverse of
                            // Constant.mPlaying.
                            SequenceCodeBean insertBean = new SequenceCodeBean();
                            insertBean.setSeqCode(seqCode);
                            insertBean.setMessage(content);
                            SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());
                            if (Constant.mPlaying){
                                Constant.gameMethod.sync2(null, true, seqCode, false);
                            }else{
                                Constant.gameMethod.sync2(null, true, seqCode, true);
                            }
                            PaymentRules paymentRules = new PaymentRules(activity);
                            paymentRules.processPayment(jsonArray);
                            // This branch always reports false, whatever processPayment does.
                            isValid = false;
                        }

                        if (jObj.has(String.valueOf(106))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DEAL_DECK1_TO_HAND))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processDeck1ToHand(jsonArray);
                        }

                        if (jObj.has(String.valueOf(100))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SWITCH_PLAYER))");
                            isValid = Constant.gameMethod.processSwitchTurn(jsonArray);
                        }

                        if (jObj.has(String.valueOf(108))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SLY_DEAL))");
                            SlyDealRules slyDealRules = new SlyDealRules(activity);
                            isValid = slyDealRules.processSlyDeal(jsonArray);
                        }

                        if (jObj.has(String.valueOf(109))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_SAY_NO_RESPONSE))");
                            String updateAddress = null;
                            String sayNoValue = null;
                            // Element 0 is the header, so the scan starts at 1. A later element
                            // overrides an earlier one for the same key, and a missing key is
                            // passed on as null.
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                if (jobj.has("sync_who")) {
                                    updateAddress = jobj.getString("sync_who");
                                }
                                if (jobj.has("sync_no_val")) {
                                    sayNoValue = jobj.getString("sync_no_val");
                                }
                            }
                            JustSayNoRules justSayNoRules = new JustSayNoRules(activity);
                            justSayNoRules.processSayNoResponse(null, sayNoValue, updateAddress, null, null);
                            isValid = true;
                        }

                        if (jObj.has(String.valueOf(110))) {

                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_FORCED_DEAL))");
                            ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                            isValid = forcedDealRules.processForcedDeal(jsonArray);
                        }

                        if (jObj.has(String.valueOf(111))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_DEAL_BREAKER))");
                            // Like the multi-card branch, this one uses the activity from
                            // Constant.gameMethod.
                            DealBreakerRules dealBreakerRules = new DealBreakerRules(Constant.gameMethod.getActivity());
                            isValid = dealBreakerRules.processDealBreaker(jsonArray);

                        }

                        if (jObj.has(String.valueOf(112))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_FULL_PROP))");
                            PropertyRules propertyRules = new PropertyRules(activity);
                            isValid = propertyRules.processAddFullProperty(jsonArray);

                        }

                        if (jObj.has(String.valueOf(114))) {
                            log.debug("jObj.has(String.valueOf(Constant.ASYNC_RESET_DECK2))");
                            DeckRules deckRules = new DeckRules(activity);
                            isValid = deckRules.processResetDeck2(jsonArray);
                        }
                    }

                }
            } catch (JSONException ex) {
                isValid = false;
                ex.printStackTrace();
                log.error(ex.getMessage());
            }

            log.debug("isValid: " + isValid);
            return isValid;
        }

    }

    /**
     * Builds, or shows, the dialog for ids 1 to 7 and returns null for any other id. Titles and
     * messages come from the table screen. Ids 3, 4, 6 and 7 share the single alert dialog slot,
     * so a newer one replaces the stored reference. Id 2 is kept in its own response slot.
     */
    public Dialog onCreateDialog(final AppCompatActivity context, int id, final Class<?> className) {

        Dialog dialog = null;
        CustomAlertDialog alert = new CustomAlertDialog();
        switch (id) {
            case 1:
                dialog = DialogDisplayer.dialogLoading(context);
                break;
            case 2:
                Constant.monopolyTableScreen.setAlertResponseDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 2, null));
                dialog = Constant.monopolyTableScreen.getAlertResponseDialog();
                break;
            case 3:
                // Only id 3 passes the class on to the dialog.
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 3, className));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case 4:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 4, null));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case 5:
                // Ids 5 and 6 are shown here. The others are returned for the caller, or
                // showDialog, to display.
                Constant.monopolyTableScreen.getChatDialog().show();
                dialog = Constant.monopolyTableScreen.getChatDialog();
                break;
            case 6:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 6, null));
                Constant.monopolyTableScreen.getAlertDialog().show();
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
            case 7:
                Constant.monopolyTableScreen.setAlertDialog(alert.showDialog(context, Constant.monopolyTableScreen.getDialogTitle(), Constant.monopolyTableScreen.getDialogMessage(), 7, null));
                dialog = Constant.monopolyTableScreen.getAlertDialog();
                break;
        }
        return dialog;
    }

    /**
     * Writes through the context field, so that field must be set before this is called.
     */
    public void setPrefInProgress(boolean b) {
        SaveSharedPreference.setPrefInProgress(context, b);
    }

    /**
     * Sets the colour of tool tip sign 1 to 5 and records its message. For any other position the
     * message is still stored, but no icon changes.
     */
    public void setBtnSign(int position, boolean isGreen, String msg) {
        // A red sign with no message reuses the message already stored for that position, but only
        // while chooseOption has an entry for 138. Any " and double the rent to " suffix is cut
        // off, so "Pay 3M and double the rent to 6M" becomes "Pay 3M". If nothing was stored, null
        // is recorded.
        if (!isGreen && msg == null) {
            if (Constant.monopolyTableScreen.getChooseOption().get(138) != null) {
                log.info("<<<===Previous===>>>: " + Constant.monopolyTableScreen.getToolTipMessage().get(position));
                if (Constant.monopolyTableScreen.getToolTipMessage().get(position) != null && Constant.monopolyTableScreen.getToolTipMessage().get(position).contains(" and double the rent to ")) {
                    msg = Constant.monopolyTableScreen.getToolTipMessage().get(position).split(" and double the rent to ")[0];
                    log.info("<<<===Previous msg===>>>: " + msg);
                } else if (Constant.monopolyTableScreen.getToolTipMessage().get(position) != null) {
                    msg = Constant.monopolyTableScreen.getToolTipMessage().get(position);
                }
            }
        }

        Constant.monopolyTableScreen.addToolTipMessage(position, msg);
        switch (position) {
            case 1:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign1().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign1().setImageResource(R.drawable.red_ball);
                }
                break;
            case 2:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign2().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign2().setImageResource(R.drawable.red_ball);
                }
                break;
            case 3:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign3().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign3().setImageResource(R.drawable.red_ball);
                }
                break;
            case 4:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign4().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign4().setImageResource(R.drawable.red_ball);
                }
                break;
            case 5:
                if (isGreen) {
                    Constant.monopolyTableScreen.getBtnSign5().setImageResource(R.drawable.green_ball);
                } else {
                    Constant.monopolyTableScreen.getBtnSign5().setImageResource(R.drawable.red_ball);
                }
                break;

        }
    }

    /**
     * Resets the sign to green with a null message (green never reuses the old text), then sets
     * visibility. A fresh click listener is attached on every call.
     */
    private void setBtnSignVisible(int position, boolean isVisible) {

        setBtnSign(position, true, null);

        switch (position) {
            case 1:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign1().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign1().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign1().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 2:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign2().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign2().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign2().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 3:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign3().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign3().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign3().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 4:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign4().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign4().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign4().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
            case 5:
                if (isVisible) {
                    Constant.monopolyTableScreen.getBtnSign5().setVisibility(View.VISIBLE);
                } else {
                    Constant.monopolyTableScreen.getBtnSign5().setVisibility(View.GONE);
                }
                Constant.monopolyTableScreen.getBtnSign5().setOnClickListener(new ToolTipBtnOnClickListener(activity));
                break;
        }
    }

    /**
     * Does nothing unless the window is showing, so a hidden window keeps its reference. Bitmaps
     * in the popup view are recycled only after dismiss and before the view reference is dropped.
     */
    public void dismissPopupWindow() {
        if (Constant.monopolyTableScreen.getPopupWindow() != null && Constant.monopolyTableScreen.getPopupWindow().isShowing()) {
            log.info("MonopolyTableScreen.popupWindowPayment != null isShowing" + (Constant.monopolyTableScreen.getPopupWindow().isShowing()));
            Constant.monopolyTableScreen.getPopupWindow().dismiss();
            Constant.monopolyTableScreen.setPopupWindow(null);
            Constant.recycleBitmap(Constant.monopolyTableScreen.getPopupView());
            Constant.monopolyTableScreen.setPopupView(null);
        }
    }

    /**
     * After the chat dialog closes, the soft keyboard is hidden using the window token of whatever
     * view still has focus. If nothing is focused, the keyboard is left alone.
     */
    public void dismisChatDialog() {
        if (Constant.monopolyTableScreen.getChatDialog() != null && Constant.monopolyTableScreen.getChatDialog().isShowing()) {
            Constant.monopolyTableScreen.getChatDialog().dismiss();
            Constant.monopolyTableScreen.setChatDialog(null);
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Cancelable is switched back on before dismissing. The reference is cleared only when the
     * dialog was showing. The pop-up, response and win variants below follow the same rule.
     */
    public void dismissAlertDialog() {
        if (Constant.monopolyTableScreen.getAlertDialog() != null && Constant.monopolyTableScreen.getAlertDialog().isShowing()) {
            Constant.monopolyTableScreen.getAlertDialog().setCancelable(true);
            Constant.monopolyTableScreen.getAlertDialog().dismiss();
            Constant.monopolyTableScreen.setAlertDialog(null);
        }
    }

    public void dismissPopUpDialog() {
        if (Constant.monopolyTableScreen.getPopupDialog() != null && Constant.monopolyTableScreen.getPopupDialog().isShowing()) {
            Constant.monopolyTableScreen.getPopupDialog().setCancelable(true);
            Constant.monopolyTableScreen.getPopupDialog().dismiss();
            Constant.monopolyTableScreen.setPopupDialog(null);
        }
    }

    public void dismissAlertResponseDialog() {
        if (Constant.monopolyTableScreen.getAlertResponseDialog() != null && Constant.monopolyTableScreen.getAlertResponseDialog().isShowing()) {
            Constant.monopolyTableScreen.getAlertResponseDialog().setCancelable(true);
            Constant.monopolyTableScreen.getAlertResponseDialog().dismiss();
            Constant.monopolyTableScreen.setAlertResponseDialog(null);
        }
    }

    public void dismissAlertWinDialog() {
        if (Constant.alertWin != null && Constant.alertWin.isShowing()) {
            Constant.alertWin.setCancelable(true);
            Constant.alertWin.dismiss();
            Constant.alertWin = null;

        }
    }

    /**
     * Unlike the other dismiss methods, this one always clears the reference, even when the dialog
     * was not showing.
     */
    void dismissChangeNameDialog() {
        log.info("dismissChangeNameDialog");
        if (Constant.changeNameDialog != null && Constant.changeNameDialog.isShowing()) {
            log.info("Constant.changeNameDialog.isShowing() " + Constant.changeNameDialog.isShowing());
            Constant.changeNameDialog.setCancelable(true);
            Constant.changeNameDialog.dismiss();
        }
        Constant.changeNameDialog = null;
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void setmInterstitialAd(InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public CircleButton getInvite() {
        return invite;
    }

    public void setInvite(CircleButton invite) {
        this.invite = invite;
    }

    public CircleButton getPlay() {
        return play;
    }

    public void setPlay(CircleButton play) {
        this.play = play;
    }

    public CircleButton getDiscoverable() {
        return discoverable;
    }

    public void setDiscoverable(CircleButton discoverable) {
        this.discoverable = discoverable;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public ListView getmInternetPlayerListView() {
        return mInternetPlayerListView;
    }

    public void setmInternetPlayerListView(ListView mInternetPlayerListView) {
        this.mInternetPlayerListView = mInternetPlayerListView;
    }

    public ArrayAdapter<String> getmInternetPlayerListArrayAdapter() {
        return mInternetPlayerListArrayAdapter;
    }

    public void setmInternetPlayerListArrayAdapter(ArrayAdapter<String> mInternetPlayerListArrayAdapter) {
        this.mInternetPlayerListArrayAdapter = mInternetPlayerListArrayAdapter;
    }

    /**
     * Assumes the adapter has already been set; there is no null check.
     */
    private void addmInternetPlayerListArrayAdapter(String s) {
        this.mInternetPlayerListArrayAdapter.add(s);
    }

    private void clearmInternetPlayerListArrayAdapter() {
        this.mInternetPlayerListArrayAdapter.clear();
    }

    public ShowcaseView getShowcaseView() {
        return showcaseView;
    }

    public void setShowcaseView(ShowcaseView showcaseView) {
        this.showcaseView = showcaseView;
    }

    public int[] getINTERNET_CLICKABLES() {
        return INTERNET_CLICKABLES;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

}

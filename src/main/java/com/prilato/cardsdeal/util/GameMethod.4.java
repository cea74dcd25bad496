package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.adapter.PopupMoneyAdapter;
import com.prilato.cardsdeal.util.adapter.PopupPaymentConfirmation;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.DeckRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.PaymentRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and shows the game's popup dialogs. Each dialog id maps to one prompt, and the dialog
 * created is kept on Constant.monopolyTableScreen so other code can dismiss or replace it.
 */
public class GameMethod {

    private static Logger log = LoggerFactory.getLogger(GameMethod.class);

    private AppCompatActivity activity;
    private Context context;

    // Builds the popup dialog for the given dialog id and stores it on the table screen.
    public Dialog onCreateDialog (int id, List<Integer> list, PlayerCardBean pCard, List<Integer> propPositionList, boolean isMessy) {
        log.info("onCreateDialog "+id);

        // One PropertyRules is built per call and shared by every property-list case below.
        final PropertyRules propertyRules = new PropertyRules(activity);
        switch (id) {
            case 0:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Property to Charge Rent", false, list, pCard, 10, isMessy));
                break;
            case 1:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Rent", false, list, pCard, propPositionList, 1));
                break;
            case 2:
                log.info("POP_DIALOG_MESSY ");

                String mg = null;
                int action = 12;
                // Only type 2 with key 6 or 9, and type 5 with key 8, get a name. A null or other
                // card falls back to "This card", e.g. "This card is not part of any property set.
                // Please select your property set to put this card!".
                if (pCard != null) {
                    if (pCard.getCardType() == 2 && pCard.getCardTypeKey() == 6) {
                        mg = "House";
                    } else if (pCard.getCardType() == 2 && pCard.getCardTypeKey() == 9) {
                        mg = "Hotel";
                    }else if (pCard.getCardType() == 5 && pCard.getCardTypeKey() == 8) {
                        mg = "Property Wildcard";
                        // A Property Wildcard uses action 11, the same action as case 4. Other
                        // cards keep action 12, as in case 3.
                        action = 11;
                    }
                }

                StringBuilder sb = new StringBuilder();
                if (mg != null) {
                    sb.append(mg);
                }else sb.append("This card");
                sb.append(" is not part of any property set. Please select your property set to put this card!");
                String titleM = sb.toString();
                sb.delete(0, sb.length());

                log.info("titleM "+titleM);

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleM, false, list, pCard, action, isMessy));
                break;
            case 3:
                String m = null;
                if (pCard != null) {
                    if (pCard.getCardType() == 2 && pCard.getCardTypeKey() == 6) {
                        m = "House";
                    } else if (pCard.getCardType() == 2 && pCard.getCardTypeKey() == 9) {
                        m = "Hotel";
                    }
                }

                StringBuilder sbc = new StringBuilder();
                sbc.append("Choose Property");
                // The title becomes "Choose Property For House" or "Choose Property For Hotel",
                // and plain "Choose Property" for any other or null card.
                if (m != null) {
                    sbc.append(" For ").append(m);
                }
                String titleC = sbc.toString();
                sbc.delete(0, sbc.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleC, false, list, pCard, 12, isMessy));
                break;
            case 4:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Choose Property For Property Wildcard");
                String titleProp = sb2.toString();
                sb2.delete(0, sb2.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleProp, false, list, pCard, 11, isMessy));
                break;
            case 5:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player To Pay Debt", false, list, pCard, propPositionList, 2));
                break;
            case 6:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Sly Deal", false, list, pCard, propPositionList, 3));
                break;
            case 7:
                // Choose option 126 must hold the selected view position before this cast. The
                // name falls back to "?" when no active player sits there. Case 8 reads the same
                // key, cases 13 and 14 read 145, and case 16 reads 152; these are the keys that
                // confirmation cases 3, 4 and 5 read again.
                int playerPosi = (int) Constant.monopolyTableScreen.getChooseOption().get(126);
                String pName = "?";
                Player p = PlayerService.findActivePlayerByPointView(playerPosi);
                if (p != null) {
                    pName = p.get_name();
                }

                StringBuilder sb3 = new StringBuilder();
                sb3.append("Choose ").append(pName).append("'s Property");
                String titleA = sb3.toString();
                sb3.delete(0, sb3.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleA, false, list, pCard, 13, isMessy));
                break;
            case 8:
                int playerPosi2 = (int) Constant.monopolyTableScreen.getChooseOption().get(126);
                String pName2 = "?";
                Player p2 = PlayerService.findActivePlayerByPointView(playerPosi2);
                if (p2 != null) {
                    pName2 = p2.get_name();
                }

                StringBuilder sb4 = new StringBuilder();
                sb4.append("Choose ").append(pName2).append("'s Property Card");
                String titleA2 = sb4.toString();
                sb4.delete(0, sb4.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleA2, false, list, pCard, 14, isMessy));
                break;
            case 10:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Your Property to Swap", false, list, pCard, 16, isMessy));
                break;
            case 11:
                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList("Choose Your Property Card to Swap", false, list, pCard, 17, isMessy));
                break;
            case 12:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player to Swap", false, list, pCard, propPositionList, 4));
                break;
            case 13:
                int playerPosi3 = (int) Constant.monopolyTableScreen.getChooseOption().get(145);
                String pName3 = "?";
                Player p3 = PlayerService.findActivePlayerByPointView(playerPosi3);
                if (p3 != null) {
                    pName3 = p3.get_name();
                }

                StringBuilder sb5 = new StringBuilder();
                sb5.append("Choose ").append(pName3).append("'s Property to Swap with");
                String titleSP = sb5.toString();
                sb5.delete(0, sb5.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSP, false, list, pCard, 18, isMessy));
                break;
            case 14:
                int playerPosi4 = (int) Constant.monopolyTableScreen.getChooseOption().get(145);
                String pName4 = "?";
                Player p4 = PlayerService.findActivePlayerByPointView(playerPosi4);
                if (p4 != null) {
                    pName4 = p4.get_name();
                }

                StringBuilder sb6 = new StringBuilder();
                sb6.append("Choose ").append(pName4).append("'s Property card to Swap with");
                String titleSC = sb6.toString();
                sb6.delete(0, sb6.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSC, false, list, pCard, 19, isMessy));
                break;
            case 15:
                Constant.monopolyTableScreen.setPopupDialog(setPopupDialogPlayerList("Choose Player For Deal Breaker", false, list, pCard, propPositionList, 5));
                break;
            case 16:
                int playerPosi5 = (int) Constant.monopolyTableScreen.getChooseOption().get(152);
                String pName5 = "?";
                Player p5 = PlayerService.findActivePlayerByPointView(playerPosi5);
                if (p5 != null) {
                    pName5 = p5.get_name();
                }

                StringBuilder sb7 = new StringBuilder();
                sb7.append("Choose ").append(pName5).append("'s Full Property Set");
                String titleSS = sb7.toString();
                sb7.delete(0, sb7.length());

                Constant.monopolyTableScreen.setPopupDialog(propertyRules.setPopupDialogPropList(titleSS, false, list, pCard, 20, isMessy));
                break;
            case 17:
                log.info("POP_DIALOG_BANK_MONEY");
                LayoutInflater inflaterBankMoney = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout0 = inflaterBankMoney.inflate(R.layout.popup_dialog_money,(ViewGroup) activity.findViewById(R.id.layout_root));
                // set title
                TextView textMoneyTitle = (TextView) layout0.findViewById(R.id.text1);
                GridView gridview = (GridView) layout0.findViewById(R.id.gridview);
                // The title shows the money total for player index 1, e.g. a total of 7 reads
                // "Your Money: 7M".
                int total_money_value = PlayerCardService.findTotalMoneyValue(1);

                StringBuilder sb8 = new StringBuilder();
                sb8.append("Your Money: ").append(total_money_value).append("M");
                String titleBankStr = sb8.toString();
                sb8.delete(0, sb8.length());

                log.info("titleM "+titleBankStr);
                textMoneyTitle.setText(titleBankStr);

                TextView text2 = (TextView) layout0.findViewById(R.id.text2);
                String payToPlayer = null;
                if (Constant.monopolyTableScreen.getChooseOption().get(105) != null)
                    payToPlayer = (String) Constant.monopolyTableScreen.getChooseOption().get(105);
                final BankRules bankRules = new BankRules(activity);
                final PaymentRules paymentRules = new PaymentRules(activity);
                // paymentViaBankDialog writes into text2 and returns the total to pay, which the
                // OK handler later passes on.
                int TOTAL_PAY = paymentRules.paymentViaBankDialog(text2);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                builder2.setView(layout0);
                final Dialog dialog = builder2.create();

                // The dialog is stored on the table screen before it is shown, so
                // dismissPopUpDialog can reach it. The OK handler also dismisses the local
                // reference directly.
                Constant.monopolyTableScreen.setPopupDialog(dialog);

                gridview.setAdapter(new PopupMoneyAdapter(activity, list, text2));

                // The dialog is not cancelable, so the OK button is the only way to close it.
                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                // The amount and payee are captured once, when the dialog is built. Later changes
                // to choose option 105 do not reach the OK handler.
                final int totPay = TOTAL_PAY;
                // This stays null when choose option 105 is unset, and null is what processPayment
                // then receives.
                final String paySO = payToPlayer;
                Button okButton = (Button) layout0.findViewById(R.id.positiveButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialog.dismiss();

                        // The action is checked again at tap time. Payment only runs while
                        // checkAction(105) still returns 105, so a dialog left open after the
                        // phase has moved on never pays.
                        int action = Constant.gameMethod.checkAction(105);
                        if (action == 105) {
                            bankRules.removeMoneyLayoutForPayment();
                            paymentRules.processPayment(paySO, totPay);
                        }
                    }
                });
                break;
            case 18:
                log.info("POP_DIALOG_PAYMENT_CONFIRMATION");
                LayoutInflater inflaterConfirmation = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutConfirmation = inflaterConfirmation.inflate(R.layout.popup_dialog_money, (ViewGroup) activity.findViewById(R.id.layout_root));
                // set title
                TextView textMoneyTitleConfirmation = (TextView) layoutConfirmation.findViewById(R.id.text1);
                GridView gridviewConfirmation = (GridView) layoutConfirmation.findViewById(R.id.gridview);
                int totalMoney = PlayerCardService.findTotalMoneyValue(1);

                StringBuilder sbConfirmation = new StringBuilder();
                sbConfirmation.append("Your Money: ").append(totalMoney).append("M");
                String titleStrConfirmation = sbConfirmation.toString();
                sbConfirmation.delete(0, sbConfirmation.length());

                log.info("titleM "+titleStrConfirmation);
                textMoneyTitleConfirmation.setText(titleStrConfirmation);

                TextView textConfimation2 = (TextView) layoutConfirmation.findViewById(R.id.text2);
                String payToPlayerAddressConfirmation = null;
                if (Constant.monopolyTableScreen.getChooseOption().get(105) != null)
                    payToPlayerAddressConfirmation = (String) Constant.monopolyTableScreen.getChooseOption().get(105);

                final BankRules bankConfRules = new BankRules(activity);
                final PropertyRules propertyConfRules = new PropertyRules(activity);
                final PaymentRules paymentConfRules = new PaymentRules(activity);
                int TOTAL_PAY_CONFIRMATION = paymentConfRules.paymentConfirmationDialog(textConfimation2);

                AlertDialog.Builder builder2Confirmation = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                builder2Confirmation.setView(layoutConfirmation);
                final Dialog dialogConfirmation = builder2Confirmation.create();

                Constant.monopolyTableScreen.setPopupDialog(dialogConfirmation);

                gridviewConfirmation.setAdapter(new PopupPaymentConfirmation(activity, list));

                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                final int totPayConfirmation = TOTAL_PAY_CONFIRMATION;
                final String payToPlayerConfirmation = payToPlayerAddressConfirmation;
                Button okButtonConfirmation = (Button) layoutConfirmation.findViewById(R.id.positiveButton);
                okButtonConfirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Constant.gameMethod.dismissPopUpDialog();
                        dialogConfirmation.dismiss();

                        // The confirmed selection goes to updatePayment before the holding lists
                        // are cleared.
                        paymentConfRules.updatePayment(payToPlayerConfirmation);

                        Constant.monopolyTableScreen.clearTampungPaymentPropOriList();
                        Constant.monopolyTableScreen.clearTampungPaymentMoneyList();
                    }
                });
                // cancel payment, restore selection
                Button cancelButtonConfirmation = (Button) layoutConfirmation.findViewById(R.id.negativeButton);
                // This layout is shared with dialog 17, which never touches the negative button.
                // Here it is made visible so the payment can be cancelled.
                cancelButtonConfirmation.setVisibility(View.VISIBLE);
                cancelButtonConfirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialogConfirmation.dismiss();

                        // Cancel drops the pending selection, then puts the property and money
                        // views back before asking for payment again.
                        Constant.monopolyTableScreen.clearPaymentList();
                        Constant.monopolyTableScreen.clearTampungPaymentMoneyList();
                        log.info("Constant.monopolyTableScreen.getPaymentList().size(): "+Constant.monopolyTableScreen.getPaymentList().size());

                        propertyConfRules.restorePropertyLayoutForPayment();
                        bankConfRules.removeMoneyLayoutForPayment();

                        // The payee is looked up again, and no new prompt appears if they are not
                        // found. The message reads, e.g., "<name> ask you to pay total 5 for
                        // <event>. Tap money or property to pay". Choose option 110 must hold an
                        // Integer for the cast.
                        Player p = PlayerService.findPlayer(payToPlayerConfirmation);
                        if (p != null) {
                            Constant.monopolyTableScreen.setDialogTitle("Warning");
                            StringBuilder sbe = new StringBuilder();
                            sbe.append(p.get_name()).append(" ask you to pay total ").append(totPayConfirmation).append(" for ")
                                    .append(Constant.actionEventName(((Integer) Constant.monopolyTableScreen.getChooseOption().get(110)).intValue())).append(". Tap money or property to pay");
                            Constant.monopolyTableScreen.setDialogMessage(sbe.toString());
                            sbe.delete(0, sbe.length());
                            GameMethod.this.onCreateDialog(activity, 2, null);
                        }
                    }
                });

                break;
            case 19:
                log.info("POP_DIALOG_DEAL_CONFIRMATION");
                LayoutInflater inflaterDealConfirmation = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDealConfirmation = inflaterDealConfirmation.inflate(R.layout.popup_ask_permission, (ViewGroup) activity.findViewById(R.id.layout_root));
                AlertDialog.Builder builderDealConfirmation = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent_NoTitleBar);
                List<PlayerCardBean> beanList1 = null;
                List<PlayerCardBean> beanList2 = null;
                PlayerCardBean pcb;
                Player player;
                int playerPosition;
                int deal = 0;
                StringBuilder sbNotif = new StringBuilder();
                switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                    case 1:
                        beanList1 = new ArrayList<>();

                        // Choose option 111 holds the payee key and 108 the amount. The deal stays
                        // 0 when 108 is absent. A found player is named in the text; otherwise the
                        // text speaks of charging in general.
                        if (Constant.monopolyTableScreen.getChooseOption().get(111) != null) {
                            if (Constant.monopolyTableScreen.getChooseOption().get(108) != null)
                                deal = (int) Constant.monopolyTableScreen.getChooseOption().get(108);
                            player = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(111));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" to pay ").append(deal).append("M for ").append(Constant.actionEventName(11));
                            }else {
                                sbNotif.append("Are you sure to charge ").append(deal).append("M for ").append(Constant.actionEventName(11));
                            }
                        }
                        if (Constant.monopolyTableScreen.getChooseOption().get(132) != null) {
                            pcb = (PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(132);
                            beanList1.add((PlayerCardBean) pcb.clone());
                            // The note shows twice the amount, e.g. a deal of 4 gives "You double
                            // the rent to 8M". It is skipped when the deal is 0.
                            if (pcb.getCardType() == 2 && pcb.getCardTypeKey() == 2 && deal > 0)
                                sbNotif.append(". You double the rent to ").append(deal * 2).append("M");
                        }

                        List<PlayerCardBean> beanList3 = null;
                        if (Constant.monopolyTableScreen.getChooseOption().get(160) != null) {
                            playerPosition = (int)Constant.monopolyTableScreen.getChooseOption().get(160);
                            // This fetches the property set at the position held in choose option
                            // 160, for player index 1.
                            beanList3 = PlayerCardService.findPropertyByPropertyPosition(1, playerPosition);
                        }

                        // Each confirmation case passes clones, so the views built by
                        // customConfirmation do not share the bean objects used here.
                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList3, beanList1, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 2:
                        if (Constant.monopolyTableScreen.getChooseOption().get(111) != null) {
                            if (Constant.monopolyTableScreen.getChooseOption().get(108) != null)
                                deal = (int) Constant.monopolyTableScreen.getChooseOption().get(108);
                            player = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(111));
                            if (player != null) {
                                sbNotif.append("Are you sure choose ").append(player.get_name()).append(" to pay ")
                                        .append(deal).append("M for ").append(Constant.actionEventName(5));
                            }
                        }
                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, null, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 3:
                        if (Constant.monopolyTableScreen.getChooseOption().get(124) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(126));
                            sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(4));
                        }

                        // Choose option 130 must hold a card key for this cast. The list stays
                        // null when no card has that key.
                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(130));
                        if (pcb != null) {
                            beanList1 = new ArrayList<>();
                            beanList1.add((PlayerCardBean) pcb.clone());
                        }

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 4:
                        if (Constant.monopolyTableScreen.getChooseOption().get(139) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(145));
                            sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(7));
                        }

                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(143));
                        if (pcb != null) {
                            beanList1 = new ArrayList<>();
                            // The clone is taken before clear(), so the list keeps the values that
                            // clear() resets on the card that was found.
                            beanList1.add((PlayerCardBean) pcb.clone());
                            pcb.clear();
                        }

                        pcb = PlayerCardService.findPlayerCardByKey((int) Constant.monopolyTableScreen.getChooseOption().get(147));
                        if (pcb != null) {
                            beanList2 = new ArrayList<>();
                            beanList2.add((PlayerCardBean) pcb.clone());
                            pcb.clear();
                        }

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, beanList2, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 5:
                        if (Constant.monopolyTableScreen.getChooseOption().get(150) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(152));
                            sbNotif.append("Are you sure choose ").append(player.get_name()).append(" for ").append(Constant.actionEventName(10));
                        }

                        // Defaults to index 0 when option 152 is absent or no active player sits
                        // at that view position.
                        playerPosition = 0;
                        if (Constant.monopolyTableScreen.getChooseOption().get(152) != null) {
                            player = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(152));
                            if (player != null) {
                                playerPosition = player.getIndexPosition();
                            }
                        }
                        // Choose option 153 must hold the property position for this cast.
                        beanList1 = PlayerCardService.findPropertyByPropertyPosition(playerPosition, (int)Constant.monopolyTableScreen.getChooseOption().get(153));

                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, beanList1, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    case 6:
                        sbNotif.append("Are you sure to put this card to bank?");
                        Constant.gameMethod.customConfirmation(layoutDealConfirmation, null, null, (PlayerCardBean) pCard.clone(), sbNotif.toString());
                        break;
                    default:
                        break;
                }
                // customConfirmation has already received the text through toString, so emptying
                // the builder here leaves the shown message unchanged.
                sbNotif.delete(0, sbNotif.length());

                builderDealConfirmation.setView(layoutDealConfirmation);
                final Dialog dialogDealConf = builderDealConfirmation.create();

                Button yesButton = (Button) layoutDealConfirmation.findViewById(R.id.positiveButton);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        dialogDealConf.dismiss();
                        Constant.gameMethod.dismissPopUpDialog();
                        log.info("yesButton clicked");

                        Player p;
                        // The confirmation code is read again when the button is tapped, not
                        // captured at build time. The branch taken follows whatever code is set at
                        // that moment.
                        switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                            case 1:
                                String who = (String) Constant.monopolyTableScreen.getChooseOption().get(111);

                                // prevent if other player leave game during rent action
                                p = PlayerService.findPlayer(who);
                                // The payee "ALL" passes without a player lookup. Any other payee
                                // must still be found with play state 1; otherwise the rent
                                // selection is offered again.
                                if ((who != null && who.equals("ALL")) || (p != null && p.getPlayActive() == 1)) {
                                    // process rent
                                    DeckRules deckRules = new DeckRules(activity);
                                    deckRules.processHandToDeck2();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    GameMethod.this.recallSelectionForRent((PlayerCardBean) pCard.clone());
                                }
                                break;
                            case 2:
                                // prevent if other player leave game during debt collector action
                                p = PlayerService.findPlayer((String)Constant.monopolyTableScreen.getChooseOption().get(111));
                                if (p != null && p.getPlayActive() == 1) {
                                    // ask one player as debt collector
                                    GameMethod.this.debtCollectorAskOnePlayerToPay();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    GameMethod.this.recallSelectionForDebt();
                                }
                                break;
                            case 3:
                                SlyDealRules slyDealRules = new SlyDealRules(activity);
                                // prevent if other player leave game during sly deal action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(126));
                                if (p != null) {
                                    // The card index in choose option 130 is the one the sly deal
                                    // acts on.
                                    slyDealRules.processSlyDealIndex((int) Constant.monopolyTableScreen.getChooseOption().get(130));
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    slyDealRules.recallSelectionForSlyDeal();
                                }
                                break;
                            case 4:
                                // prevent if other player leave game during forced deal action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(145));
                                if (p != null) {
                                    // The forced deal runs only while a player is still active at
                                    // the view position in option 145.
                                    new ForcedDealRules(activity).processForcedDealPropIndex(2);
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                                    forcedDealRules.recallSelectionForForceDeal();
                                }
                                break;
                            case 5:
                                DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                                // prevent if other player leave game during deal breaker action
                                p = PlayerService.findActivePlayerByPointView((int) Constant.monopolyTableScreen.getChooseOption().get(152));
                                if (p != null) {
                                    // process deal breaker
                                    dealBreakerRules.processDealBreaker();
                                }else {
                                    GameMethod.this.customToast(null, null, null,"Your selected player has leave the game. Please choose again!", true);
                                    dealBreakerRules.recallSelectionForDealBreaker();
                                }
                                break;
                            case 6:
                                Constant.monopolyTableScreen.setConfirmationCode(0);
                                // In-progress is set before the background task starts. The no
                                // handler sets it back to false, so the flag stays true only when
                                // the card is committed.
                                SaveSharedPreference.setPrefInProgress(context, true);
                                int mainPhase = 103;
                                // Phase 103 is stored with its current turn action and -1. Then
                                // action 104 and a JSON copy of the card go to the background
                                // runner.
                                GameMethod.this.setTurnAction(103, GameMethod.this.getTurnAction(mainPhase), -1);
                                int nextAction = 104;
                                AsyncTaskRunner runner = new AsyncTaskRunner(activity);
                                runner.execute(String.valueOf(nextAction), Constant.monopolyTableScreen.getGson().toJson((PlayerCardBean) pCard.clone()));
                                // The turn is kept with this player after the card is sent.
                                Constant.monopolyTableScreen.setSwitchPlayer(false);
                                break;
                            default:
                                break;
                        }
                        // Every yes branch ends here with the code reset to 0, including the
                        // recall paths, so a later dialog 19 starts without a stale confirmation.
                        Constant.monopolyTableScreen.setConfirmationCode(0);
                    }
                });
                // selection again
                Button noButton = (Button) layoutDealConfirmation.findViewById(R.id.negativeButton);
                // The negative button is hidden by default in this layout and is shown here so the
                // player can go back and choose again.
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        Constant.gameMethod.dismissPopUpDialog();
                        dialogDealConf.dismiss();

                        // Unlike the yes handler, only case 6 resets the confirmation code. The
                        // recall paths leave it set while the player chooses again.
                        switch (Constant.monopolyTableScreen.getConfirmationCode()) {
                            case 1:
                                GameMethod.this.recallSelectionForRent((PlayerCardBean) pCard.clone());
                                break;
                            case 2:
                                GameMethod.this.recallSelectionForDebt();
                                break;
                            case 3:
                                SlyDealRules slyDealRules = new SlyDealRules(activity);
                                slyDealRules.recallSelectionForSlyDeal();
                                break;
                            case 4:
                                ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
                                forcedDealRules.recallSelectionForForceDeal();
                                break;
                            case 5:
                                DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
                                dealBreakerRules.recallSelectionForDealBreaker();
                                break;
                            case 6:
                                Constant.monopolyTableScreen.setConfirmationCode(0);
                                // Declining the bank move clears the in-progress flag that the yes
                                // handler would have set.
                                SaveSharedPreference.setPrefInProgress(context, false);
                                break;
                            default:
                                break;
                        }
                    }
                });

                Constant.monopolyTableScreen.setPopupDialog(dialogDealConf);
                Constant.monopolyTableScreen.getPopupDialog().setCancelable(false);
                Constant.monopolyTableScreen.getPopupDialog().show();
                break;
            default:
                Constant.monopolyTableScreen.setPopupDialog(null);
                break;
        }

        // Returns whatever popup the table screen holds after the switch. Ids with no case, such
        // as 9, fall to the default branch, which stores null and so return null.
        return Constant.monopolyTableScreen.getPopupDialog();
    }

}

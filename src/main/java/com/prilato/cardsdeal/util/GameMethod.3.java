package com.prilato.cardsdeal.util;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.bean.RentLinkBean;
import com.prilato.cardsdeal.util.rules.DealBreakerRules;
import com.prilato.cardsdeal.util.rules.ForcedDealRules;
import com.prilato.cardsdeal.util.rules.HandRules;
import com.prilato.cardsdeal.util.rules.JustSayNoRules;
import com.prilato.cardsdeal.util.rules.PropertyRules;
import com.prilato.cardsdeal.util.rules.SlyDealRules;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.RentColorService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameMethod {

	private static Logger log = LoggerFactory.getLogger(GameMethod.class);
	private AppCompatActivity activity;
	private Context context;

	public boolean checkValidForNextAction(PlayerCardBean pCard) {
		log.info("checkValidWaitingPayment start pCard.getCardType() " + pCard.getCardType()
				+ " pCard.getCardTypeKey() " +  pCard.getCardTypeKey());

		boolean valid = true;
		// The first branch must stay ahead of the generic pending-payment branch: while entry 105
		// is set and it is not your turn, only a type 2 key 8 card gets through, and it goes to
		// JustSayNoRules instead of the payment warning. The method returns true only when none of
		// the four pending states hold.
		if(!Constant.monopolyTableScreen.isYourTurn() &&
				Constant.monopolyTableScreen.getChooseOption().get(105) != null
				&& pCard.getCardType() == 2
				&& pCard.getCardTypeKey() == 8) {
			log.info("let it pass JUST_SAY_NO && WAITING_PAYMENT");

			JustSayNoRules justSayNoRules =  new JustSayNoRules(activity);
			justSayNoRules.useJustSayNo(pCard, null, null, null);
			valid = false;
		} else if(!Constant.monopolyTableScreen.isYourTurn() &&
				Constant.monopolyTableScreen.getChooseOption().get(105) != null) {
			String requestBy = (String) Constant.monopolyTableScreen.getChooseOption().get(105);
			// Entries 108 and 110 must be present whenever 105 is set, because unboxing a missing
			// value throws NullPointerException.
			int moneyToPay = (int) Constant.monopolyTableScreen.getChooseOption().get(108);
			int actionKey = (int) Constant.monopolyTableScreen.getChooseOption().get(110);
			if(Constant.monopolyTableScreen.getChooseOption().get(138) != null) {
				int multiply = (int) Constant.monopolyTableScreen.getChooseOption().get(138);
				// A multiplier of zero or less leaves the amount unchanged. For example, 108 = 2
				// and 138 = 2 show "Total is 4M."
				if(multiply > 0){
					moneyToPay = moneyToPay * multiply;
				}
			}

			String playerName = "?";
			Player p = PlayerService.findPlayer(requestBy);
			if(p != null) {
				playerName = p.get_name();
			}

			StringBuilder message = new StringBuilder();
			message.append(playerName).append(" is waiting your payment for ").append(Constant.actionEventName(actionKey))
					.append(". Total is ").append(moneyToPay).append("M.");

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, 2, null);
			message.delete(0, message.length());
			valid = false;
		}
		else if(Constant.monopolyTableScreen.getChooseOption().get(106) != null &&
				((int[])Constant.monopolyTableScreen.getChooseOption().get(106)).length > 0) {
			log.info("checkValidWaitingPayment " + Arrays.toString((int[])Constant.monopolyTableScreen.
					getChooseOption().get(106)));
			StringBuilder playerNames = new StringBuilder();
			for(int i = 0; i < ((int[])Constant.monopolyTableScreen.getChooseOption().get(106)).length; i++) {
				if(i > 0 && i != ((int[])Constant.monopolyTableScreen.getChooseOption().get(106)).length - 1) {
					playerNames.append(", ").append(" ");
				}
				String playerName = "?";
				Player p = PlayerService.findActivePlayerByPointView(((int[])Constant.monopolyTableScreen.getChooseOption().
						get(106))[i]);
				if (p != null) {
					playerName = p.get_name();
				}
				playerNames.append(playerName);
			}

			StringBuilder message = new StringBuilder();
			message.append("Waiting payment from ").append(playerNames.toString());

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, 2, null);
			message.delete(0, message.length());
			playerNames.delete(0, playerNames.length());
			valid = false;
		} else if(Constant.monopolyTableScreen.getChooseOption().get(124) != null ||
				Constant.monopolyTableScreen.getChooseOption().get(139) != null ||
				Constant.monopolyTableScreen.getChooseOption().get(150) != null) {
			// The point view is read from 126, then 145, then 152. If none is set, view 0 is
			// looked up, and an unknown player is shown as "?".
			int playerViewPoint = 0;
			if(Constant.monopolyTableScreen.getChooseOption().get(126) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(126);
			} else if(Constant.monopolyTableScreen.getChooseOption().get(145) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(145);
			} else if(Constant.monopolyTableScreen.getChooseOption().get(152) != null) {
				playerViewPoint = (int)Constant.monopolyTableScreen.getChooseOption().get(152);
			}

			String playerName = "?";
			Player p = PlayerService.findActivePlayerByPointView(playerViewPoint);
			if(p != null) {
				playerName = p.get_name();
			}

			StringBuilder message = new StringBuilder();
			message.append("Waiting approval from ").append(playerName);

			Constant.monopolyTableScreen.setDialogTitle("Warning");
			Constant.monopolyTableScreen.setDialogMessage(message.toString());
			onCreateDialog(activity, 2, null);
			message.delete(0, message.length());
			valid = false;
		}

		return valid;
	}

	public boolean checkValidity(PlayerCardBean pCard, int dialogCase){
		boolean valid = true;
		String[] out;
		int countAction = 0;

		// The action count is checked only on your own turn. With fewer than one action left, the
		// hand check runs and nothing else in this method happens.
		if(Constant.monopolyTableScreen.isYourTurn()){
			out = getTurnAction(103);
			if(out != null && out[1] != null) {
				log.info("action: " + Integer.parseInt(out[1]));
				countAction = Integer.parseInt(out[1]);
				log.info("countAction: " + countAction);
				if (countAction < 1) { //no action left in this turn

					HandRules handRules = new HandRules(activity);
					handRules.checkHandCards(endAction(), 1, false);
					return false;
				}
			}
		}

		Player player = PlayerService.findPlayer(getLocalAddress());
		// If the local player cannot be found, the card is rejected whatever the dialog case.
		if (player != null) {
			switch (dialogCase) {
				case 1000: {
					switch (pCard.getCardType()) {
						case 2: {
							switch (pCard.getCardTypeKey()) {
								case 6: {
									List<Integer> listPropPosition = PlayerCardService.findFullPropertyPositionWithoutHouse(player.getIndexPosition());
									if(listPropPosition != null && listPropPosition.size() > 0) {
										// A single candidate position is applied at once. Several
										// positions go to choice dialog 3 with a copy of the card.
										// In both paths false is returned even though the card is
										// being processed.
										if(listPropPosition.size() == 1) {
											processMultiHouseOrHotel(pCard, listPropPosition.get(0), player.getIndexPosition(), false);
										} else {
											onCreateDialog(3, listPropPosition, (PlayerCardBean) pCard.clone(), null, false);
										}

										Constant.monopolyTableScreen.setSwitchPlayer(false);
										valid = false;
									} else {
										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("House action card can only be used if the is full" +
											" set of property (Not for Railroad and Utility)!");
										onCreateDialog(activity, 2, null);
										valid = false;
									}

									break;
								} case 9: {
									List<Integer> propPositionList = PlayerCardService.findFullPropertyPositionWithoutHotel(1);
									if(propPositionList != null && propPositionList.size() > 0) {
										if(propPositionList.size() == 1) {
											processMultiHouseOrHotel(pCard, propPositionList.get(0), player.getIndexPosition(), false);
										} else {
											onCreateDialog(3, propPositionList, (PlayerCardBean) pCard.clone(), null, false);
										}

										Constant.monopolyTableScreen.setSwitchPlayer(false);
										valid = false;
									} else {
										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("Hotel action card can only be used if the is full" +
											" set of property with house!");
										onCreateDialog(activity, 2, null);
										valid = false;
									}

									break;
								} case 4: {
									// Entry 124 is stored before the target check.
									// checkValidForNextAction treats any non-null 124 as a pending
									// approval, so the failure path calls clearMapSlyDeal.
									Constant.monopolyTableScreen.addChooseOption(124, pCard.clone());
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));

									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									SparseArray<List<Integer>> playerPropPositionMap = new SparseArray<>();
									for(Integer playerPosi : otherPlayersList) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
										if (oPlayer != null) {
											List<Integer> propPositionSelected = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
											if (propPositionSelected != null && propPositionSelected.size() > 0) {
												playerPropPositionMap.put(playerPosi, propPositionSelected);
											}
										}
									}

									log.info("playerPropPositionMap.size(): " + playerPropPositionMap.size());
									// On success valid stays true, and 125 maps each other
									// player's point view to their non-full property positions.
									// Players without any such property are left out.
									if(playerPropPositionMap.size() > 0) {
										Constant.monopolyTableScreen.addChooseOption(125, playerPropPositionMap);
									} else {
										SlyDealRules slyDealRules = new SlyDealRules(activity);
										slyDealRules.clearMapSlyDeal();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no" +
										" non-full set of property available in other players!");
										onCreateDialog(activity, 2, null);
										valid = false;
									}

									break;
								} case 7: {
									// The card is stored in 139 before any check. Entries 140, 141
									// and 144 are set only when both you and at least one other
									// player have a non-full set.
									Constant.monopolyTableScreen.addChooseOption(139, pCard.clone());
									List<Integer> myPropPositionList = PlayerCardService.findNotFullPropertyPosition(player.getIndexPosition());
									if(myPropPositionList != null && myPropPositionList.size() > 0) {
										int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
										log.info("otherPlayers: " + Arrays.toString(otherPlayers));

										List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
										SparseArray<List<Integer>> otherPropPositionMap = new SparseArray<>();
										for(Integer playerPosi : otherPlayersList) {
											Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
											if (oPlayer != null) {
												List<Integer> propPositionOther = PlayerCardService.findNotFullPropertyPosition(oPlayer.getIndexPosition());
												if (propPositionOther != null && propPositionOther.size() > 0) {
													otherPropPositionMap.put(playerPosi, propPositionOther);
												}
											}
										}

										log.info("otherPropPositionMap.size(): " + otherPropPositionMap.size());
										if(otherPropPositionMap.size() > 0) {
											Constant.monopolyTableScreen.addChooseOption(140, myPropPositionList);
											Constant.monopolyTableScreen.addChooseOption(141, otherPropPositionMap);
											Constant.monopolyTableScreen.addChooseOption(144, player.getPlayerPointView());
										} else {
											ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
											forcedDealRules.clearMapForcedDeal();

											Constant.monopolyTableScreen.setDialogTitle("Warning");
											Constant.monopolyTableScreen.setDialogMessage("This action card can not be used, there is no" +
											" non-full set of property available in other players!");
											onCreateDialog(activity, 2, null);
											valid = false;
										}
									} else {
										ForcedDealRules forcedDealRules = new ForcedDealRules(activity);
										forcedDealRules.clearMapForcedDeal();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used. There is no" +
										" non-full set of property available!");
										onCreateDialog(activity, 2, null);
										valid = false;
									}

									break;
								} case 10: {
									//other players that own a full set of property
									Constant.monopolyTableScreen.addChooseOption(150, pCard.clone());
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));

									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									SparseArray<List<Integer>> playerFullPropPositionMap = new SparseArray<>();
									for(Integer playerPosi : otherPlayersList) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(playerPosi);
										if (oPlayer != null) {
											List<Integer> fullPropPosition = PlayerCardService.findFullPropertyPosition(oPlayer.getIndexPosition());
											if (fullPropPosition != null && fullPropPosition.size() > 0) {
												playerFullPropPositionMap.put(playerPosi, fullPropPosition);
											}
										}
									}

									log.info("playerFullPropPositionMap.size(): " + playerFullPropPositionMap.size());
									if (playerFullPropPositionMap.size() > 0) {
										Constant.monopolyTableScreen.addChooseOption(151, playerFullPropPositionMap);
									} else {
										DealBreakerRules dealBreakerRules = new DealBreakerRules(activity);
										dealBreakerRules.clearMapDealBreaker();

										Constant.monopolyTableScreen.setDialogTitle("Warning");
										Constant.monopolyTableScreen.setDialogMessage("This action card can not be used there is no " +
											"full set of property available in other players!");
										onCreateDialog(activity, 2, null);
										valid = false;
									}

									break;
								} case 5: {
									int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
									log.info("otherPlayers: " + Arrays.toString(otherPlayers));
									List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);
									Constant.monopolyTableScreen.addChooseOption(123, pCard.clone());
									// The local player becomes the requester in 105, with 5 in
									// both 108 and 110. While these entries are set, other players
									// see the payment warning in checkValidForNextAction.
									Constant.monopolyTableScreen.addChooseOption(105, getLocalAddress());
									Constant.monopolyTableScreen.addChooseOption(108, 5);
									Constant.monopolyTableScreen.addChooseOption(110, 5);

									// With exactly one opponent, the choice dialog is skipped and
									// that player is asked directly. If the lookup fails, nothing
									// is asked.
									if (otherPlayersList.size() == 1) {
										Player p = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
										if (p != null) {
											String playerRequestDebtCollector = p.get_address();
											Constant.monopolyTableScreen.addChooseOption(111, playerRequestDebtCollector);
											debtCollectorAskOnePlayerToPay();
										}
									} else {
										Constant.monopolyTableScreen.setConfirmationCode(2);
										onCreateDialog(5, otherPlayersList, (PlayerCardBean) pCard.clone(), null, false);
									}

									Constant.monopolyTableScreen.setSwitchPlayer(false);
									valid = false;

									break;
								} case 3: {
									// Unlike case 5, the requester is charged to "ALL" with amount
									// 2 and event 3. valid stays true so the caller continues.
									Constant.monopolyTableScreen.addChooseOption(105, player.get_address());
									Constant.monopolyTableScreen.addChooseOption(108, 2);
									Constant.monopolyTableScreen.addChooseOption(110, 3);
									Constant.monopolyTableScreen.addChooseOption(111, "ALL");
									Constant.gameMethod.cancelTimer();

									break;
								} case 8: {
									valid = new JustSayNoRules(activity).justSayNoWarning();

									break;
								} case 1: {
									// This only adds 107 = 2 and lets the card through.
									Constant.monopolyTableScreen.addChooseOption(107, 2);

									break;
								} case 2: {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									// Case 2 is always rejected when played alone.
									Constant.monopolyTableScreen.setDialogMessage("Double the rent needs to be played with a rent card!");
									onCreateDialog(activity, 2, null);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} case 3: {
							List<Integer> propPositionList = new ArrayList<>();
							//wild rent: rent is asked on all own properties
							if(pCard.getCardTypeKey() == 6) {
								log.info("wild rent: " + pCard.getCardTypeKey());
								int[] otherPlayers = getActivePlayersExceptPlayerAddress(player.get_address());
								log.info("otherPlayers: " + Arrays.toString(otherPlayers));

								List<Integer> otherPlayersList = Constant.intArrayAsList(otherPlayers);

								if (pCard.getCardTypeKey() == 6) {
									List<PlayerCardBean> propList = PlayerCardService.findListOfPropertyPosition(player.getIndexPosition());
									if (propList != null && propList.size() > 0) {
										for(PlayerCardBean p : propList) {
											propPositionList.add(p.getPropertyPosition());
										}
									}
								}

								if (propPositionList.size() > 0 && otherPlayersList.size() > 0) {
									if (otherPlayersList.size() == 1) {
										Player oPlayer = PlayerService.findActivePlayerByPointView(otherPlayersList.get(0));
										if(oPlayer != null) {
											Constant.monopolyTableScreen.addChooseOption(111, oPlayer.get_address());
										}
										processRent(propPositionList, (PlayerCardBean) pCard.clone());
									} else {
										Constant.monopolyTableScreen.setConfirmationCode(1);
										onCreateDialog(1, otherPlayersList, (PlayerCardBean) pCard.clone(), propPositionList, false);
									}

									Constant.monopolyTableScreen.setSwitchPlayer(false);
								} else {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									Constant.monopolyTableScreen.setDialogMessage("Properties you own not in one of these colours!");
									onCreateDialog(activity, 2, null);
								}

								valid = false;
							} else {
								log.info("pCard.getCardTypeKey(): " + pCard.getCardTypeKey());
								// Positions are collected from every property key linked to this
								// card key. processRent is called even when no position matched.
								List<RentLinkBean> rl = RentColorService.findRentColor(pCard.getCardTypeKey());
								if(rl != null && rl.size() > 0) {
									for(RentLinkBean r : rl) {
										log.info("r.getKey(): " + r.getKey() + " r.getPropertyKey(): " + r.getPropertyKey());
										List<Integer> l = PlayerCardService.findPropertyPosition(1, r.getPropertyKey());
										if (l != null && l.size() > 0) {
											propPositionList.addAll(l);
										}
									}
								}

								log.info("propPositionList.size(): " + propPositionList.size());
								processRent(propPositionList, (PlayerCardBean) pCard.clone());

								Constant.monopolyTableScreen.setSwitchPlayer(false);
								valid = false;
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} case 1001: {
					switch (pCard.getCardType()) {
						case 5: {
							switch (pCard.getCardTypeKey()) {
								// Placing this card first needs a colour choice, so it is handed
								// to the colour dialog and not played here.
								case 8: {
									//ask what color this wild card is to be used for
									PropertyRules propertyRules = new PropertyRules(activity);
									propertyRules.dialogMultiColorWildcard((PlayerCardBean) pCard.clone());
									Constant.monopolyTableScreen.setSwitchPlayer(false);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} case 1002: {
					switch (pCard.getCardType()) {
						case 5: {
							switch (pCard.getCardTypeKey()) {
								case 8: {
									Constant.monopolyTableScreen.setDialogTitle("Warning");
									// In dialog case 1002 this card is always rejected.
									Constant.monopolyTableScreen.setDialogMessage("Property Wildcard Multi-Color is not allowed to put into bank");
									onCreateDialog(activity, 2, null);
									valid = false;

									break;
								} default: {

									break;
								}
							}

							break;
						} default: {

							break;
						}
					}

					break;
				} default: {

					break;
				}
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * Returns the point views of all active players except the given address, ordered by index
	 * position. The array is empty when no other player is active.
	 */
	public int[] getActivePlayersExceptPlayerAddress(String playerAddress) {
		int[] otherPlayers = new int[0];
		List<Player> activePlayers = PlayerService.findAllActivePlayers();
		// The sort puts the returned point views in seat order. The dialogs that receive this list
		// show players in that order.
		Collections.sort(activePlayers, new Comparator<Player>() {
			@Override
			public int compare(Player a, Player b){
				return a.getIndexPosition() - b.getIndexPosition();
			}
		});

		log.info("players.size() " + activePlayers.size());
		for(int i = 0; i < activePlayers.size(); i++) {
			if(!activePlayers.get(i).get_address().equals(playerAddress)) {
				int v = activePlayers.get(i).getPlayerPointView();
				otherPlayers = Constant.addElement(otherPlayers, v);
			}
		}

		return otherPlayers;
	}

	/**
	 * Sends the stored card as the debt request. Entry 123 is removed before sending, so a second
	 * call without a new card does nothing.
	 */
	public void debtCollectorAskOnePlayerToPay() {
		// The confirmation code is reset before anything else, even when no card is stored.
		Constant.monopolyTableScreen.setConfirmationCode(0);
		PlayerCardBean pCard = null;
		if (Constant.monopolyTableScreen.getChooseOption().get(123) != null) {
			pCard = (PlayerCardBean)Constant.monopolyTableScreen.getChooseOption().get(123);
			Constant.monopolyTableScreen.removeChooseOption(123);
		}

		if(pCard != null) {
			Constant.gameMethod.cancelTimer();
			List<int[]> arrayList = new ArrayList<>();
			// The payload is a one-element list of [cardKey, number]. For card key 12, number 3,
			// Gson produces "[[12,3]]".
			int[] array = {pCard.getCardKey(), pCard.getNumber()};
			arrayList.add(array);
			// The in-progress flag and the turn-action entry 103 are updated before the task
			// starts. checkValidity reads the second field of entry 103 as the actions left, and
			// -1 is passed with the current entry.
			SaveSharedPreference.setPrefInProgress(context, true);
			setTurnAction(103, getTurnAction(103), -1);
			AsyncTaskRunner runner = new AsyncTaskRunner(activity);
			runner.execute(String.valueOf(103),
					Constant.monopolyTableScreen.getGson().toJson(arrayList));
		}
	}

}

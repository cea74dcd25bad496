package com.prilato.cardsdeal.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.bean.PendingSequenceBean;
import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.bean.SequenceCodeBean;
import com.prilato.cardsdeal.util.service.PendingSequenceCodeService;
import com.prilato.cardsdeal.util.service.PendingSequenceService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceCodeService;
import com.prilato.cardsdeal.util.service.SequenceService;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs screen switching for room and invitation events and the numbered and coded message exchange
 * between players, with its stores of sent messages and unacknowledged recipients.
 */
public class GameMethod{

	private static Logger log = LoggerFactory.getLogger(GameMethod.class);

	private int[] MAIN_SCREENS = {R.id.playVia_layout, R.id.bluetooth_layout, R.id.internet_layout,
			R.id.screen_how_to_play, R.id.screen_game};

	private AppCompatActivity activity;
	private Context context;

	/**
	 * Keeps the invitation and its id in Constant and redraws the current screen so the inviter's
	 * name is shown.
	 */
	public void invitationToPlay(Invitation invitation){
		log.debug("invitationToPlay");

		Constant.invitation = invitation;

		Toast.makeText(context, "invitationToPlay by " + invitation.getInviter().getDisplayName(), Toast.LENGTH_SHORT).show();

		Constant.mIncomingInvitationId = invitation.getInvitationId();
		((TextView) activity.findViewById(R.id.incoming_invitation_text))
				.setText(invitation.getInviter().getDisplayName() + " " + context.getString(R.string.is_inviting_you));
		switchToScreen(Constant.mCurScreen);
	}

	public void showGameError(){
		BaseGameUtils.makeSimpleDialog(activity, activity.getString(R.string.game_problem));
		switchToMainScreen();
	}

	/**
	 * A null room keeps the previous participants. The screen is changed only on a client that is
	 * not yet playing, and that client is put into internet mode.
	 */
	public void updateRoom(Room room, boolean isSetIndexPosition){
		if(room != null){
			Constant.mParticipants = room.getParticipants();
		}
		if(Constant.mParticipants != null){
			List<Player> playerList = setInternetPlayerList(room);

			SetPlayer(playerList, isSetIndexPosition);

			log.debug("Constant.mPlaying " + Constant.mPlaying + " Constant.isInternet " + Constant.isInternet + " Constant.isInternetHost " + Constant.isInternetHost);

			if(!Constant.mPlaying && !Constant.isInternetHost){

				Constant.isInternet = true;
				Constant.isBluetooth = false;

				showHideToolBar(true);

				// show only the layout of the current connection type
				for(int i = 0; i < MAIN_SCREENS.length; ++i){
					int id = MAIN_SCREENS[i];
					if(Constant.isBluetooth){
						if(id == R.id.bluetooth_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else if(Constant.isInternet){
						if(id == R.id.internet_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);

							switchToMainScreen();
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}else{
						if(id == R.id.playVia_layout){
							activity.findViewById(id).setVisibility(View.VISIBLE);
						}else{
							activity.findViewById(id).setVisibility(View.GONE);
						}
					}
				}

				displayClientScreen();
			}
		}
	}

	/**
	 * The active player with index 1 is taken as the local player; returns null if there is none.
	 */
	public String getLocalAddress(){
		Player player = PlayerService.findActivePlayer(1);
		if(player != null){
			return player.get_address();
		}
		return null;
	}

	public String getLocalName(){
		Player player = PlayerService.findActivePlayer(1);
		if(player != null){
			return player.get_name();
		}
		return null;
	}

	/**
	 * When responseSequence is false, this assigns the next id, stores jsonArray and sends it;
	 * otherwise it acknowledges responseSeqId. In that case jsonArray is not read and may be null.
	 */
	public void sync(JSONArray jsonArray, boolean responseSequence, int responseSeqId){

		// Every send and receive path locks the application context, so the counter and the four
		// stores never change under a concurrent message.
		synchronized(activity.getApplicationContext()){
			if(!responseSequence){
				SequenceBean lastSeqBean = SequenceService.findLastSequence();
				if(lastSeqBean != null){
					int lastSeq = lastSeqBean.getSeqId();
					// The counter never goes backwards: if the stored last id is 7 and the counter
					// is 5, the next id is 8; if the stored id is 3 and the counter is 5, it
					// becomes 6. With no stored sequence it restarts at 1.
					if(lastSeq >= Constant.LAST_SEQ_ID){
						Constant.LAST_SEQ_ID = lastSeq + 1;
					}else{
						++Constant.LAST_SEQ_ID;
					}
				}else{
					Constant.LAST_SEQ_ID = 1;
				}

				log.info("<<<***Constant.LAST_SEQ_ID***>>>: " + Constant.LAST_SEQ_ID);

				List<Player> activePlayer = PlayerService.findAllActivePlayers();
				if(activePlayer != null){
					// One pending row is added for each remote active player before the message
					// goes out; the matching resp_seq_id from that player removes it.
					for(Player p : activePlayer){
						if(!p.get_address().equals(getLocalAddress())){
							PendingSequenceBean pendingBean = new PendingSequenceBean();
							pendingBean.setSeqId(Constant.LAST_SEQ_ID);
							pendingBean.setPlayerAddress(p.get_address());
							PendingSequenceService.insertPendingSequence((PendingSequenceBean) pendingBean.clone());
						}
					}
				}

				SequenceBean sequenceBean = new SequenceBean();
				sequenceBean.setSeqId(Constant.LAST_SEQ_ID);
				sequenceBean.setMessage(jsonArray.toString());

				SequenceService.insertSequence((SequenceBean) sequenceBean.clone());

				// The message is sent only if it can be read back from the store, so it never goes
				// out without a stored copy for a later acknowledgement.
				SequenceBean bean = SequenceService.findSequence(Constant.LAST_SEQ_ID);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("seq_id", Constant.LAST_SEQ_ID));
						jsonArrayFinal.put(new JSONObject().put("seq_cont", jsonArray.toString()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findActivePlayer(1);
					if(player != null){
						// A play mode of 1 sends over the Bluetooth chat service and 2 goes
						// through broadcastData; any other value sends nothing.
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							broadcastData(toSend);
						}
					}
				}
			}else{
				// An acknowledgement is sent only for a sequence that is stored locally; otherwise
				// nothing is sent.
				SequenceBean bean = SequenceService.findSequence(responseSeqId);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("resp_seq_id", responseSeqId));
						jsonArrayFinal.put(new JSONObject().put("resp_seq_add", getLocalAddress()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findActivePlayer(1);
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							broadcastData(toSend);
						}
					}
				}
			}
		}
	}

	/**
	 * Like sync, but the message is keyed by a caller-chosen code instead of a counter. sendAll
	 * chooses broadcastDataAll over broadcastData for the play mode 2 path.
	 */
	void sync2(JSONArray jsonArray, boolean responseSequenceCode, String responseSeqCode, boolean sendAll){

		synchronized(activity.getApplicationContext()){
			if(!responseSequenceCode){
				log.info("<<<***responseSeqCode***>>>: " + responseSeqCode);

				List<Player> activePlayer = PlayerService.findAllActivePlayers();
				if(activePlayer != null){
					String locatAddress = getLocalAddress();
					for(Player p : activePlayer){
						log.info("<<<***responseBeforeSeqCode p.get_address()***>>>: " + p.get_address() + " locatAddress: " + locatAddress);
						// Both addresses are trimmed, so surrounding whitespace does not make the
						// local player look remote.
						if(!p.get_address().trim().equals(locatAddress.trim())){
							log.info("<<<***responseBeforeSeqCode p.get_address()***>>>: " + p.get_address() + " locatAddress: " + locatAddress);
							PendingSequenceCodeBean pendingBean = new PendingSequenceCodeBean();
							pendingBean.setSeqCode(responseSeqCode);
							pendingBean.setPlayerAddress(p.get_address());
							PendingSequenceCodeService.insertPendingSequence((PendingSequenceCodeBean) pendingBean.clone());
						}
					}
				}

				SequenceCodeBean sequenceBean = new SequenceCodeBean();
				sequenceBean.setSeqCode(responseSeqCode);
				sequenceBean.setMessage(jsonArray.toString());

				SequenceCodeService.insertSequence((SequenceCodeBean) sequenceBean.clone());

				SequenceCodeBean bean = SequenceCodeService.findSequence(responseSeqCode);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("seq_cod", responseSeqCode));
						jsonArrayFinal.put(new JSONObject().put("seq_cod_cont", jsonArray.toString()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findPlayer(getLocalAddress());
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							if(sendAll){
								broadcastDataAll(toSend);
							}else{
								broadcastData(toSend);
							}
						}
					}else{
						log.error("player == null");
					}
				}
			}else{
				log.info("<<<***responseSeqCode***>>>: " + responseSeqCode);

				SequenceCodeBean bean = SequenceCodeService.findSequence(responseSeqCode);
				if(bean != null){
					JSONArray jsonArrayFinal = new JSONArray();
					try{
						jsonArrayFinal.put(new JSONObject().put("resp_seq_cod_id", responseSeqCode));
						jsonArrayFinal.put(new JSONObject().put("resp_seq_cod_add", getLocalAddress()));
					}catch(JSONException e){
						e.printStackTrace();
					}

					String toSend = jsonArrayFinal.toString();

					log.info("toSend: " + toSend);
					log.info("toSend length: " + toSend.length());

					Player player = PlayerService.findPlayer(getLocalAddress());
					if(player != null){
						if(player.getPlayVia() == 1){
							Constant.bluetoothChatService.sendMessage(toSend);
						}else if(player.getPlayVia() == 2){
							if(sendAll){
								broadcastDataAll(toSend);
							}else{
								broadcastData(toSend);
							}
						}
					}else{
						log.error("player == null");
					}
				}
			}
		}
	}

	/**
	 * Asks peers to store and acknowledge the sequence seqId with the given content.
	 */
	public void syncRequestSeq(int seqId, String content){

		synchronized(activity.getApplicationContext()){
			JSONArray jsonArrayFinal = new JSONArray();
			try{
				jsonArrayFinal.put(new JSONObject().put("req_seq_id", seqId));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cont", content));
			}catch(JSONException e){
				e.printStackTrace();
			}

			String toSend = jsonArrayFinal.toString();

			log.info("toSend syncRequestSeq: " + toSend);
			log.info("toSend syncRequestSeq length: " + toSend.length());

			Player player = PlayerService.findActivePlayer(1);
			if(player != null){
				if(player.getPlayVia() == 1){
					Constant.bluetoothChatService.sendMessage(toSend);
				}else if(player.getPlayVia() == 2){
					broadcastData(toSend);
				}
			}
		}
	}

	/**
	 * Asks the player at pendingAddress to store and acknowledge the coded message; other
	 * receivers ignore it.
	 */
	public void syncRequestBeforeSeq(String seqCode, String content, String pendingAddress, boolean sendAll){

		synchronized(activity.getApplicationContext()){
			JSONArray jsonArrayFinal = new JSONArray();
			try{
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod", seqCode));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod_cont", content));
				jsonArrayFinal.put(new JSONObject().put("req_seq_cod_add", pendingAddress));
			}catch(JSONException e){
				e.printStackTrace();
			}

			String toSend = jsonArrayFinal.toString();

			log.info("toSend syncRequestBeforeSeq: " + toSend);
			log.info("toSend syncRequestBeforeSeq length: " + toSend.length());

			Player player = PlayerService.findActivePlayer(1);
			if(player != null){
				if(player.getPlayVia() == 1){
					Constant.bluetoothChatService.sendMessage(toSend);
				}else if(player.getPlayVia() == 2){
					if(sendAll){
						broadcastDataAll(toSend);
					}else{
						broadcastData(toSend);
					}
				}
			}
		}
	}

	/**
	 * Handles one incoming JSON array from mSenderName and dispatches on the key of its first
	 * object. Malformed input is logged and dropped.
	 */
	public void syncMessageCommunication(String split, String mSenderName){

		synchronized(activity.getApplicationContext()){
			try{
				JSONArray jsonArray = new JSONArray(split);

				log.debug("jsonArray " + jsonArray);

				JSONObject jObj = jsonArray.getJSONObject(0);

				log.debug("jObj " + jObj);

				// Stays 0 when no sequence is stored, so the first accepted seq_id is 1.
				int latestSqeId = 0;
				SequenceBean latestSqe = SequenceService.findLastSequence();
				if(latestSqe != null){
					latestSqeId = latestSqe.getSeqId();

					log.debug("latestSqeContent: " + latestSqe.getMessage());
				}

				// After a win, all four stores are wiped and the latest id is treated as 0 before
				// the message is handled, so only seq_id 1 can then be accepted.
				if(Constant.monopolyTableScreen.getWhoWin() > 0){ // RESET
					latestSqeId = 0;

					Constant.monopolyTableScreen.setWhoWin(0);

					SequenceService.deleteAllSequences();
					PendingSequenceService.deleteAllPendingSequences();
					SequenceCodeService.deleteAllSequences();
					PendingSequenceCodeService.deleteAllPendingSequences();
				}

				log.debug("latestSqeId: " + latestSqeId);

				// The key of the first object selects the handler. The sync methods build the
				// arrays in a fixed order, and the handlers read the following entries by index.
				if(jObj.has("seq_cod")){
					String seqCode = jObj.getString("seq_cod");

					String content = jsonArray.getJSONObject(1).getString("seq_cod_cont");

					boolean isValid = true;

					SequenceCodeBean sequenceBean = SequenceCodeService.findSequence(seqCode);
					// A code that is already stored is not applied again, but it is still stored
					// and acknowledged. If handleMessageBroadcast returns false, nothing is stored
					// and no acknowledgement is sent.
					if(null == sequenceBean){
						isValid = Constant.gameMethod.handleMessageBroadcast(seqCode, content, mSenderName);
					}else{
						log.debug("<<<===*** Exist SqeCode: " + sequenceBean.getSeqCode() + " content: " + sequenceBean.getMessage() + " ***===>>>");
					}

					if(isValid){
						SequenceCodeBean insertBean = new SequenceCodeBean();
						insertBean.setSeqCode(seqCode);
						insertBean.setMessage(content);

						SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());

						// While playing, the acknowledgement goes through broadcastData; otherwise
						// it goes through broadcastDataAll.
						if(Constant.mPlaying){
							Constant.gameMethod.sync2(null, true, seqCode, false);
						}else{
							Constant.gameMethod.sync2(null, true, seqCode, true);
						}
					}
				}else if(jObj.has("req_seq_cod")){
					String seqCode = jObj.getString("req_seq_cod");

					String content = jsonArray.getJSONObject(1).getString("req_seq_cod_cont");

					String address = jsonArray.getJSONObject(2).getString("req_seq_cod_add");

					String localAddress = getLocalAddress();

					// Only the player named in the request answers it.
					if(address.trim().equals(localAddress.trim())){
						log.debug("<<<===***REQUEST_BEFORE_SEQUENCE FROM: " + address + " seqCode: " + seqCode + " ***===>>>");

						// This request makes the local player resend its name under the code
						// "NAME_" plus its address to everyone.
						if(seqCode.equals("syncChangeName")){
							Player localPlayer = PlayerService.findPlayer(localAddress.trim());
							if(localPlayer != null){
								JSONArray changeNameArray;
								try{
									changeNameArray = new JSONArray();
									changeNameArray.put(new JSONObject().put(String.valueOf(115), String.valueOf(115)));
									changeNameArray.put(new JSONObject().put("sync_who", localAddress.trim()));
									changeNameArray.put(new JSONObject().put("sync_name", localPlayer.get_name().trim()));

									log.info("send changeName " + localPlayer.get_name().trim());

									StringBuilder sb = new StringBuilder();
									sb.append("NAME_").append(localPlayer.get_address());

									Constant.gameMethod.sync2(changeNameArray, false, sb.toString(), true);

									sb.delete(0, sb.length());
								}catch(JSONException e){
									e.printStackTrace();
								}
							}

						}else{
							boolean isValid = true;

							SequenceCodeBean sequenceBean = SequenceCodeService.findSequence(seqCode);
							if(null == sequenceBean){
								isValid = Constant.gameMethod.handleMessageBroadcast(seqCode, content, mSenderName);
							}else{
								log.debug("<<<===*** Exist SqeCode: " + sequenceBean.getSeqCode() + " content: " + sequenceBean.getMessage() + " ***===>>>");
							}

							if(isValid){
								SequenceCodeBean insertBean = new SequenceCodeBean();
								insertBean.setSeqCode(seqCode);
								insertBean.setMessage(content);

								SequenceCodeService.insertSequence((SequenceCodeBean) insertBean.clone());

								if(Constant.mPlaying){
									Constant.gameMethod.sync2(null, true, seqCode, false);
								}else{
									Constant.gameMethod.sync2(null, true, seqCode, true);
								}
							}
						}
					}
				}else if(jObj.has("resp_seq_cod_id")){
					String seqCode = jObj.getString("resp_seq_cod_id");

					String address = jsonArray.getJSONObject(1).getString("resp_seq_cod_add");

					// Clears the pending row for this code and sender; unknown pairs are ignored.
					PendingSequenceCodeBean pendingSequenceBean = PendingSequenceCodeService.findPendingSequence(seqCode, address);
					if(null != pendingSequenceBean){
						PendingSequenceCodeService.deleteSequence((PendingSequenceCodeBean) pendingSequenceBean.clone());
					}
				}else if(jObj.has("seq_id")){
					int seqId = jObj.getInt("seq_id");
					String content = jsonArray.getJSONObject(1).getString("seq_cont");

					log.debug("latestSqeId: " + latestSqeId + " seqId: " + seqId + " content: " + content);

					// A numbered message is applied only if it is exactly the next one after the
					// latest stored id; any gap or repeat is dropped without an acknowledgement,
					// so the sender keeps its pending row.
					if(latestSqeId == seqId - 1){
						boolean isValid = true;

						SequenceBean sequenceBean = SequenceService.findSequence(seqId);
						if(null == sequenceBean){
							isValid = Constant.gameMethod.handleMessageBroadcast(null, content, mSenderName);
						}else{
							log.debug("<<<===*** Exist SqeId: " + sequenceBean.getSeqId() + " content: " + sequenceBean.getMessage() + " ***===>>>");
						}

						if(isValid){
							// Matching the counter to the accepted id makes the next local send
							// use seqId + 1.
							Constant.LAST_SEQ_ID = seqId;

							SequenceBean insertBean = new SequenceBean();
							insertBean.setSeqId(seqId);
							insertBean.setMessage(content);

							SequenceService.insertSequence((SequenceBean) insertBean.clone());

							Constant.gameMethod.sync(null, true, seqId);
						}
					}
				}else if(jObj.has("req_seq_id")){
					int seqId = jObj.getInt("req_seq_id");
					String content = jsonArray.getJSONObject(1).getString("req_seq_cont");

					log.debug("latestSqeId: " + latestSqeId + " seqId: " + seqId + " content: " + content);

					boolean isValid = false;

					if(latestSqeId == seqId - 1){
						isValid = true;

						SequenceBean sequenceBean = SequenceService.findSequence(seqId);
						if(null == sequenceBean){
							isValid = Constant.gameMethod.handleMessageBroadcast(null, content, mSenderName);
						}else{
							log.debug("<<<===*** Exist SqeId: " + sequenceBean.getSeqId() + " content: " + sequenceBean.getMessage() + " ***===>>>");
						}

					}else if(seqId <= latestSqeId){
						isValid = true;
					}

					log.debug("<<<===***isValid: " + isValid + " ***===>>>");

					if(isValid){
						SequenceBean insertBean = new SequenceBean();
						insertBean.setSeqId(seqId);
						insertBean.setMessage(content);

						SequenceService.insertSequence((SequenceBean) insertBean.clone());

						Constant.gameMethod.sync(null, true, seqId);
					}
				}else if(jObj.has("resp_seq_id")){
					int seqId = jObj.getInt("resp_seq_id");
					String address = jsonArray.getJSONObject(1).getString("resp_seq_add");

					PendingSequenceBean pendingSequenceBean = PendingSequenceService.findPendingSequence(seqId, address);
					if(null != pendingSequenceBean){
						PendingSequenceService.deleteSequence((PendingSequenceBean) pendingSequenceBean.clone());
					}

					// The remaining pending rows are only logged here; nothing is resent.
					List<PendingSequenceBean> list = PendingSequenceService.findPendingSequences();
					if((list != null) && (list.size() > 0)){
						for(PendingSequenceBean p : list){

							log.debug("SeqId: " + p.getSeqId() + " PlayerAddress: " + p.getPlayerAddress());

							Player player = PlayerService.findPlayer(p.getPlayerAddress());

							SequenceBean sb = SequenceService.findSequence(p.getSeqId());
							if(sb != null){
								log.debug("SeqId: " + sb.getSeqId() + " Message: " + sb.getMessage());
							}

							if(player != null){
								log.debug("name: " + player.get_name() + " PlayActive: " + player.getPlayActive() + " PlayerPointView: " + player.getPlayerPointView() + " IndexPosition: " + player.getIndexPosition());
							}
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

}

/*
 * Builds and shows a modal dialog that lets a player rename themselves. The dialog is created on
 * the main thread, stored in Constant.changeNameDialog and pre-filled with the name PlayerService
 * holds for the given address. On Save, a trimmed name of 3 to 10 characters is sent to the other
 * devices through Constant.gameMethod.sync2 as a small JSON array and then applied locally.
 * Invalid lengths show a toast and keep the dialog open.
 */
package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.service.PlayerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChangeNameDialog {
	private static Logger log = LoggerFactory.getLogger(ChangeNameDialog.class);


	Dialog showDialog(final AppCompatActivity activity, final String playerAddress) {
		// Handler bound to the main looper, so the dialog is always built on the UI thread
		// whichever thread calls showDialog.
		final Handler refresh = new Handler(Looper.getMainLooper());
        /* Post a Runnable to the main thread */
		refresh.post(new Runnable() {
			@Override
			public void run() {

				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable: the back key cannot close it, so only the Save path dismisses
				// it.
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.popup_change_name);
				// Published to the shared Constant field; the lookups below and show() go through
				// that field.
				Constant.changeNameDialog = dialog;

				final EditText changeName = (EditText) Constant.changeNameDialog.findViewById(R.id.etName);
				log.info("showDialog playerAddress: " + playerAddress);
				Player player = PlayerService.findPlayer(playerAddress);
				if (player != null) {
					log.info("playerAddress: " + player.get_address() + " Name " + player.get_name());
					changeName.setText(player.get_name());
					changeName.invalidate();
				}

				Button saveButton = (Button) Constant.changeNameDialog.findViewById(R.id.positiveButton);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input is ignored without feedback.
						if (changeName.getText() != null && changeName.getText().length() > 0) {
							log.info("saveButton clicked playerAddress: " + playerAddress + " changeName " + changeName.getText().toString());
							// Length is checked on the trimmed text: "  Al  " trims to "Al",
							// length 2, and is rejected; "Alexander" (9) is accepted.
							if (changeName.getText().toString().trim().length() > 2 && changeName.getText().toString().trim().length() < 11) {
								// Looked up again at click time; if the player is no longer found,
								// the dialog just closes and nothing is sent.
								Player player = PlayerService.findPlayer(playerAddress);
								if (player != null) {
									dialog.dismiss();
									Constant.gameMethod.dismissChangeNameDialog();
									try {
										JSONArray jsonArray = new JSONArray();
										// The payload is three one-key objects: a marker whose key
										// and value are both ASYNC_CHANGE_PLAYER_NAME, the
										// player's address under sync_who, and the trimmed name
										// under sync_name.
										jsonArray.put(new JSONObject().put(String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME), String.valueOf(Constant.ASYNC_CHANGE_PLAYER_NAME)));
										jsonArray.put(new JSONObject().put("sync_who", playerAddress));
										jsonArray.put(new JSONObject().put("sync_name", changeName.getText().toString().trim()));
										log.info("send changeName " + changeName.getText().toString().trim());
										// The sequence code passed to sync2 is "NAME_" followed by
										// the player's address.
										StringBuilder sb = new StringBuilder().append("NAME_").append(player.get_address());
										Constant.gameMethod.sync2(jsonArray, false, sb.toString(), true);
										sb.delete(0, sb.length());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// After the sync call, the rename flag is cleared and the new
									// name is applied on this device.
									Constant.IS_CHANGE_NAME = false;
									Constant.gameMethod.setChangePlayerName(playerAddress, changeName.getText().toString().trim());
								} else {
									dialog.dismiss();
									Constant.gameMethod.dismissChangeNameDialog();
								}
							} else {
								// Shown for names that are too short as well as too long; the
								// dialog stays open for another try.
								Constant.gameMethod.customToast(null, null, null, "Your name too long. Min. 3 Characters and max. 10 Characters!", true);
							}
						}
					}
				});
				Constant.changeNameDialog.show();
			}
		});
		// post only queues the Runnable, so this returns whatever Constant.changeNameDialog held
		// before this call, not the dialog built above.
		return Constant.changeNameDialog;
	}
}

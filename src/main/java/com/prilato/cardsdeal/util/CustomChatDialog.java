/*
 * A chat dialog built through its nested Builder: create() inflates the chat layout at the bottom
 * centre, wires the text field and, if a button label was given, the Send button. A message is
 * sent from the Send button or from a return-key release in the text field, while the keyboard's
 * Done action only hides the keyboard. sendChatMessage wraps the text in JSON, syncs it to the
 * other players through Constant.gameMethod with a time-based sequence code, and adds it to the
 * shared conversation list, which is capped at 10 entries.
 */
package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomChatDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(CustomChatDialog.class);

	/**
	 * Private, so instances come only from Builder.create().
	 */
	private CustomChatDialog(AppCompatActivity activity, int theme) {
		super(activity, theme);
	}

	public static class Builder {
		private AppCompatActivity activity;
		private String positiveButtonText;
		private EditText et;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(AppCompatActivity activity) {
			this.activity = activity;
		}

		/**
		 * Stores the label and listener for create(); returns the builder so calls can be chained.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * The Send button is wired only when both a label and a listener were set; the stored
		 * listener is only tested for null, and the click handler sends the text itself.
		 */
		public CustomChatDialog create() {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the
			// custom Theme
			final CustomChatDialog dialog = new CustomChatDialog(activity, R.style.chat);
			View layout = inflater.inflate(R.layout.chat_layout, null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			dialog.addContentView(layout, lp);

			// Kept in a field because the editor listener reads it later to hide the keyboard.
			et = (EditText)layout.findViewById(R.id.txtMsg);
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setOnEditorActionListener(mWriteListener);

			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btnSend)).setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String message = et.getText().toString();
							// Empty text is not sent; after sending, the field is set to
							// Constant.mOutStringBuffer.
							if (!message.isEmpty()) {
								// Send a message using content of the edit text widget
								sendChatMessage(message);
								et.setText(Constant.mOutStringBuffer);
							}
						}
					});
				}
			} else {
				layout.findViewById(R.id.btnSend)
						.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * The action listener for the EditText widget, to listen for the return key
		 */
		private TextView.OnEditorActionListener mWriteListener
				= new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// If the action is a key-up event on the return key, send the message
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
					log.info("mWriteListener key-up event");
					String message = view.getText().toString();
					sendChatMessage(message);
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					log.info("ACTION_DONE");
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
				log.info("END onEditorAction");

				// Returns true for every action, so the default editor handling never runs.
				return true;
			}
		};


		/**
		 * Nothing is sent or shown unless the local player is found in PlayerService.
		 */
		private void sendChatMessage(String message) {
			log.info("message: " + message);
			JSONArray jsonArray = new JSONArray();
			try {
				jsonArray.put(new JSONObject().put("chat", message));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Player player = PlayerService.findPlayer(Constant.gameMethod.getLocalAddress());
			if (player != null) {
				Calendar cal = Calendar.getInstance();
				Date currentLocalTime = cal.getTime();
				// Uses the device's default time zone, with hours from 00 to 23.
				DateFormat date = new SimpleDateFormat("HH:mm:ss");
				String localTime = date.format(currentLocalTime);
				// Sequence code is "chat_", local time, "_", and the player's point view, e.g.
				// "chat_14:05:09_2".
				StringBuilder sb = new StringBuilder().append("chat_").append(localTime).append("_").append(player.getPlayerPointView());
				String seqCode = sb.toString();
				sb.delete(0, sb.length());

				Constant.gameMethod.sync2(jsonArray, false, seqCode, false);

				// Shown locally as name, a colon, two spaces, then the message.
				sb = new StringBuilder().append(player.get_name()).append(":  ").append(message);
				Constant.mConversationArrayAdapter.add(sb.toString());
				sb.delete(0, sb.length());

				// Keep only the latest messages in the conversation list
				if (Constant.mConversationArrayAdapter.getCount() > 10) {
					String m = Constant.mConversationArrayAdapter.getItem(0);
					Constant.mConversationArrayAdapter.remove(m);
				}
			}
		}
	}
}

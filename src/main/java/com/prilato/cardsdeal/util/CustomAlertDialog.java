/*
 * Builds and shows one reusable alert dialog whose behavior depends on an integer action code. The
 * code decides cancelability, button visibility and setup on open: a vibration and sound, or a
 * grid of the winner's properties. It also decides what the Yes and No buttons do: open another
 * activity, start or leave the game, reset and finish, or stop the idle timer. Both buttons first
 * dismiss the dialog and clear the title and message stored on Constant.monopolyTableScreen. Most
 * effects go through shared state in Constant, mainly gameMethod, monopolyTableScreen, vibrator
 * and the music players.
 */
package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.adapter.PopupPropListAdapter;
import com.prilato.cardsdeal.util.service.PlayerCardService;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAlertDialog {
	/**
	 * Reassigned on every showDialog call, so they refer to the views of the most recent dialog
	 * from this instance.
	 */
	Button yesButton, noButton;
	GridView gridview;

	public Dialog showDialog(final AppCompatActivity activity, String title, final String msg, final int action,
			final Class<?> className) {
		// custom dialog
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);

		gridview = (GridView) dialog.findViewById(R.id.gridview);
		yesButton = (Button) dialog.findViewById(R.id.positiveButton);
		noButton = (Button) dialog.findViewById(R.id.negativeButton);

		// For action 7 only the host sees the buttons; other players can only look at the result.
		if (action == 7 && !Constant.isHost()) {
			yesButton.setVisibility(View.INVISIBLE);
			noButton.setVisibility(View.INVISIBLE);
		} else if (action == 7 && Constant.isHost()) {
			noButton.setVisibility(View.VISIBLE);
		}

		switch (action) {
			case 2:
				// 진동 울리게 한다.
				Constant.vibrator.vibrate(1000);
				Constant.turnMusic = MediaPlayer.create(activity, R.raw.clinking_teaspoon);
				// 연속 재생 하지 않기 때문에 한번만 play하고 반복재생을 하지않는다.
				Constant.turnMusic.start();
				dialog.setCancelable(false);
				break;

			case 3:
				dialog.setCancelable(true);
				break;

			// Action 4 is a Yes/No question; both labels are set and the No button is made
			// visible.
			case 4:
				dialog.setCancelable(true);
				yesButton.setText(activity.getResources().getString(R.string.yes));
				noButton.setText(activity.getResources().getString(R.string.no));
				noButton.setVisibility(View.VISIBLE);
				break;

			case 6:
				dialog.setCancelable(false);
				break;

			case 7:
				// GridView를 표시한다.
				gridview.setVisibility(View.VISIBLE);

				// 승자의 property List를 넘긴다.
				List<Integer> elements = PlayerCardService.findFullPropertyPosition(Constant.monopolyTableScreen.getWhoWin());

				PopupPropListAdapter adapter = new PopupPropListAdapter(activity, elements, null, 0, false);
				gridview.setAdapter(adapter);

				// Cancelable for other players, but the host's dialog stays open until a button is
				// pressed.
				dialog.setCancelable(true);
				// 호스트일 경우는 dialog가 닫히지 않도록 설정한다.
				if (Constant.isHost()) {
					dialog.setCancelable(false);
				}

				break;

			default:
				break;
		}

		// set the custom dialog components - text and button
		TextView tvTitle = (TextView) dialog.findViewById(R.id.textTitle);
		tvTitle.setText(title);
		TextView text = (TextView) dialog.findViewById(R.id.textMessage);
		text.setText(msg);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Constant.monopolyTableScreen.setDialogTitle(null);
				Constant.monopolyTableScreen.setDialogMessage(null);

				switch (action) {
					case 3:
						if (className != null) {
							// Action 3 opens className on top of a cleared stack and finishes this
							// activity with result 99; with a null className the dialog only
							// closes.
							activity.startActivityForResult(new Intent(activity, className).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK), 0);
							activity.setResult(99);
							activity.finish();
						}
						break;

					case 7:
						dialog.dismiss();
						// Locks the anonymous listener object itself, so it only serialises clicks
						// on this one button.
						synchronized (this) {
							List<Player> players = PlayerService.findAllPlayers();
							// With players still present the host starts a new game; otherwise it
							// shows a toast, stops the service and returns to MainActivity.
							if (players.size() > 0) {
								Constant.gameMethod.startGame();
							} else {
								Constant.gameMethod.customToast(null, null, null, "You need to re-invite your friends to play the game", true);
								synchronized (this) {
									try {
										new JSONObject().put("sync_finish", "exit_game");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Constant.stopViaService();
								dialog.dismiss();
								Intent intent = new Intent(activity, MainActivity.class);
								activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK));
								activity.finish();
							}
						}
						break;

					case 4:
						// MainScreen으로 돌아간다.
						Constant.gameMethod.resetAll(true);
						// mGoogleApiClient를 접속해제한다.
						if (Constant.mGoogleApiClient != null && Constant.mGoogleApiClient.isConnected()) {
							Constant.mGoogleApiClient.disconnect();
						}

						activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.finish();
						break;

					case 6:
						// 타이머를 멈춘다.
						if (Constant.monopolyTableScreen.getCountDownTimer() != null) {
							Constant.monopolyTableScreen.getCountDownTimer().cancel();
							Constant.monopolyTableScreen.setCountDownTimer(null);
							Constant.monopolyTableScreen.getTvTimer().setText("");
						}

						// 진동을 멈춘다.
						Constant.vibrator.cancel();
						Constant.alertMusic.stop();

						Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getAlertDialog());

						break;

					default:
						break;
				}
			}
		});

		// The No button does something extra only for action 7, where it exits the game; otherwise
		// it just closes the dialog.
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Constant.monopolyTableScreen.setDialogTitle(null);
				Constant.monopolyTableScreen.setDialogMessage(null);

				switch (action) {
					case 7:
						Constant.gameMethod.exit();
						break;

					default:
						break;
				}
			}
		});

		// Shown before returning, so callers get a dialog that is already on screen.
		dialog.show();
		return dialog;
	}
}

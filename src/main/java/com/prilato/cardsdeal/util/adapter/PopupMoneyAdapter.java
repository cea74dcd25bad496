/*
 * Shows a popup list of money cards, each row with a card image and a checkbox that marks the card
 * as part of a pending payment. The selection lives in the table screen's tampung payment money
 * list: getView pre-checks rows from it, and handlePayment adds entries to it or removes them.
 * After each change, calculate totals the money value of that list plus the table screen's payment
 * list and rewrites the label passed to the constructor. Selection only works while the current
 * action checks as ACTION_ASK_PAYMENT; otherwise the boxes are disabled and clicks change nothing.
 */
package com.prilato.cardsdeal.util.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.CardBean;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupMoneyAdapter extends BaseAdapter {

	private static Logger log = LoggerFactory.getLogger(PopupMoneyAdapter.class);
	private List<Integer> elements;
	private AppCompatActivity ctx;
	/**
	 * Label that calculate rewrites with the running total. It is reused across calls, so only the
	 * part after the total marker is replaced.
	 */
	private TextView text;

	/**
	 * Each element is a card key. It is drawn as an image and, on click, looked up as a player
	 * card.
	 */
	public PopupMoneyAdapter(AppCompatActivity ctx, List<Integer> elements, TextView text) {
		this.elements = elements;
		log.info("elementsSize "+elements.size());
		this.ctx = ctx;
		this.text = text;

		Constant.gameMethod.checkIdle(null, Constant.monopolyTableScreen.getPopupDialog());
	}

	public int getCount() {
		return elements.size();
	}

	public Object getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.popup_money_content, parent, false);
			holder = new ViewHolder();
		
			holder.chkBox = (CheckBox) convertView.findViewById(R.id.chkBox);
			holder.icon = (LinearLayout) convertView.findViewById(R.id.prop_frame);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so the box is cleared before being re-checked from the shared
		// selection. Otherwise a reused row would keep the previous card's check.
		holder.chkBox.setChecked(false);
		fillMoney(holder.icon, (Integer)getItem(position));
		// A row is checked when its key matches any key in the tampung list. For example, keys
		// {12, 30} check only the rows for 12 and 30.
		if(Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0){
			for (int i = 0; i < Constant.monopolyTableScreen.getTampungPaymentMoneyList().size(); i++) {
				if(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i) == (Integer) getItem(position)){
					holder.chkBox.setChecked(true);
				}
			}
		}

		// Only the pay action (105) allows selecting money cards
		if(Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) != Constant.ACTION_ASK_PAYMENT){
			holder.chkBox.setEnabled(false);
		}

		final CheckBox chkbox = holder.chkBox;

		holder.chkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself, so it is set back before handlePayment reads it.
				chkbox.toggle();
				handlePayment((Integer) getItem(position), chkbox);
			}
		});

		// A tap on the row goes straight to handlePayment, which flips the box itself, so a row
		// tap and a box tap end in the same state.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePayment((Integer) getItem(position), chkbox);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		LinearLayout icon;
		CheckBox chkBox;
	}
	
	/**
	 * Sums the money value of every card keyed in the payment list and in the tampung list; a key
	 * with no card found adds nothing. The label keeps whatever comes before the total marker and
	 * gets the new sum. For example, 'Pay rent' becomes 'Pay rent. Total to pay: 5', and after a
	 * card worth 3 is added it becomes 'Pay rent. Total to pay: 8'.
	 */
	private void calculate(){
		int totalSelected = 0;
		if(Constant.monopolyTableScreen.getPaymentList().size() > 0){
			for (int i = 0; i < Constant.monopolyTableScreen.getPaymentList().size(); i++) {
				CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getPaymentList().keyAt(i));
				if(cb != null ){
					totalSelected = totalSelected + cb.getCardTypeBean().getMoneyValue();
				}
			}
		}
		
		if(Constant.monopolyTableScreen.getTampungPaymentMoneyList().size() > 0){
			for (int i = 0; i < Constant.monopolyTableScreen.getTampungPaymentMoneyList().size(); i++) {
				CardBean cb = CardService.findCard(Constant.monopolyTableScreen.getTampungPaymentMoneyList().keyAt(i));
				if(cb != null ){
					totalSelected = totalSelected + cb.getCardTypeBean().getMoneyValue();
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		if(text.getText().toString().contains(". Total to pay: ")){
			String[] split = text.getText().toString().split(". Total to pay: ");
			sb.append(split[0]).append(". Total to pay: ").append(totalSelected);
		}
		else{
			sb.append(text.getText()).append(". Total to pay: ").append(totalSelected);
		}
		
		text.setText(sb.toString());
		
		sb.delete(0, sb.length());
	}
	
	/**
	 * Flips the selection of one card key while holding a lock on this adapter. Outside the
	 * ask-payment action, or when no player card has the key, only a log line results. Otherwise
	 * it plays a click, sets the card's paymentBy to 0, then either unchecks the box and removes
	 * the key or checks it and stores a clone. It then recalculates the label and dismisses the
	 * popup window.
	 */
	private void handlePayment(int key, CheckBox chkBox){
		synchronized (this) {
			/* Debug logging of money cards */
			List<PlayerCardBean> pcbList = PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_BANK);
			for (PlayerCardBean b : pcbList) {
				log.info("b key "+b.getCardKey());
				CardBean cb = CardService.findCard(b.getCardKey());
				log.info("b MoneyValue "+cb.getCardTypeBean().getMoneyValue());
			}
			
			log.info("chkBox key "+key);
			if(Constant.gameMethod.checkAction(Constant.ACTION_ASK_PAYMENT) == Constant.ACTION_ASK_PAYMENT){

				PlayerCardBean pcb = PlayerCardService.findPlayerCardByKey(key);
				
				if(pcb == null){
					log.info("pcb == null key "+key);
				} else {
					pcb.setPaymentBy(0);
					// The player goes into the shared static Constant.bgMusic field and replaces
					// whatever that field held.
					Constant.bgMusic = MediaPlayer.create(ctx, R.raw.slide_click);
					Constant.bgMusic.start();
					// The box state decides whether to add or remove. From the checkbox listener
					// the box was toggled back first, so this sees the state before the tap.
					if(chkBox.isChecked()){
						
						chkBox.setChecked(false);
						Constant.monopolyTableScreen.removeTampungPaymentMoneyList(pcb.getCardKey());	
						calculate();
							
					} else {
						
						chkBox.setChecked(true);
						Constant.monopolyTableScreen.addTampungPaymentMoneyList((PlayerCardBean) pcb.clone());
						calculate();
						
					}				
					Constant.gameMethod.dismissPopupWindow();		
				}	
			}
		}		
	}

	private void fillMoney(LinearLayout ly, int key) {

		addPopUpProp(key, ly);

	}

	private void addPopUpProp(int key, LinearLayout ly) {
		log.info("addPopUpProp");
		ImageView iv = addPopUpImage(key);
		Constant.gameLayout.layoutPopUpMoney(ly, iv);
		log.info("addPopUpProp End");
	}
	
	/**
	 * A new ImageView is created on every bind, and the game method loads the key's medium image
	 * into it.
	 */
	private ImageView addPopUpImage(int key) {
		log.info("addPopUpImage key "+key);
		ImageView iv = new ImageView(ctx);
		Constant.gameMethod.setImageBitmap(iv, key, 0, Constant.IMAGE_TYPE_MEDIUM);
		log.info("addPopUpImageProperty End");
		return iv;
	}

}

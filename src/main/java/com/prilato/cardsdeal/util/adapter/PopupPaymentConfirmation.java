/*
 * Shows a read-only popup list with one card image per card key and no click handling or
 * selection. getView reuses a holder for the row's frame. fillMoney takes the key at the row
 * position, and addPopUpProp builds an ImageView with the medium image and hands it to the game
 * layout for placement.
 */
package com.prilato.cardsdeal.util.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupPaymentConfirmation extends BaseAdapter {

	private static Logger log = LoggerFactory.getLogger(PopupPaymentConfirmation.class);
	private List<Integer> elements;
	private AppCompatActivity ctx;

	/**
	 * The keys are kept as given; getCount and fillMoney read them directly.
	 */
	public PopupPaymentConfirmation(AppCompatActivity ctx, List<Integer> elements) {
		this.elements = elements;
		this.ctx = ctx;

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

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, hence the suppressed lint warning, so the XML
			// root's layout params are not resolved against the list.
			convertView = inflater.inflate(R.layout.popup_payment_confirmation, null);

			log.info("getView Position "+position);

			holder = new ViewHolder();
		
			holder.icon = (LinearLayout) convertView.findViewById(R.id.prop_frame);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The row position is passed, not the key; fillMoney resolves the key itself.
		fillMoney(holder.icon, position);

		return convertView;
	}

	private class ViewHolder {
		LinearLayout icon;
	}

	private void fillMoney(LinearLayout ly, int position) {

		// Nothing is drawn when the list is null or empty.
		if (elements != null && elements.size() > 0) {

			log.info("location Position "+position);
			int key = elements.get(position);
			addPopUpProp(key, ly);

		}
	}

	private void addPopUpProp(int key, LinearLayout ly) {
		log.info("addPopUpProp");
		ImageView iv = addPopUpImage(key);
		Constant.gameLayout.layoutPopUpMoney(ly, iv);
		log.info("addPopUpProp End");
	}
	
	/**
	 * Creates a new ImageView on each call and lets the game method load the key's medium-size
	 * image into it.
	 */
	private ImageView addPopUpImage(int key) {
		log.info("addPopUpImage key "+key);
		ImageView iv = new ImageView(ctx);
		Constant.gameMethod.setImageBitmap(iv, key, 0, Constant.IMAGE_TYPE_MEDIUM);
		log.info("addPopUpImageProperty End");
		return iv;
	}

}

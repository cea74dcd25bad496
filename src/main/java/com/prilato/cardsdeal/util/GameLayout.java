package com.prilato.cardsdeal.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilato.cardsdeal.ui.MonopolyTableScreen;
import com.prilato.cardsdeal.util.bean.PlayerCardBean;
import com.prilato.cardsdeal.util.card.CardView;
import com.prilato.cardsdeal.util.rules.BankRules;
import com.prilato.cardsdeal.util.service.CardService;
import com.prilato.cardsdeal.util.service.PlayerCardService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out the card views of the table. The views are read from Constant.monopolyTableScreen at
 * every call, because startGameView binds them again for each game. In every hand layout the child
 * index is the card's number.
 */
public class GameLayout {

	private static Logger log = LoggerFactory.getLogger(GameLayout.class);
	private AppCompatActivity activity;
	private Context context;

	public GameLayout(AppCompatActivity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Offsets the draw pile so that only the top 20 cards step out; b is true when a card was just
	 * taken, which lowers countDeck1Back by one.
	 */
	public void updateDeck1(boolean b) {
		MonopolyTableScreen s = Constant.monopolyTableScreen;
		if (b && s.getCountDeck1Back() > 0) {
			s.setCountDeck1Back(s.getCountDeck1Back() - 1);
		}
		for (int i = 0; i < s.getmLayout1().getChildCount(); i++) {
			((CardView) s.getmLayout1().getChildAt(i)).updateTranslation(Math.max(0, i - s.getCountDeck1Back()));
		}
	}

	/**
	 * Attaches to deck_frame2 the discard pile card that DeckRules.addNewDeck2Card has just put in
	 * the stack; addmLayout2 makes it tappable.
	 */
	public void updateDeck2() {
		MonopolyTableScreen s = Constant.monopolyTableScreen;
		RelativeLayout ly = s.getmLayout2();
		for (int i = 0; i < s.getmStackCardsDeck2().size(); i++) {
			CardView cv = s.getmStackCardsDeck2().valueAt(i);
			if (cv.getParent() == null) {
				cv.updateTranslation(Math.min(ly.getChildCount(), 20));
				s.addmLayout2(cv, new RelativeLayout.LayoutParams(ly.getWidth() * 2, ly.getHeight() * 2));
			}
		}
	}

	/**
	 * Takes the card with this key off the draw pile; an unknown key does nothing.
	 */
	public void removeDeck1Card(int cardKey) {
		CardView cv = Constant.monopolyTableScreen.getmStackCardsDeck1(cardKey);
		if (cv != null) {
			Constant.monopolyTableScreen.removeViewmLayout1(cv);
			Constant.monopolyTableScreen.removemStackCardsDeck1(cardKey);
			cv.setImageDrawable(null);
			updateDeck1(true);
		}
	}

	public void clearHandLayout(int playerPosition) {
		MonopolyTableScreen s = Constant.monopolyTableScreen;
		switch (playerPosition) {
			case 1: s.removeAllP1HandLayout(); break;
			case 2: s.removeAllP2HandLayout(); break;
			case 3: s.removeAllP3HandLayout(); break;
			case 4: s.removeAllP4HandLayout(); break;
			case 5: s.removeAllP5HandLayout(); break;
		}
	}

	/**
	 * Removes the view of hand card number before the later cards are renumbered; the face-down
	 * hands of seats 2 to 5 lose their last view when number is out of range.
	 */
	public void updateRemoveHand(int position, int number) {
		LinearLayout ly = hand(position);
		if (ly != null && position > 1 && number >= ly.getChildCount()) {
			number = ly.getChildCount() - 1;
		}
		if (ly != null && ly.getChildAt(number) != null) {
			ly.removeViewAt(number);
			updateHandCard(position);
		}
	}

	/**
	 * Called after a card view was appended to the hand: turns seat 1's new card as its selected
	 * key says, then overlaps the cards so the hand fits its frame.
	 */
	public void updateHandCard(int position) {
		LinearLayout ly = hand(position);
		if (ly != null && ly.getChildCount() > 0) {
			if (position == 1) {
				drawHandCard(ly, ly.getChildCount() - 1, false);
			}
			overlap(ly, (ImageView) ly.getChildAt(0), room(ly, true), false);
		}
	}

	/**
	 * Redraws seat 1's hand card number after its selected key was stored; other seats are face
	 * down.
	 */
	public void updateHandCardRotate(int number, int playerPosition) {
		if (playerPosition == 1) {
			drawHandCard(hand(1), number, true);
		}
	}

	/**
	 * Makes player 1's bank card open the money dialog (ZoomViewListener position 0).
	 */
	public void updatePlayer1MoneyCard() {
		Constant.gameMethod.applyViewListener(Constant.monopolyTableScreen.getP1MoneyLayout(), 0, 0, 0);
	}

	/**
	 * Adds a property card to set noProp of the seat. Each set is one child of ly (index noProp for
	 * seat 1, noProp / 2 in the two frames of seats 2 to 5) holding its cards cascaded.
	 */
	public void layoutProperties(LinearLayout ly, int noProp, ImageView iv, int position) {
		int index = position == 1 ? noProp : noProp / 2;
		boolean horizontal = ly.getOrientation() == LinearLayout.HORIZONTAL;
		while (ly.getChildCount() <= index) {
			LinearLayout set = new LinearLayout(context);
			set.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			ly.addView(set, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout set = (LinearLayout) ly.getChildAt(index);
		set.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Constant.gameMethod.applyListener(iv, noProp, noProp, position);
		overlap(set, iv, room(ly, false), true);
		overlap(ly, iv, room(ly, true), false);
	}

	public void clearPropertyLayout(int playerPosition) {
		MonopolyTableScreen s = Constant.monopolyTableScreen;
		switch (playerPosition) {
			case 1: s.removeAllP1Property1Layout(); break;
			case 2: s.removeAllP2Property1Layout(); s.removeAllP2Property2Layout(); break;
			case 3: s.removeAllP3Property1Layout(); s.removeAllP3Property2Layout(); break;
			case 4: s.removeAllP4Property1Layout(); s.removeAllP4Property2Layout(); break;
			case 5: s.removeAllP5Property1Layout(); s.removeAllP5Property2Layout(); break;
		}
	}

	/**
	 * Appends a card to a popup row; the caller clears the row first.
	 */
	public void layoutPopUpProperties(LinearLayout ly, ImageView iv) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		ly.addView(iv, lp);
	}

	/**
	 * Shows exactly one card in a money row, which may be a recycled one.
	 */
	public void layoutPopUpMoney(LinearLayout ly, ImageView iv) {
		ly.removeAllViews();
		layoutPopUpProperties(ly, iv);
	}

	/**
	 * Seat 1 loses its bank card; every seat's money text is computed again.
	 */
	public void clearMoneyLayout(int position) {
		if (position == 1) {
			Constant.monopolyTableScreen.removeAllP1MoneyLayout();
		}
		new BankRules(activity).calculateOtherPositionMoney(position);
	}

	/**
	 * Empties the whole table. Safe before any game, when no view or stack exists yet.
	 */
	public void resetLayout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MonopolyTableScreen s = Constant.monopolyTableScreen;
				s.removeAllmLayout1();
				s.removeAllmLayout2();
				if (s.getmStackCardsDeck1() != null) {
					s.removeAllmStackCardsDeck1();
				}
				if (s.getmStackCardsDeck2() != null) {
					s.removeAllmStackCardsDeck2();
				}
				s.removeAllP1MoneyLayout();
				for (int n = 1; n <= 5; n++) {
					clearHandLayout(n);
					clearPropertyLayout(n);
				}
				s.setLyProperty(null);
				log.info("resetLayout");
			}
		});
	}

	private LinearLayout hand(int position) {
		MonopolyTableScreen s = Constant.monopolyTableScreen;
		switch (position) {
			case 1: return s.getP1HandLayout();
			case 2: return s.getP2HandLayout();
			case 3: return s.getP3HandLayout();
			case 4: return s.getP4HandLayout();
			case 5: return s.getP5HandLayout();
			default: return null;
		}
	}

	/**
	 * Draws seat 1's hand card number turned 180 degrees when it is a wildcard whose selected key
	 * is not the default one; when always is false an upright card is left as it is.
	 */
	private void drawHandCard(LinearLayout ly, int number, boolean always) {
		for (PlayerCardBean pcb : PlayerCardService.findPlayerCard(1, Constant.PLAYER_CARD_TYPE_HAND)) {
			if (pcb.getNumber() != number || !(ly.getChildAt(number) instanceof ImageView)) {
				continue;
			}
			int degree = pcb.getCardKey() < 105 && pcb.getCardType() == Constant.CARD_TYPE_PROPERTY_WILDCARD && pcb.getCardSelectedKey()
					!= CardService.findCard(pcb.getCardKey()).getCardTypeBean().getDefaultKey() ? 180 : 0;
			if (always || degree != 0) {
				Constant.gameMethod.setImageBitmap((ImageView) ly.getChildAt(number), pcb.getCardKey(), degree, Constant.IMAGE_TYPE_MEDIUM);
			}
		}
	}

	/**
	 * Free length of ly along its orientation (along true) or across it.
	 */
	private int room(LinearLayout ly, boolean along) {
		return (ly.getOrientation() == LinearLayout.HORIZONTAL) == along
				? ly.getWidth() - ly.getPaddingLeft() - ly.getPaddingRight()
				: ly.getHeight() - ly.getPaddingTop() - ly.getPaddingBottom();
	}

	/**
	 * Overlaps the children of ly, each as long as card along ly, evenly so that they fit in room;
	 * a cascade leaves a quarter of each card showing at most. room 0 (not laid out) fits nothing.
	 */
	private void overlap(LinearLayout ly, ImageView card, int room, boolean cascade) {
		boolean horizontal = ly.getOrientation() == LinearLayout.HORIZONTAL;
		Drawable d = card.getDrawable();
		int size = d == null ? 0 : horizontal ? d.getIntrinsicWidth() : d.getIntrinsicHeight();
		int n = ly.getChildCount();
		int m = n > 1 && room > 0 && n * size > room ? (n * size - room + n - 2) / (n - 1) : 0;
		m = Math.max(m, cascade ? size - size / 4 : 0);
		for (int i = 1; i < n; i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ly.getChildAt(i).getLayoutParams();
			if (horizontal) {
				lp.leftMargin = -m;
			} else {
				lp.topMargin = -m;
			}
		}
		ly.requestLayout();
	}
}

/*
 * A callback pair for being told when a card flip starts and when it ends.
 */
package com.prilato.cardsdeal.util.listener;

public interface CardFlipListener {

    void onCardFlipStart();
    void onCardFlipEnd();
}

/*
 * Forwards Play Games invitation events to the shared game methods held in Constant. A new
 * invitation goes straight to invitationToPlay. A removal clears the stored incoming invitation id
 * and redraws the current screen only when the removed id matches the stored one.
 */
package com.prilato.cardsdeal.util.listener;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.prilato.cardsdeal.util.Constant;

public class InternetOnInvitationReceivedListener implements OnInvitationReceivedListener {
    @Override
    public void onInvitationReceived(Invitation invitation) {
        Constant.gameMethod.invitationToPlay(invitation);
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        if (Constant.mIncomingInvitationId != null && Constant.mIncomingInvitationId.equals(invitationId)) {
            Constant.mIncomingInvitationId = null;
            Constant.gameMethod.switchToScreen(Constant.mCurScreen);
        }
    }
}

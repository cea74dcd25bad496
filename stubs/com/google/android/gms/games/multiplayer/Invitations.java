// Stand-in for Games.Invitations: keeps the registered listener in the public field listener,
// so a test can hand it an Invitation.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {
    public volatile OnInvitationReceivedListener listener;

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        this.listener = listener;
    }
}

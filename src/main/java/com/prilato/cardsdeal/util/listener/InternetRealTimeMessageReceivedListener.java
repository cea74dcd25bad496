/*
 * Decodes each incoming real-time message into a string and passes it, together with the sender's
 * player name, to syncMessageCommunication on the shared game methods in Constant.
 */
package com.prilato.cardsdeal.util.listener;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetRealTimeMessageReceivedListener implements RealTimeMessageReceivedListener {
    private static Logger log = LoggerFactory.getLogger(InternetRealTimeMessageReceivedListener.class);

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        // messages are handled one at a time, locked on the application context
        synchronized (Constant.gameMethod.getActivity().getApplicationContext()) {
            byte[] buf = rtm.getMessageData();
            String sender = rtm.getSenderParticipantId();

            // find the name
            String senderName = "No name";
            // The sender's participant id is looked up among the stored players; when none
            // matches, the name stays "No name".
            Player p = PlayerService.findPlayer(sender);
            if(p != null){
                senderName = p.get_name();
            }
            // new String(byte[]) uses the platform default charset, so senders must encode their
            // messages the same way.
            String s = new String(buf);
            log.debug("Message received: " + s);
           Constant.gameMethod.syncMessageCommunication(s,senderName);
        }
    }
}

/*
 * Each run does three things in order. First, if no game is in progress and the internet flag is
 * set, it sends a name-change sync to every player with flag 0. Next, it takes the first queued
 * pending sequence code and either re-requests it or drops it. Last, it re-sends the first queued
 * pending sequence. It then replaces itself with a new timer and task that fire once, five seconds
 * later.
 */
package com.prilato.cardsdeal.util.timer;

import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.bean.PendingSequenceBean;
import com.prilato.cardsdeal.util.bean.PendingSequenceCodeBean;
import com.prilato.cardsdeal.util.bean.SequenceBean;
import com.prilato.cardsdeal.util.bean.SequenceCodeBean;
import com.prilato.cardsdeal.util.service.PendingSequenceCodeService;
import com.prilato.cardsdeal.util.service.PendingSequenceService;
import com.prilato.cardsdeal.util.service.PlayerService;
import com.prilato.cardsdeal.util.service.SequenceCodeService;
import com.prilato.cardsdeal.util.service.SequenceService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingSequenceTaskTimer extends TimerTask{

	private static Logger log = LoggerFactory.getLogger(PendingSequenceTaskTimer.class);
    @Override
    public void run()
    {
    	// The lock is on this task instance only, and each run schedules a new instance, so
    	// separate runs do not share a lock.
    	synchronized (this) {
    		if(!Constant.mPlaying && Constant.isInternet){
    			List<Player> players = PlayerService.findPlayersByFlag(0);
    			if(players != null){
	    			if(players.size() > 0){
	    				log.info("<<<***players.size()***>>> "+players.size());
	    				for(Player p : players){
	    					log.info("<<<***syncChangeName***>>>: "+p.get_name() +
    								" PlayFlag "+p.getPlayFlag());
	    					// The message is empty and the last argument is always true here,
	    					// because this branch runs only when no game is in progress.
	    					Constant.gameMethod.syncRequestBeforeSeq("syncChangeName", "", p.get_address(),true);
	    					
    					}
	    			}
    			}
    		}
    		List<PendingSequenceCodeBean> listBefore = PendingSequenceCodeService.findPendingSequences();
	    	if(listBefore != null){
	    		if(listBefore.size() > 0){
	    			if(listBefore.get(0) != null){
	    				// Only the head of the queue is handled, so at most one code entry is
	    				// processed per run.
	    				PendingSequenceCodeBean b = (PendingSequenceCodeBean) listBefore.get(0).clone();
	    				SequenceCodeBean seq = SequenceCodeService.findSequence(b.getSeqCode());
	    				String localAddress = Constant.gameMethod.getLocalAddress();
	    				// If the address is remote but the sequence is not found, neither branch
	    				// matches, so the entry stays queued and is retried on the next run.
	    				if(seq != null && !b.getPlayerAddress().equals(localAddress)){
	    					log.info("<<<***syncRequestSeq***>>>: "+b.getSeqCode() +
		 							" seq.getMessage() "+seq.getMessage());
	    					// The last argument follows the playing state: false during a game,
	    					// true otherwise.
	    					if(Constant.mPlaying){
	    						Constant.gameMethod.syncRequestBeforeSeq(b.getSeqCode(),
		 								seq.getMessage(),b.getPlayerAddress(),false);
	    					}else{
	    						Constant.gameMethod.syncRequestBeforeSeq(b.getSeqCode(),
		 								seq.getMessage(),b.getPlayerAddress(),true);
	    					}            					
	    				}else if(b.getPlayerAddress().equals(localAddress)){
	    					// Pending entries addressed to this device are dropped
	    					PendingSequenceCodeService.deleteSequence((PendingSequenceCodeBean) b.clone());
						}
	    			}
	    		}
	    	}
	    	List<PendingSequenceBean> list = PendingSequenceService.findPendingSequences();
	    	if(list != null){
	    		if(list.size() > 0){
	    			if(list.get(0) != null){
	    				// This method does not remove the entry, so it is sent again on every run
	    				// for as long as it stays queued.
	    				PendingSequenceBean b = (PendingSequenceBean) list.get(0).clone();
					
						SequenceBean seq = SequenceService.findSequence(b.getSeqId());
						if(seq != null){
			            	log.info("<<<***syncRequestSeq***>>>: "+b.getSeqId() +
			 							" seq.getMessage() "+seq.getMessage() +
			 							" PlayerAddress " + b.getPlayerAddress());
			            	Constant.gameMethod.syncRequestSeq(b.getSeqId(),
			 								seq.getMessage());
				            	
						}
	    			}
	    		}
	    	}
	    	
	    	// Reschedule a fresh task to run again in 5 seconds
    		Constant.gameMethod.cancelPendingTimer();
            // Cancelling first stops the previous timer before the new one is stored. If anything
            // above throws, these lines are never reached and the five-second cycle stops.
            Constant.monopolyTableScreen.setPendingTimerTask(new PendingSequenceTaskTimer());
            Constant.monopolyTableScreen.setPendingTimer(new Timer());
            Constant.monopolyTableScreen.getPendingTimer().schedule(Constant.
            		monopolyTableScreen.getPendingTimerTask(), 5000);
    	}
    }

}

package com.jalriren.controls.utl.tracker;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;
import java.util.Iterator;

//this is a template class for intermittent Malfunction tracker
//MalTracks keeps a set of tracks, each counting malfunction time within its cycle
public class TestTracker{

    private String TAG = TestTracker.class.getName();

    /**
     * Expired tracks are moved into trackPools and are taken back by addNewTrack instead of being
     * allocated again.
     */
    class MalTracks{

        ArrayList<MalFuncTrack> trackPools = new ArrayList<>();
        ArrayList<MalFuncTrack> tracks = new ArrayList<>();
        
        //caller should feed frame by frame
        //return true if any one of the track labeled malfunc
        boolean checkTracks(boolean mal_func){
            boolean mal_func_set = false;

            Iterator<MalFuncTrack> it = tracks.iterator();
            while(it.hasNext()){
                MalFuncTrack track = it.next();
                //proceed to move the dead track to pool
                if(!track.isInCycle()){
                    // This uses the iterator's remove so the list can change during the loop.
                    it.remove();
                    trackPools.add(track);
                    continue;
                }
                //continue on to check for malfunc
                track.chkMalFunc(mal_func);
                if(track.isMalFunc()) mal_func_set = true;
            }

            return mal_func_set;
        }

        // set started track either brand new or from the pool immediately so next frame check can proceed on it
        void addNewTrack(){
            MalFuncTrack track;
            if(trackPools.isEmpty()){
                track = new MalFuncTrack();
                RuleUtil.d(TAG, "create a new track");
            } else {
                // The pooled track is reset(), so its timers start a fresh cycle.
                track = trackPools.get(0);
                trackPools.remove(0);
                track.reset();
                RuleUtil.d(TAG, "add track from pools");
            }

            tracks.add(track);

        }

    }

    class MalFuncTrack{
        SimplePollingTimer total;
        SimplePollingTimer malFunc;

        //cycle timeout 
        int resetMalFuncTimeoutThld;

        //malfunc timeout
        int malFuncTimeoutThld;

        void reset(){
            total.start();
            malFunc.start();
        }

        MalFuncTrack(){
            total = new SimplePollingTimer();
            malFunc = new SimplePollingTimer();
            reset();

        }

        /**
         * The thresholds default to 0 unless something assigns them.
         */
        boolean isInCycle(){
            return !(total.isTimeout(resetMalFuncTimeoutThld));

        }

        boolean isMalFunc(){
            return isInCycle()?malFunc.isTimeout(malFuncTimeoutThld):false;
        }

        // this check is only for ready to kick off the Malfunc time count
        void chkMalFunc(boolean on_mal_func){
            //when new track added, it has started
            //only need to deal with the malfunc 
            if(isInCycle()){
                if(on_mal_func){
                    if(!malFunc.isTicking()) malFunc.resume();
                } else {
                    malFunc.pause();
                }
            }
            
        }

        
    }
}

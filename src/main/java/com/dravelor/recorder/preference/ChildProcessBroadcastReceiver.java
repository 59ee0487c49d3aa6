/*
 * Lazily created singleton that both sends and receives package-scoped broadcasts carrying an int
 * type, an int status and an optional Serializable payload, and passes each received broadcast to
 * every registered listener. sendType and sendTypeAndData build intents with the same action
 * string that onReceive checks for, so a send and a receive meet on this one action. Neither send
 * method sets STATUS, so for broadcasts they produce, listeners always get -1 as the status.
 */
package com.dravelor.recorder.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChildProcessBroadcastReceiver extends BroadcastReceiver {

    /** The action this receiver is registered for. */
    public static final String ACTION = "com.photolab.camera.preference.ChildProcessBroadcastReceiver";

    private Context context;
    private List<ResultListener> listeners ;
    /**
     * Holds the single instance despite its method-like name; created on the first getInstance
     * call and kept for the life of the process.
     */
    private static ChildProcessBroadcastReceiver getInstance;

    private ChildProcessBroadcastReceiver() {
        listeners = new ArrayList<ResultListener>();
        context = AppContextHolder.getContext();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and create
     * two instances with separate listener lists.
     */
    public synchronized static ChildProcessBroadcastReceiver getInstance(){
        if(getInstance==null){
            getInstance = new ChildProcessBroadcastReceiver();
        }
        return getInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal matches ACTION, so only broadcasts built by the send methods below, or by
        // anything using the same action, reach the listeners.
        if (intent != null && TextUtils.equals(intent.getAction(), "com.photolab.camera.preference.ChildProcessBroadcastReceiver")) {
            // Missing extras fall back to -1 for TYPE and STATUS and to null for DATA, so sendType
            // delivers a null object.
            int type = intent.getIntExtra("TYPE", -1);
            int status = intent.getIntExtra("STATUS", -1);
            Serializable object = intent.getSerializableExtra("DATA");
            if(listeners.size()>0){
                for(ResultListener listener:listeners){
                    listener.onResult(type, status, object);
                }
            }
        }
    }

    /**
     * There is no way to remove a listener; adding the same one twice makes it run twice per
     * broadcast.
     */
    public synchronized void addListener(ResultListener listener){
        listeners.add(listener);
    }

    public interface ResultListener {
        void onResult(int type, int result, Serializable object);
    }

    public void sendType(int type) {
        Intent broadcast = new Intent("com.photolab.camera.preference.ChildProcessBroadcastReceiver");
        // Limiting the intent to this app's package keeps other apps from receiving these
        // broadcasts.
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("TYPE", type);
        context.sendBroadcast(broadcast);
    }

    public void sendTypeAndData(int type, Serializable serializable) {
        Intent broadcast = new Intent("com.photolab.camera.preference.ChildProcessBroadcastReceiver");
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("TYPE", type);
        broadcast.putExtra("DATA", serializable);
        context.sendBroadcast(broadcast);
    }

}

/*
 * Runs emoji pack refreshes on a dedicated background HandlerThread and tells the registered
 * listeners when one finishes. Both message kinds are handled on that thread, so the listeners'
 * onReady callbacks run there, not on the main thread.
 */
package com.dravelor.recorder.video.container.emoji;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ox.component.AppContextHolder;

import java.util.ArrayList;

public class EmojiUpdateHandler {

	private static final int MSG_WHAT_RELOAD = 0x0101;
	private static final int MSG_WHAT_RELOAD_FINISHED = 0x0100;

	private static final String TAG = EmojiUpdateHandler.class.getSimpleName();
	private Handler handler;
	private Looper looper;
	private HandlerThread thread;

	private ArrayList<EmojiLoadCallback> listeners = new ArrayList<EmojiLoadCallback>();

	public EmojiUpdateHandler() {
		// getLooper below blocks until the started thread has prepared its looper.
		this.thread = new HandlerThread(TAG, 5);
		this.thread.start();
		this.looper = this.thread.getLooper();
		createHandler(looper);
	}

	private void createHandler(Looper looper) {
		this.handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Only touches the singleton, which creates it or applies a pending dirty
					// reload, and then notifies the listeners.
					case MSG_WHAT_RELOAD_FINISHED: {
						EmojiManager.getInstance();
						for (EmojiLoadCallback listener : listeners) {
							listener.onReady();
						}
						break;
					}
					// Forces a full reload of the pack registry before notifying the listeners.
					case MSG_WHAT_RELOAD: {
						EmojiManager manager = EmojiManager.getInstance();
						manager.reload(AppContextHolder.getContext());
						for (EmojiLoadCallback listener : listeners) {
							listener.onReady();
						}
						break;
					}
					default:
						break;
				}
			}
		};
	}

	public void requestReload() {
		// Posts MSG_WHAT_RELOAD_FINISHED, so a full reload happens only when the manager is not
		// yet created or is marked dirty.
		handler.sendEmptyMessage(MSG_WHAT_RELOAD_FINISHED);
	}

	/**
	 * Listeners are called in the order they were added, on the handler thread.
	 */
	public void addListener(EmojiLoadCallback listener) {
		this.listeners.add(listener);
	}

	/**
	 * Ends the handler thread; reload requests after this are dropped.
	 */
	public void quit() {
		thread.quit();
	}

}

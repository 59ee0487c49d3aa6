/*
 * Request callback that ignores failure and, on success, parses non-empty text as a JSON object,
 * printing the stack trace when the text is not valid JSON.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.dravelor.recorder.store.request.StoreRequest;

import org.json.JSONException;
import org.json.JSONObject;

class ParseCallback implements StoreRequest.Callback {
    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Receives a request's raw JSON answer text or a DCError.
 */
package com.brinezo.gift.client;

import com.brinezo.gift.client.models.DCError;

public interface DCApiClientCallback {
    void onGetResult(String jsonString, DCError error);
}

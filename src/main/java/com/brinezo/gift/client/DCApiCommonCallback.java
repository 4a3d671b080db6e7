/*
 * Receives a parsed result object or a DCError, as registration does.
 */
package com.brinezo.gift.client;

import com.brinezo.gift.client.models.DCError;

public interface DCApiCommonCallback {
    void onGetResult(Object object, DCError error);
}

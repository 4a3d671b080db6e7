/*
 * A failed request: a status such as 401 or 404, and text to show.
 */
package com.brinezo.gift.client.models;

public class DCError {
    public int status_code;
    public String detail;
}

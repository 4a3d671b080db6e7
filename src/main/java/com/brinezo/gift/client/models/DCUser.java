/*
 * A registered user: server id, auth token and profile.
 */
package com.brinezo.gift.client.models;

public class DCUser {
    public int id;
    public String auth_token;
    public DCUserProfile profile;
}

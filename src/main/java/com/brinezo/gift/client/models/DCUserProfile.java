package com.brinezo.gift.client.models;

public class DCUserProfile {
    public int id;
    public String inviteCode;
    public int coinCount;
    public int friendsCount;
    public double coinsFromFriends;
    /** UTC, "yyyy-MM-ddTHH:mm:ssZ"; null until the first daily sign-in. */
    public String signDate;
    public Settings settings;

    /** The server's rules for this user. */
    public static class Settings {
        public int friends_profit_percent;
        public int coin_read_guidance_income;
        public int coin_fill_invite_code_income;
        public int coin_rate_income;
        public int coin_daily_sign_income;
        /** True hides the rate task. */
        public boolean d_rank;
    }
}

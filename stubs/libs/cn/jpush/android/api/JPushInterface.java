package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/** Stand-in for the JPush push service's client: keeps the alias and tags it was given; sends nothing. */
public class JPushInterface {

    public static String alias;
    public static Set<String> tags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}

/*
 * In this stub the four values are public fields set by the builder. The real SDK class exposes
 * them through getters.
 */
package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's share SDK: the link to share, with its title, description and image. */
public class ShareLinkContent {

    public final Uri imageUrl;
    public final String contentTitle;
    public final String contentDescription;
    public final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        imageUrl = builder.imageUrl;
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private Uri imageUrl;
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

// Stand-in for the Facebook SDK's ShareLinkContent (sign-in service, not served by any registry
// here): the link to share, built with its Builder.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the title, description, link, image and people ids set on its Builder but has no getters,
 * unlike the Facebook SDK's class, so the values come out only through toString, which ShareApi
 * logs.
 */
public final class ShareLinkContent {

    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;
    private final Uri imageUrl;
    private final List<String> peopleIds;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        peopleIds = builder.peopleIds;
    }

    @Override
    public String toString() {
        return "ShareLinkContent{title=" + contentTitle + ", description=" + contentDescription
                + ", url=" + contentUrl + ", image=" + imageUrl + ", people=" + peopleIds + "}";
    }

    public static class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;
        private Uri imageUrl;
        private List<String> peopleIds;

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

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds == null ? null : new ArrayList<String>(peopleIds);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

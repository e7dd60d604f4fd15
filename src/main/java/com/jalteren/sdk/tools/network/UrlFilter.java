/*
 * Base predicate that rejects null or empty URLs and otherwise parses the URL into the shared uri
 * field, which subclasses read after calling apply.
 */
package com.jalteren.sdk.tools.network;

import android.net.Uri;
import android.text.TextUtils;

import com.jalteren.sdk.utils.CollectionUtils;

/**
 * Filter url.
 */
public abstract class UrlFilter implements CollectionUtils.IPredicate<String> {

    public Uri uri;

    @Override
    public boolean apply(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        uri = Uri.parse(url);
        return true;
    }
}

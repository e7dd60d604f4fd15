package com.jalteren.sdk.tools.network;

import android.text.TextUtils;

/**
 * Requires query parameter to be present and matched by value for apply to be true.
 */
public final class QueryParamUrlFilter extends UrlFilter {

    public final String name;
    public final String value;


    public QueryParamUrlFilter(String paramName, String paramValue) {
        name = paramName;
        value = paramValue;
    }

    @Override
    public boolean apply(String url) {
        // The base call parses the URL into uri, so it must run before uri is read.
        boolean applied = super.apply(url);
        if (!applied) {
            return false;
        }

        String param = uri.getQueryParameter(name);
        // A missing or empty parameter never matches, and the value is compared ignoring case.
        return !TextUtils.isEmpty(param) && param.equalsIgnoreCase(value);
    }

}

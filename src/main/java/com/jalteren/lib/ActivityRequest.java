/*
 * Holds two enums of request and result codes whose integer code is each constant's declaration
 * position, so RequestCode runs from 0 for REQUEST_CREATE_USER_INCIDENT to 21 for
 * REQUEST_CONFIRM_USER_INCIDENT.
 */
package com.jalteren.lib;

public class ActivityRequest {

    public enum RequestCode {
        REQUEST_CREATE_USER_INCIDENT,
        REQUEST_SELECT_INCIDENT,
        REQUEST_SETTINGS,
        REQUEST_ROUTE_SELECTION,
        REQUEST_SEARCH,
        REQUEST_SEARCH_RESULTS,
        REQUEST_CONTACT_LIST,
        REQUEST_MAP,
        REQUEST_SPLASH_SCREEN,
        REQUEST_REORDER_POINTS,
        REQUEST_SET_FAVOURITE,
        REQUEST_ADD_LOCATION,
        REQUEST_CREATE_LOCATION,
        REQUEST_CHANGE_ROUTE_ON_MAP,
        REQUEST_EDIT_NOTIFICATION,
        REQUEST_ADD_NOTIFICATION,
        REQUEST_REGISTER,
        REQUEST_UPSELL,
        FAVOURITE_EMAIL,
        FAVOURITE_PHONE,
        FAVOURITE_CONTACT,
        REQUEST_CONFIRM_USER_INCIDENT;

        /**
         * The code is the ordinal, so inserting or reordering constants shifts every later value;
         * for example, FAVOURITE_EMAIL is currently 18.
         */
        public int code() { return ordinal(); }
    }

    /**
     * Result Codes returned if the requested activity completes successfully or produces an error
     */
    public enum ResponseCode {
        DELETE_USER_INCIDENT;
        /**
         * DELETE_USER_INCIDENT is the only constant, so it yields 0.
         */
        public int code() { return ordinal(); }
    }
}

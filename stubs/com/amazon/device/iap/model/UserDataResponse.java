/*
 * Stand-in for the Amazon Appstore purchasing SDK (the served one lacks IS_SANDBOX_MODE, and its
 * store is not on these machines): a sandbox store, unpaid unless a test's own call grants a sku.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    /**
     * Lacks the SDK's NOT_SUPPORTED status.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus mStatus;
    private final UserData mUserData;

    public UserDataResponse(RequestStatus status, UserData userData) {
        mStatus = status;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }
}

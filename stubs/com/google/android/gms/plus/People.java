/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/** People of the signed-in player, answered from the stand-in's sign-in service. */
public class People {
    public static class LoadPeopleResult {
        private final Status mStatus;
        private final PersonBuffer mPersonBuffer;

        LoadPeopleResult(Status status, PersonBuffer personBuffer) {
            mStatus = status;
            mPersonBuffer = personBuffer;
        }

        public Status getStatus() {
            return mStatus;
        }

        public PersonBuffer getPersonBuffer() {
            return mPersonBuffer;
        }
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        client.checkConnected();
        return GoogleApiClient.getPlayer();
    }

    /**
     * pageToken is ignored: every visible person comes in one page.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        client.checkConnected();
        if (GoogleApiClient.getPlayer() == null) {
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
        }
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(
                new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(GoogleApiClient.getVisiblePeople())));
    }
}

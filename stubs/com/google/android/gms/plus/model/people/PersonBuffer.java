/*
 * Stand-in for Google Play services, which is not served in a usable form and is a sign-in
 * service: only the members that RuSDK calls, over the in-memory sign-in service of GoogleApiClient.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private List<Person> mPeople;

    public PersonBuffer(List<Person> people) {
        mPeople = people;
    }

    public int getCount() {
        return mPeople.size();
    }

    public Person get(int position) {
        return mPeople.get(position);
    }

    /**
     * After close, getCount throws here; Play services' buffers report 0.
     */
    public void close() {
        mPeople = null;
    }
}

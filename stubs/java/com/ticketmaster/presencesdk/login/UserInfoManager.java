// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the signed-in member's details, here made from what was typed on the sign-in view.
package com.ticketmaster.presencesdk.login;

import java.util.Locale;

public class UserInfoManager {

    public static class MemberInfo {
        private final String email;
        private final String firstName;
        private final String lastName;
        private final String postCode;
        private final boolean doNotSell;

        public MemberInfo(String email, String firstName, String lastName, String postCode, boolean doNotSell) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.postCode = postCode;
            this.doNotSell = doNotSell;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        /** Derived from the email, so the same email is the same member. */
        public String getMemberId() {
            return Integer.toHexString(email.toLowerCase(Locale.US).hashCode());
        }

        public String getPostCode() {
            return postCode;
        }

        public String getPreferredLanguage() {
            return Locale.getDefault().getLanguage();
        }

        public String getHmacId() {
            return Integer.toHexString((getMemberId() + ":" + email).hashCode());
        }

        public boolean doNotSellFlag() {
            return doNotSell;
        }

        public Country getArchticsCountry() {
            return new Country();
        }

        public Country getHostCountry() {
            return new Country();
        }
    }

    /** The device's country: mName its English name, mStandard its ISO code. */
    public static class Country {
        public String mName = Locale.getDefault().getDisplayCountry(Locale.US);
        public String mStandard = Locale.getDefault().getCountry();
    }
}

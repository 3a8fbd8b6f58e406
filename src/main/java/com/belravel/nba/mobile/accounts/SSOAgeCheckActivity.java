/*
 * Gates a feature, passed in as a YCUrl string extra, behind a 21-or-older check before opening
 * it. On resume it shows a spinner and asks BelravelAccountManager for an age: the Facebook
 * profile segment when a Facebook account is linked, otherwise the basic profile's ISO 8601 date
 * of birth. A Facebook age range under 21 is denied outright, while a missing, unparsable or
 * under-21 stored birthday, or any failed lookup, falls back to the date picker. The picker's
 * submit button runs the same isUser21 test and then either launches the feature or denies access.
 * View changes made from the account callbacks are posted through mainHandler.
 */
package com.belravel.nba.mobile.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * SSOAgeCheckActivity
 * age gating for a feature reached through a YCUrl.
 */
public class SSOAgeCheckActivity extends LoadingActivity {

    /**
     * Intent extra key whose string value becomes gatedFeatureYCUrl; without it onCreate logs an
     * error and finishes.
     */
    public static final String TAG_FEATURE_YCURL = "SSO aged gated feature ycurl";

    private YCUrl gatedFeatureYCUrl;
    private ProfileData profile;

    /**
     * Gates the lookup in onResume; it is set true in onCreate and nothing in this class clears
     * it, so every resume repeats the account request.
     */
    private boolean requestAge = true;

    @BindView(R.id.sso_age_gate_enter_birthdate_layout)
    LinearLayout birthdayLayout;
    @BindView(R.id.sso_age_gate_date_picker)
    DatePicker datepicker;
    @BindView(R.id.button_text)
    TextView submit;
    @BindView(R.id.sso_age_gate_description)
    TextView description;

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public boolean shouldAutoupdate() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL is built only when the extra is present, so a missing extra leaves the field
        // null and takes the finish branch below.
        if (getIntent().hasExtra(TAG_FEATURE_YCURL)) {
            gatedFeatureYCUrl = new YCUrl(getIntent().getStringExtra(TAG_FEATURE_YCURL));
        }

        if (gatedFeatureYCUrl == null) {
            Log.e("SSOAgeCheck", "No feature to age check");
            finish();
        }

        requestAge = true;

    }

    @Override
    protected boolean usesRefreshButton() {
        return false;
    }

    @Override
    protected void populate() {
        //keep empty
    }

    @Override
    public void populateViews() {
        setContentView(R.layout.sso_age_gate_activity);
        ButterKnife.bind(this);
        Calendar c = Calendar.getInstance();
        datepicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        submit.setText(R.string.sso_age_gate_submit_btn_txt);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestAge) {
            showLoadingSpinner();

            // For a linked Facebook account only the minimum of the age range is checked. A
            // minimum of 18 denies access even though the user may be older, while a minimum of 21
            // or more launches the feature.
            if (BelravelAccountManager.isAccountLinked(AuthenticationType.FACEBOOK)) {
                BelravelAccountManager.getProfileSegment("FACEBOOK", new BelravelAccountManager.AccountRequestListener() {
                    @Override
                    public void onSuccess(AccountRequestType requestType, Object userProfileData) {
                        ProfileData fpd = (ProfileData) userProfileData;
                        //if < 21, deny access, else launch feature
                        if (fpd.getFacebookAgeRangeMin() < 21) {
                            denyAccess();
                        } else {
                            launchFeature();
                        }
                    }

                    // A failed Facebook lookup falls back to manual entry instead of denying
                    // access.
                    @Override
                    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse errorResponse) {
                        //Fall back to manual entry
                        showDOBEntryFields();
                    }
                });
            } else {
                // User did not log in using facebook, try asking the UA server for the date
                BelravelAccountManager.getBasicUserProfile(new BelravelAccountManager.AccountRequestListener() {
                    @Override
                    public void onSuccess(AccountRequestType requestType, Object userProfileData) {
                        ProfileData profileData = (ProfileData) userProfileData;
                        profile = profileData;
                        Date birthday = null;
                        String dob = profileData.getDob();
                        if (TextUtils.isEmpty(dob)) {
                            // User did not specify dob, show manual entry
                            showDOBEntryFields();
                        } else {
                            // User did specify a dob, launch the feature if old enough
                            try {
                                // A dob that fails to parse leaves birthday null, which sends the
                                // user to manual entry below instead of failing the screen.
                                birthday = DateFormatter.DATE_FORMATTER_ISO_8601.parse(dob);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // A stored birthday under 21 is not denied outright; the user still
                            // gets the picker and can enter a date.
                            if (birthday != null && isUser21(birthday)) {
                                launchFeature();
                            } else {
                                // Show manual entry
                                showDOBEntryFields();
                            }
                        }
                    }

                    @Override
                    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse errorResponse) {
                        showDOBEntryFields();
                    }
                });
            }
        }
    }

    /**
     * launch the feature, no regard to age.
     */
    private void launchFeature() {
        // Posted to mainHandler because this runs from the account callbacks as well as from the
        // click handler, and it touches the spinner and starts the next screen.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
                YCUrlResolver.get().resolveUrl(gatedFeatureYCUrl, SSOAgeCheckActivity.this, URLResolver.LaunchType.REPLACE_TOP);
            }
        });

    }

    /**
     * block the user out of this feature for lack of, or too young an, age.
     */
    private void denyAccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The birthday layout is reused as the denial screen. The picker and button are
                // hidden and the description is swapped, so the user cannot retry from here.
                SSOAgeCheckActivity.this.datepicker.setVisibility(View.GONE);
                SSOAgeCheckActivity.this.submit.setVisibility(View.GONE);
                description.setText(R.string.sso_age_gate_denied);
                SSOAgeCheckActivity.this.birthdayLayout.setVisibility(View.VISIBLE);
                hideSpinner();
            }
        });
    }

    /**
     * Show the manual date of birth entry
     */
    private void showDOBEntryFields() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only reveals the entry layout; the picker keeps whatever date it already holds.
                SSOAgeCheckActivity.this.birthdayLayout.setVisibility(View.VISIBLE);
                hideSpinner();
            }
        });
    }

    /**
     * Do the math and figure out if the user is > 21 based on the given birthday
     */
    private boolean isUser21(Date birthday) {
        boolean over21;

        // Computes the 21st birthday by adding 21 years to the birthday, then zeroes the hour,
        // minute and second fields before comparing with now. A birthday exactly 21 years before
        // today puts the threshold on today, so the result is true once the current time passes
        // that reset time. A birthday one day later gives a threshold of tomorrow and returns
        // false.
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);
        cal.add(Calendar.YEAR, 21);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //long check if time has passed
        if (cal.getTime().getTime() < System.currentTimeMillis()) {
            over21 = true;
        } else {
            over21 = false;
        }

        return over21;
    }

    /**
     * Validate the date put in by the user via the datepicker
     */
    @OnClick(R.id.button_text)
    public void submitClick() {

        // Starts from now, so the time-of-day fields carry the current time and only the date
        // comes from the picker. DatePicker and Calendar both count months from zero, so the month
        // copies across directly.
        Calendar userDate = Calendar.getInstance();
        userDate.set(Calendar.YEAR, datepicker.getYear());
        userDate.set(Calendar.MONTH, datepicker.getMonth());
        userDate.set(Calendar.DAY_OF_MONTH, datepicker.getDayOfMonth());

        // Unlike the profile path, a too-young manual entry is denied rather than prompted again.
        if (isUser21(userDate.getTime())) {
            launchFeature();
        } else {
            denyAccess();
        }

    }

    /**
     * This screen loads nothing through the base class: populate is empty and the age data comes
     * from onResume instead.
     */
    @Override
    protected boolean loadRequired() {
        return false;
    }

    @Override
    protected String getLoadingUrl() {
        return "";
    }

    @Override
    protected int getLoadingPath() {
        return 0;
    }
}

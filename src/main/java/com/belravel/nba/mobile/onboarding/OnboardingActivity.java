package com.belravel.nba.mobile.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.nfl.eagles.R;

/**
 * The app's welcome screen, shown over home on a start that needs onboarding; Continue closes it.
 */
public class OnboardingActivity extends YinzActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        findViewById(R.id.onboarding_continue).setOnClickListener(v -> finish());
    }
}

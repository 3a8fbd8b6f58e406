package com.belravel.common.android.onboarding.interfaces;

/**
 * Implemented by an application that has onboarding pages; provideInstance may answer null.
 */
public interface ProvideOnboardingConfig {
    OnboardingConfig provideInstance();

    interface OnboardingConfig {
        boolean hasOnBoardingPagesToShow();
    }
}

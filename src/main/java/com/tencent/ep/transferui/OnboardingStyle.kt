/*
 * Chooses between the legacy onboarding flow and the V2 one.
 */
package com.tencent.ep.transferui

enum class OnboardingStyle {
    LEGACY,
    V2,
}

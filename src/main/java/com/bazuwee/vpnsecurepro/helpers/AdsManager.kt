/*
 * Clears the stored ad consent through ConsentComponents for the given activity.
 */
package com.bazuwee.vpnsecurepro.helpers

import android.app.Activity
import consent.ConsentComponents

object AdsManager {
    fun getInstance() = this

    fun resetConsent(manager: AdsManager, activity: Activity) = ConsentComponents.get(activity).consentInformation().reset()
}

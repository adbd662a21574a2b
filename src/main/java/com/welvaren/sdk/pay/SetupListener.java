package com.welvaren.sdk.pay;

import com.welvaren.billing.util.SetupFinishedListener;

/**
 * Takes the billing setup's answer for a Google purchase; SetupFinishedCallback hands it on.
 */
interface SetupListener extends SetupFinishedListener {
}

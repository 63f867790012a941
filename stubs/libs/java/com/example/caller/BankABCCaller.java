// Stand-in for the Agricultural Bank of China app-to-app caller jar (BankABCCaller, not served by
// any registry): a billing service, so the bank app is never available here and nothing is started.
package com.example.caller;

import android.app.Activity;
import android.content.Context;

public class BankABCCaller {
    /** Always false: no bank app can take a payment on this device. */
    public static boolean isBankABCAvaiable(Context context) {
        return false;
    }

    /** Does nothing: there is no bank app to start. */
    public static void startBankABC(Activity activity, String callerPackage, String callerActivity, String method, String token) {
    }
}

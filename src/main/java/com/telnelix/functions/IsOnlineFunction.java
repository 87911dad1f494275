/*
 * Reports true only when Wi-Fi is enabled and the supplicant has finished associating; other
 * network types are not checked.
 */
package com.telnelix.functions;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class IsOnlineFunction extends ExtendFunction {
    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        WifiManager wifiMgr = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
        Boolean wifiEnabled = wifiMgr.isWifiEnabled();
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        // COMPLETED means authentication has finished; a state like SCANNING or ASSOCIATING gives
        // false even when Wi-Fi is on.
        Boolean retval = (wifiEnabled && (supplicantState == SupplicantState.COMPLETED));
        return FREObject.newObject(retval);
    }
}

/*
 * Returns the SSID of the current Wi-Fi connection as a plain string, with "" when there is none.
 */
package com.telnelix.functions;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetWifiNameFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        Log.d(TAG, "GetWifiName");

        WifiManager wifiMgr = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String retval = wifiInfo.getSSID();
        // A null SSID becomes "", so the caller always gets a string.
        if (retval == null) {
            retval = "";
        } else if (retval.startsWith("\"") && retval.endsWith("\"")) {
            retval = retval.substring(1, retval.length() - 1);
        }

        return FREObject.newObject(retval);
    }
}

/*
 * Returns a display name for the device: the Bluetooth adapter's name, or the capitalised build
 * brand when reading that name throws.
 */
package com.telnelix.functions;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetNameFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        String name;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth, so the next line
            // throws and the catch falls back to the brand.
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            name = myDevice.getName();
        }
        catch (Exception e) {
            name = capitalize(Build.BRAND);
        }

        Log.d(TAG, "GetNameFunction bluetooth name " + name);
        return FREObject.newObject(name);
    }

    /**
     * Upper-cases only the first character, so "samsung" becomes "Samsung" while "LGE" is returned
     * unchanged; null or empty input gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        }
        else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}

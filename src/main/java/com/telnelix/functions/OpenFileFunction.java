/*
 * Opens one file from a list of paths in the app the system picks for its MIME type. The type
 * comes from the file's extension.
 */
package com.telnelix.functions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;

public class OpenFileFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        // args[0] is an array of path strings and args[1] is the position of the one to open.
        int pos = args[1].getAsInt();
        FREArray inputs = (FREArray) args[0];
        String path = inputs.getObjectAt(pos).getAsString();
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.parse(path);
        String ext = fileExt(uri);

        Log.d(TAG, "OpenFileFunction " + path + ", extension " + ext);

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // When the extension is null or unknown, the type is null, so the intent carries only the
        // URI.
        String mimeType = myMime.getMimeTypeFromExtension(ext);

        intent.setDataAndType(uri, mimeType);
        // Starts the viewer in a new task, the flag Android needs when an activity is started
        // outside an existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getActivity().startActivity(intent);
        // Returns nothing; a failed start is reported by the base class.
        return null;
    }

    private String fileExt(Uri uri) {
        List<String> segs = uri.getPathSegments();
        String name = segs.get(segs.size()-1);
        int i = name.lastIndexOf(".");
        if (i == -1) {
            return null;
        }
        else {
            return name.substring(i + 1).toLowerCase();
        }
    }
}

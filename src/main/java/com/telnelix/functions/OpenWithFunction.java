/*
 * Opens a single file path through the system's "Open With" chooser, so the user picks the app
 * each time. The MIME type is derived from the file extension.
 */
package com.telnelix.functions;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.List;

public class OpenWithFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        // args[0] is the path itself, not an array plus an index.
        String path = args[0].getAsString();
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.parse(path);
        String ext = fileExt(uri);

        Log.d(TAG, "OpenWithFunction " + path + ", extension " + ext);

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(ext);

        // With an unknown extension the type is null and the chooser lists handlers for the bare
        // URI.
        intent.setDataAndType(uri, mimeType);

        // Wraps the view intent so a picker is shown each time, even when a default handler
        // exists; the logged action is the chooser's own action.
        Intent intentChooser = Intent.createChooser(intent, "Open With");
        Log.d(TAG, "OpenWithFunction chooserAction" + intentChooser.getAction());
        context.getActivity().startActivity(intentChooser);
        return null;
    }

    /**
     * Same rule as the path helper in the file opener: the text after the last dot of the final
     * segment, lowercased, or null when there is no dot.
     */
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

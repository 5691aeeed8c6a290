/*
 * Stand-in for TakePhoto's TUriParse (not served by any registry): file Uri for a path, and its
 * FileProvider Uri (authority: package + ".fileprovider", declared in the manifest).
 */
package org.devio.takephoto.uitl;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class TUriParse {

    public static Uri getTempUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri convertFileUriToFileProviderUri(Context context, Uri uri) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
    }
}

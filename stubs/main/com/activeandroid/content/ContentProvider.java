// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

/**
 * Only the uris that saves and deletes notify: content://<package>/<table>[/<id>]. Observers of a
 * table's uri with notifyForDescendants see the changes of every row.
 */
public final class ContentProvider {
    private ContentProvider() {
    }

    public static Uri createUri(Class<? extends Model> type, Long id) {
        String uri = "content://" + ActiveAndroid.getContext().getPackageName() + "/" + ActiveAndroid.getTableName(type);
        return Uri.parse(id == null ? uri : uri + "/" + id);
    }
}

// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}

// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table part of a Select or Delete, with its clauses. A where clause replaces the one before
 * it; its '?' are bound to args (a Model as its id, a boolean as 1 or 0).
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        mWhere = clause;
        mArguments.clear();
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        Collections.addAll(mArguments, args);
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * The rows of a Select, in a list the caller may change; a Delete notifies the table's uri and
     * gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<String> args = new ArrayList<>();
        for (Object argument : mArguments) {
            args.add(toArgument(argument));
        }
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ")
                .append(ActiveAndroid.getTableName(mType));
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ?");
            args.add(mLimit.toString());
        }
        String[] bindArgs = args.toArray(new String[0]);
        if (mDelete) {
            ActiveAndroid.execSQL(sql.toString(), bindArgs);
            ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(mType, null), null);
            return null;
        }
        return (List<T>) ActiveAndroid.rawQuery(mType, sql.toString(), bindArgs);
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }

    private static String toArgument(Object argument) {
        if (argument instanceof Model) {
            argument = ((Model) argument).getId();
        } else if (argument instanceof Boolean) {
            argument = (Boolean) argument ? 1 : 0;
        }
        return argument == null ? null : argument.toString();
    }
}

// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of the table named by the subclass's @Table; its @Column fields are the columns, next to
 * the "Id" primary key. A Model-typed field is stored as the referenced row's id.
 */
public abstract class Model {
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    // As ActiveAndroid's cache: one instance per stored row, so whoever holds a model sees what
    // others save to its row.
    private static final Map<String, Model> CACHE = new HashMap<>();

    // transient: Gson builds some models straight from JSON and must leave the row id alone.
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet, else updates it. Returns the row id.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            putValue(values, columnName(field), getValue(field, this));
        }
        String table = ActiveAndroid.getTableName(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(table, null, values);
            cache(getClass(), mId, this);
        } else {
            db.update(table, values, "Id = ?", new String[] {mId.toString()});
        }
        notifyChange(getClass(), mId);
        return mId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), "Id = ?",
                new String[] {String.valueOf(mId)});
        cache(getClass(), mId, null);
        notifyChange(getClass(), mId);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    public static void delete(Class<? extends Model> type, long id) {
        new Delete().from(type).where("Id = ?", id).execute();
    }

    private static void notifyChange(Class<? extends Model> type, Long id) {
        ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, id), null);
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(ActiveAndroid.getTableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            String name = columnName(field);
            sql.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            String[] uniqueGroups = column.uniqueGroups();
            for (int i = 0; i < uniqueGroups.length; i++) {
                if (!groups.containsKey(uniqueGroups[i])) {
                    groups.put(uniqueGroups[i], new ArrayList<String>());
                }
                groups.get(uniqueGroups[i]).add(name);
                if (i < column.onUniqueConflicts().length) {
                    groupActions.put(uniqueGroups[i], column.onUniqueConflicts()[i]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(action != null ? action : Column.ConflictAction.FAIL);
        }
        return sql.append(')').toString();
    }

    /** Keeps the instance of the row, or forgets it when model is null. */
    private static synchronized void cache(Class<?> type, long id, Model model) {
        if (model == null) {
            CACHE.remove(type.getName() + "@" + id);
        } else {
            CACHE.put(type.getName() + "@" + id, model);
        }
    }

    private static synchronized Model cached(Class<?> type, long id) {
        return CACHE.get(type.getName() + "@" + id);
    }

    static synchronized void clearCache() {
        CACHE.clear();
    }

    static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        T model = type.cast(cached(type, id));
        if (model == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            ((Model) model).mId = id;
        }
        cache(type, id, model);
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndexOrThrow(columnName(field));
            // A NULL leaves the field at the value the model's constructor gave it.
            if (cursor.isNull(index)) {
                continue;
            }
            Class<?> fieldType = field.getType();
            Object value;
            if (fieldType == String.class) {
                value = cursor.getString(index);
            } else if (fieldType == int.class || fieldType == Integer.class) {
                value = cursor.getInt(index);
            } else if (fieldType == long.class || fieldType == Long.class) {
                value = cursor.getLong(index);
            } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (fieldType == byte[].class) {
                value = cursor.getBlob(index);
            } else {
                value = load(fieldType.asSubclass(Model.class), cursor.getLong(index));
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return model;
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            COLUMNS.put(type, fields);
        }
        return fields;
    }

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        // ActiveAndroid also stores float, double, short and enum fields, and Date and Calendar
        // through its type serializers; this stub accepts only the types above and throws for the
        // rest.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    private static Object getValue(Field field, Model model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value instanceof Model) {
            value = ((Model) value).getId();
        }
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            throw new IllegalArgumentException("Unsupported column type " + value.getClass().getName());
        }
    }
}

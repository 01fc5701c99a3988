// A small stand-in for the ActiveAndroid library: a row of the table named by @Table, with one
// column per @Column field and an "Id" primary key. Tables are created on first use; values are
// bound as parameters.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    private static SQLiteDatabase sDatabase;
    private static final Set<String> sCreatedTables = new HashSet<String>();

    private Long mId = null;

    public static synchronized void setDatabase(SQLiteDatabase db) {
        if (sDatabase != null && sDatabase != db && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = db;
        sCreatedTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        String table = getTableName(type);
        if (!sCreatedTables.contains(table)) {
            // Tables are created lazily the first time a class is used, whereas ActiveAndroid
            // creates all its tables when the database is first opened.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : getColumnFields(type)) {
                sql.append(", \"").append(f.getAnnotation(Column.class).name()).append("\" ").append(getSqlType(f.getType()));
            }
            sql.append(")");
            sDatabase.execSQL(sql.toString());
            sCreatedTables.add(table);
        }
        return sDatabase;
    }

    public static String getTableName(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return t != null ? t.name() : type.getSimpleName();
    }

    public final Long getId() {
        return mId;
    }

    public final void save() {
        SQLiteDatabase db = getDatabase(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : getColumnFields(getClass())) {
                putValue(values, f.getAnnotation(Column.class).name(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = getTableName(getClass());
        if (mId == null) {
            mId = db.insert("\"" + table + "\"", null, values);
        } else {
            db.update("\"" + table + "\"", values, "Id = ?", new String[] { String.valueOf(mId) });
        }
    }

    /** Fills this row from the cursor's current position. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        try {
            for (Field f : getColumnFields(getClass())) {
                int index = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (index < 0 || (cursor.isNull(index) && f.getType().isPrimitive())) {
                    continue;
                }
                f.set(this, readValue(cursor, index, f.getType()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Fields of other types, such as char, enums or dates, are skipped silently,
                // whereas ActiveAndroid also stores char and enums as text and dates through its
                // type serializers.
                if (f.isAnnotationPresent(Column.class) && isSupported(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static boolean isSupported(Class<?> t) {
        return (t.isPrimitive() && t != char.class) || t == String.class || Number.class.isAssignableFrom(t)
                || t == Boolean.class || Model.class.isAssignableFrom(t);
    }

    private static String getSqlType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    private static void putValue(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Model) {
            values.put(name, ((Model) v).getId());
        } else if (v instanceof Boolean) {
            values.put(name, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(name, ((Number) v).longValue());
        } else {
            values.put(name, v.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        }
        if (t == String.class) return c.getString(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (Model.class.isAssignableFrom(t)) {
            List<Model> ref = new com.activeandroid.query.Select().from((Class<? extends Model>) t).where("Id = ?", c.getLong(i)).execute();
            return ref.isEmpty() ? null : ref.get(0);
        }
        return null;
    }
}

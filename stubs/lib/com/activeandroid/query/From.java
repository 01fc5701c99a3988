// A small stand-in for the ActiveAndroid library: a SELECT * on one Model's table, with an
// optional WHERE clause whose "?" arguments are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {

    private final Class<? extends Model> mType;
    private String mWhere;
    private String[] mArgs = new String[0];

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (a instanceof Model) {
                a = ((Model) a).getId();
            } else if (a instanceof Boolean) {
                a = ((Boolean) a) ? 1 : 0;
            }
            mArgs[i] = a == null ? null : a.toString();
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = "SELECT * FROM \"" + Model.getTableName(mType) + "\"" + (mWhere != null ? " WHERE " + mWhere : "");
        List<T> rows = new ArrayList<T>();
        Cursor cursor = Model.getDatabase(mType).rawQuery(sql, mArgs);
        try {
            while (cursor.moveToNext()) {
                T row = (T) mType.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        // Reads every match and keeps the first, where ActiveAndroid adds LIMIT 1 to the query.
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}

// A small stand-in for the ActiveAndroid library: the start of a SELECT * query.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}

/*
 * Orders xUtils DbModel rows by the value of one column, read as a string. The comparison is
 * either as text or as parsed floats, so a list can be sorted by that column.
 */
package com.ellaria.utils;

import java.util.Comparator;

import org.xutils.db.table.DbModel;

public class DbModelComparator implements Comparator<DbModel> {

    private boolean mIsNumber;
    private String mSortField;

    public DbModelComparator(String field, boolean isNumber) {
        mSortField = field;
        mIsNumber = isNumber;
    }


    @Override
    public int compare(DbModel lhs, DbModel rhs) {
        String field1 = lhs.getString(mSortField);
        String field2 = rhs.getString(mSortField);
        int result;
        // Text order goes character by character, so "10" sorts before "9". Numeric mode puts 9
        // before 10.
        if (!mIsNumber) {
            result = field1.compareTo(field2);
        } else {
            float f1 = SysUtils.parseFloat(field1);
            float f2 = SysUtils.parseFloat(field2);
            result = Float.compare(f1, f2);
        }
        return result;
    }
}

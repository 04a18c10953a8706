/*
 * xUtils column converter that stores a DownloadState as an INTEGER column. Writing goes through
 * value() and reading goes through DownloadState.valueOf(int), with the two generic overrides
 * delegating to the typed helpers.
 */
package com.renvevik.android.download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

/**
 * Stores a DownloadState as its integer value.
 */
public class DownloadStateConverter implements ColumnConverter {
    @Override
    public Object getFieldValue(Cursor cursor, int index) {
        return readState(cursor, index);
    }

    @Override
    public Object fieldValue2DbValue(Object fieldValue) {
        // The cast assumes the field declared for this converter holds a DownloadState.
        return toDbValue((DownloadState) fieldValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    public DownloadState readState(Cursor cursor, int index) {
        return DownloadState.valueOf(cursor.getInt(index));
    }

    public Object toDbValue(DownloadState fieldValue) {
        return fieldValue.value();
    }
}

// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    Object getValue(String key, int row, int parentRow);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void setValue(String key, Object value, int row, int parentRow);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject[] getEntryEntity(String entryKey, int start, int end);

    int getEntryCurrentRowIndex(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void deleteEntryData(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int createNewEntryRow(String entryKey);
}

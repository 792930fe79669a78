// Stand-in for the host platform's class: only what this project calls.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/** The data model of a view: the data entity, each entry's current row, and the data-changed flag. */
public class FormModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;

    FormModel(FormView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        this.data = data;
    }

    private EntryType entry(String key) {
        return type == null ? null : type.findEntry(key);
    }

    /** The entry that declares a field, or null for a header field. */
    private EntryType owner(String fieldKey) {
        EntityType owner = type == null ? null : type.findOwner(fieldKey);
        return owner instanceof EntryType ? (EntryType) owner : null;
    }

    private DynamicObjectCollection rows(EntryType entry) {
        DynamicObject parent = entry.getParent() instanceof EntryType ? currentRow((EntryType) entry.getParent()) : data;
        return parent == null ? new DynamicObjectCollection(entry) : parent.getDynamicObjectCollection(entry.getName());
    }

    private DynamicObject currentRow(EntryType entry) {
        int index = getEntryCurrentRowIndex(entry.getName());
        return index < 0 ? null : rows(entry).get(index);
    }

    private static DynamicObject at(DynamicObjectCollection rows, int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    private DynamicObjectCollection subRows(EntryType entry, int parentRow) {
        DynamicObject parent = at(rows((EntryType) entry.getParent()), parentRow);
        return parent == null ? new DynamicObjectCollection(entry) : parent.getDynamicObjectCollection(entry.getName());
    }

    @Override
    public Object getValue(String key) {
        if (entry(key) != null) {
            return rows(entry(key));
        }
        EntryType owner = owner(key);
        DynamicObject target = owner == null ? data : currentRow(owner);
        return target == null ? null : target.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        EntryType owner = owner(key);
        DynamicObject target = owner == null ? data : at(rows(owner), row);
        return target == null ? null : target.get(key);
    }

    @Override
    public Object getValue(String key, int row, int parentRow) {
        DynamicObject target = at(subRows(owner(key), parentRow), row);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        EntryType owner = owner(key);
        set(owner == null ? data : currentRow(owner), key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryType owner = owner(key);
        set(owner == null ? data : at(rows(owner), row), key, value);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        set(at(subRows(owner(key), parentRow), row), key, value);
    }

    /** Sets a converted value; only a real change marks the data changed and reaches the plug-ins. */
    private void set(DynamicObject target, String key, Object value) {
        if (target == null) {
            return;
        }
        EntityType owner = type == null ? null : type.findOwner(key);
        DynamicProperty prop = owner == null ? null : (DynamicProperty) owner.getFields().get(key);
        Object newValue = prop == null ? value : prop.convert(value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        target.set(key, newValue);
        dataChanged = true;
        if (prop != null) {
            view.propertyChanged(new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(newValue)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entry(entryKey));
    }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
        return getEntryEntity(entryKey).subList(start, end).toArray(new DynamicObject[0]);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = rows(entry(entryKey)).size();
        return size == 0 ? -1 : Math.min(Math.max(currentRows.getOrDefault(entryKey, 0), 0), size - 1);
    }

    /** The host's row focus. */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry flag is ignored in this stub, which returns the same data entity whether it
     * is true or false; on the platform, true also loads any entry rows that were loaded page by
     * page into the returned object.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entryRows = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entryRows.size()) {
                entryRows.remove(sorted[i]);
            }
        }
        dataChanged = true;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection entryRows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            entryRows.addNew();
            indexes[i] = entryRows.size() - 1;
        }
        if (count > 0) {
            setEntryCurrentRowIndex(entryKey, indexes[count - 1]);
            dataChanged = true;
        }
        return indexes;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }
}

// Stand-in for Kingdee Cosmic kd.bos.entity.datamodel.AbstractFormDataModel, written from the project's callers.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.stub.data.FieldProp;
import kd.bos.stub.data.Query;

// The data model of a form: one data entity of the form's entity type; setValue raises propertyChanged
// (to the listener the view sets) unless between beginInit and endInit.
public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<String> changes = new ArrayList<>();
    private BiConsumer<AbstractFormDataModel, PropertyChangedArgs> changeListener;
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public void setChangeListener(BiConsumer<AbstractFormDataModel, PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which returns the same data entity as getDataEntity().
     * In Kingdee Cosmic, passing true asks for the entry rows to be loaded into the returned
     * entity as well.
     */
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = type.getProperties().get(key);
        if (p != null) {
            return p;
        }
        String entry = entryOf(key);
        return entry == null ? null : itemType(entry).getProperties().get(key);
    }

    // The entry whose rows hold the field, or null for a header field.
    private String entryOf(String key) {
        if (type.getProperties().containsKey(key)) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties().values()) {
            if ("entry".equals(p.getFieldType()) && itemType(p.getName()).getProperties().containsKey(key)) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObjectType itemType(String entryKey) {
        return ((FieldProp) type.getProperties().get(entryKey)).getItemType();
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return;
        }
        IDataEntityProperty prop = getProperty(key);
        Object old = holder.get(key);
        Object oldId = idOf(old);
        if (prop != null && "mulbasedata".equals(prop.getFieldType()) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection links = holder.getDynamicObjectCollection(key);
            links.clear();
            for (Object item : Query.asList(value)) {
                links.addNew().set("fbasedataid", item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
            }
        } else {
            holder.set(key, value);
        }
        Object now = holder.get(key);
        if (prop == null || Objects.equals(oldId, idOf(now))) {
            return;
        }
        dataChanged = true;
        changes.add(prop.getDisplayName() == null ? key : prop.getDisplayName().toString());
        if (initDepth == 0 && changeListener != null) {
            int rowIndex = holder == dataEntity ? 0 : getEntryEntity(entryOf(key)).indexOf(holder);
            changeListener.accept(this, new PropertyChangedArgs(this, prop,
                    new ChangeData[]{new ChangeData(rowIndex, holder, old, now)}));
        }
    }

    // A comparable form of a value: base data by id, link rows by their ids.
    private static Object idOf(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                ids.add(row.get("fbasedataid_id") != null ? row.get("fbasedataid_id") : idOf(row));
            }
            return ids;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        int rows = getEntryRowCount(entryKey);
        int row = currentRows.getOrDefault(entryKey, rows - 1);
        return row < rows ? row : rows - 1;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        if (row.getDynamicObjectType().getProperties().containsKey("seq")) {
            row.set("seq", rows.size());
        }
        currentRows.put(entryKey, rows.size() - 1);
        dataChanged = true;
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        for (int i = 0; i < values.getCount(); i++) {
            int row = createNewEntryRow(entryKey);
            DynamicObject target = getEntryEntity(entryKey).get(row);
            values.getRow(i).forEach(target::set);
        }
    }

    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getDynamicObjectType().getProperties().containsKey("seq")) {
                    rows.get(i).set("seq", i + 1);
                }
            }
            dataChanged = true;
        }
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    public void createNewData() {
        setDataEntity(new DynamicObject(type));
        changes.clear();
        dataChanged = false;
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
        if (!changed) {
            changes.clear();
        }
    }

    public String getChangeDesc() {
        return String.join(", ", changes);
    }
}

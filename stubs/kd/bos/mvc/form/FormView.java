// Stand-in for the host platform's class: only what this project calls.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The one view of the host stand-in, for bills, base data, dynamic forms and lists. {@link #open} plays the host's
 * open sequence; the public event methods (click, edit, rowClick, hyperlink, f7, invokeOperation, confirm,
 * customEvent, returnData, close) are what the host delivers; {@link #getState()} is what the view was told.
 */
public class FormView implements IListView {
    /** What the plug-ins told the view. */
    public static class State {
        public final List<String> messages = new ArrayList<>();
        public final List<String> notifications = new ArrayList<>();
        public final List<FormShowParameter> shownForms = new ArrayList<>();
        public final List<String[]> confirms = new ArrayList<>();
        public final Map<String, Boolean> enabled = new LinkedHashMap<>();
        public final Map<String, Boolean> visible = new LinkedHashMap<>();
        public final Map<String, Boolean> mustInput = new LinkedHashMap<>();
        public final Map<String, List<ComboItem>> comboItems = new LinkedHashMap<>();
        public final Map<String, Map<String, Object>> cardProperties = new LinkedHashMap<>();
        public final Map<String, String> activeTabs = new LinkedHashMap<>();
        public final Map<String, Map<String, Object>> wizardSteps = new LinkedHashMap<>();
        public final Map<String, String> labels = new LinkedHashMap<>();
        public final List<Object[]> clientActions = new ArrayList<>();
        public final Map<String, Map<String, String>> operationOptions = new LinkedHashMap<>();
        public final List<CustomEventArgs> customEvents = new ArrayList<>();
        public Object returnData;
        public boolean closed;
    }

    private final FormShowParameter parameter;
    private final MainEntityType type;
    private final FormView parent;
    private final State state = new State();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private FormModel model;
    private ConfirmCallBackListener pendingConfirm;
    private String f7Field;
    private final List<QFilter> listFilters = new ArrayList<>();
    private List<DynamicObject> listRows = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private FormView(FormShowParameter parameter, MainEntityType type, FormView parent) {
        this.parameter = parameter;
        this.type = type;
        this.parent = parent;
    }

    /** Opens a form as the host does, without an opener. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null, null);
    }

    /** Opens a form under its opener; a copied data entity makes it a new record fired with afterCopyData. */
    private static FormView open(FormShowParameter parameter, FormView parent, DynamicObject copied) {
        boolean isList = parameter instanceof ListShowParameter;
        String entity = isList ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        MainEntityType type = EntityMetadataCache.find(entity);
        List<String> pluginNames = type == null ? Collections.emptyList() : type.getPlugins(isList ? "listPlugins" : "plugins");
        FormView view = new FormView(parameter, type, parent);
        SessionManager.getCurrent().put(parameter.getPageId(), view);
        if (!pluginNames.isEmpty()) {
            parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null || type == null ? null : BusinessDataServiceHelper.loadSingle(pk, type.getName());
        view.model = new FormModel(view, type, copied != null ? copied : stored != null ? stored : new DynamicObject(type));
        for (String name : pluginNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + name, e);
            }
        }
        EventObject event = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(event));
        if (isList) {
            ListShowParameter list = (ListShowParameter) parameter;
            if (list.getListFilterParameter().getFilter() != null) {
                view.listFilters.add(list.getListFilterParameter().getFilter());
            }
            view.listFilters.addAll(list.getListFilterParameter().getQFilters());
            SetFilterEvent filterEvent = new SetFilterEvent(view, view.listFilters);
            view.listPlugins().forEach(p -> p.setFilter(filterEvent));
            view.refresh();
            return view;
        }
        view.plugins.forEach(p -> {
            if (copied != null) {
                p.afterCopyData(event);
            } else if (stored != null) {
                p.afterLoadData(event);
            } else {
                p.afterCreateNewData(event);
            }
        });
        view.plugins.forEach(p -> p.beforeBindData(event));
        view.plugins.forEach(p -> p.afterBindData(event));
        return view;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> found = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> found.add((AbstractListPlugin) p));
        return found;
    }

    public State getState() {
        return state;
    }

    public List<FormView> getChildren() {
        return children;
    }

    /** The rows a list view shows, under its filters. */
    public List<DynamicObject> getListRows() {
        return listRows;
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(state.enabled.get(key));
    }

    public boolean isEnabled(String key, int row) {
        Boolean flag = state.enabled.get(key + "#" + row);
        return flag == null ? isEnabled(key) : flag;
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(state.visible.get(key));
    }

    public boolean isVisible(String key, int row) {
        Boolean flag = state.visible.get(key + "#" + row);
        return flag == null ? isVisible(key) : flag;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        JSONObject declared = type == null ? null : type.getMetadata().getJSONObject("controls");
        String kind = declared == null ? null : declared.getString(key);
        if (kind == null && type != null) {
            EntryType entry = type.findEntry(key);
            IDataEntityProperty prop = type.findProperty(key);
            kind = entry != null ? (entry.isCard() ? "CardEntry" : "EntryGrid")
                    : prop instanceof BasedataProp ? "BasedataEdit" : prop instanceof ComboProp ? "ComboEdit" : null;
        }
        switch (kind == null ? "" : kind) {
            case "CardEntry":
                return new CardEntry(key, this);
            case "EntryGrid":
                return new EntryGrid(key, this);
            case "BasedataEdit":
                return new BasedataEdit(key, this);
            case "ComboEdit":
                return new ComboEdit(key, this);
            case "Tab":
                return new Tab(key, this);
            case "Wizard":
                return new Wizard(key, this);
            case "Label":
                return new Label(key, this);
            default:
                return new Control(key, this);
        }
    }

    /** Called by a plug-in's addClickListeners. */
    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    @Override
    public void showForm(FormShowParameter child) {
        state.shownForms.add(child);
        children.add(open(child, this, null));
    }

    @Override
    public void close() {
        if (state.closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(event));
        state.closed = true;
        SessionManager.getCurrent().remove(parameter.getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), state.returnData));
        } else if (parent != null && f7Field != null && !selectedRows.isEmpty()) {
            parent.model.setValue(f7Field, selectedRows.get(0).getPrimaryKeyValue());
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        state.returnData = data;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state.enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            state.enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state.visible.put(key, visible);
        }
    }

    public void setVisible(Boolean visible, int row, String... keys) {
        for (String key : keys) {
            state.visible.put(key + "#" + row, visible);
        }
    }

    /**
     * Empty in this stub, so nothing is sent to a client. The platform's updateView refreshes the
     * form's display on the client.
     */
    @Override
    public void updateView() {
    }

    /**
     * Empty in this stub, so the control is not refreshed. On the platform, updateView(key)
     * redraws that field or control on the client.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * Empty in this stub, so the entry row is not refreshed. On the platform, this call redraws
     * the field in that row.
     */
    @Override
    public void updateView(String key, int row, int parentRow) {
    }

    @Override
    public void showMessage(String message) {
        state.messages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        state.notifications.add(message);
    }

    /**
     * Error notifications go into the same list as tip notifications, so the stub does not record
     * which kind was shown. The platform displays the two in different styles.
     */
    @Override
    public void showErrorNotification(String message) {
        state.notifications.add(message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener) {
        state.confirms.add(new String[]{message, detail, listener.getCallBackId()});
        pendingConfirm = listener;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * beforeDoOperation may cancel; then the standard operation runs (save stores the data, a "newentry" operation adds
     * a focused, selected row to its "entry", a "copy" operation opens the form on a copy as a new record: no ids, and
     * status and preset flag as a new one starts) and afterDoOperation follows.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey, option));
        plugins.forEach(p -> p.beforeDoOperation(before));
        state.operationOptions.put(operateKey, new LinkedHashMap<>(option.getVariables()));
        if (before.isCancel()) {
            return new OperationResult(false, Collections.emptyList());
        }
        List<Object> pks = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            if ("refresh".equals(operateKey)) {
                refresh();
            }
            selectedRows.forEach(row -> pks.add(row.getPrimaryKeyValue()));
        } else {
            if ("save".equals(operateKey)) {
                DataStore.save(model.getDataEntity());
                model.setDataChanged(false);
            }
            JSONObject op = operation("key", operateKey);
            if (op != null && "newentry".equals(op.getString("type"))) {
                selectRows(op.getString("entry"), model.createNewEntryRow(op.getString("entry")));
            } else if (op != null && "copy".equals(op.getString("type"))) {
                DynamicObject copied = DataStore.copy(model.getDataEntity());
                DynamicObject fresh = new DynamicObject(copied.getDataEntityType());
                for (String key : new String[]{"id", "status", "ispreset"}) {
                    copied.set(key, fresh.get(key));
                }
                copied.getDataEntityType().getEntries().keySet()
                        .forEach(entry -> copied.getDynamicObjectCollection(entry).forEach(row -> row.set("id", 0L)));
                BillShowParameter copy = new BillShowParameter();
                copy.setFormId(parameter.getFormId());
                copy.setStatus(OperationStatus.ADDNEW);
                copy.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                state.shownForms.add(copy);
                children.add(open(copy, this, copied));
            }
            pks.add(model.getDataEntity().getPkValue());
        }
        OperationResult result = new OperationResult(true, pks);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    /** The form's first operation whose metadata attribute has this value. */
    private JSONObject operation(String attribute, String value) {
        JSONArray ops = type == null ? null : type.getMetadata().getJSONArray("operations");
        for (int i = 0; ops != null && i < ops.size(); i++) {
            if (value.equals(ops.getJSONObject(i).getString(attribute))) {
                return ops.getJSONObject(i);
            }
        }
        return null;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    @Override
    public Object getService(Class<?> serviceType) {
        if (serviceType == IClientViewProxy.class) {
            return (IClientViewProxy) (action, param) -> state.clientActions.add(new Object[]{action, param});
        }
        if (serviceType == FormViewPluginProxy.class) {
            return new FormViewPluginProxy(this);
        }
        throw new UnsupportedOperationException("service " + serviceType);
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void refresh() {
        String entity = ((ListShowParameter) parameter).getBillFormId();
        listRows = new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entity, "id", listFilters.toArray(new QFilter[0])).values());
    }

    // ---- events the host delivers ----

    /** A data change reaches every plug-in of the view. */
    void propertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    /**
     * A click: beforeClick may cancel, then click, both to the plug-ins that registered the key; then the operation
     * whose metadata binds this "button" runs.
     */
    public void click(String key) {
        Control control = getControl(key);
        List<AbstractFormPlugin> listeners = clickListeners.getOrDefault(key, Collections.emptyList());
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(p -> p.beforeClick(before));
        if (!before.isCancel()) {
            EventObject event = new EventObject(control);
            listeners.forEach(p -> p.click(event));
            JSONObject op = operation("button", key);
            if (op != null) {
                invokeOperation(op.getString("key"));
            }
        }
    }

    /** A field edit: beforeFieldPostBack may cancel, then the value is set (row -1: the entry's current row, else it is focused first). */
    public void edit(String key, Object value, int row) {
        BeforeFieldPostBackEvent before = new BeforeFieldPostBackEvent(this, key);
        plugins.forEach(p -> p.beforeFieldPostBack(before));
        if (before.isCancel()) {
            return;
        }
        if (row < 0) {
            model.setValue(key, value);
        } else {
            focusRow(type.findOwner(key).getName(), row);
            model.setValue(key, value, row);
        }
    }

    public void edit(String key, Object value) {
        edit(key, value, -1);
    }

    /** Moves an entry's focus to a row. */
    public void focusRow(String entryKey, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
    }

    /** Selects grid rows; the first gets the focus. */
    public void selectRows(String entryKey, int... rows) {
        EntryGrid grid = getControl(entryKey);
        grid.setSelectRows(rows);
        if (rows.length > 0) {
            focusRow(entryKey, rows[0]);
        }
    }

    /** A click on an entry row: selection and focus, then the grid's row-click listeners. */
    public void rowClick(String entryKey, int row) {
        selectRows(entryKey, row);
        EntryGrid grid = getControl(entryKey);
        RowClickEvent event = new RowClickEvent(grid, row);
        new ArrayList<>(grid.getRowClickListeners()).forEach(l -> l.entryRowClick(event));
    }

    /** A hyperlink click on an entry field of a row, to the listeners of the field's entry control. */
    public void hyperlink(String fieldKey, int row) {
        EntityType owner = type.findOwner(fieldKey);
        focusRow(owner.getName(), row);
        EntryGrid grid = getControl(owner.getName());
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, fieldKey, row);
        new ArrayList<>(grid.getHyperClickListeners()).forEach(l -> l.hyperLinkClick(event));
    }

    /** Selects list rows by pk; the first is the focused row. */
    public void selectList(Object... pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    /** A hyperlink on a list field of a row; unless cancelled, the row's bill opens read-only. */
    public void listHyperlink(String fieldKey, Object pk) {
        selectList(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, fieldKey, listRows.indexOf(DataStore.find(
                ((ListShowParameter) parameter).getBillFormId(), pk)));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(((ListShowParameter) parameter).getBillFormId());
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.VIEW);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bill);
        }
    }

    /** A hyperlink on an entry row of a list. */
    public void entryHyperlink(Object pk, Object entryPk) {
        selectList(pk);
        EntryHyperLinkClickEvent event = new EntryHyperLinkClickEvent(this, pk, entryPk);
        listPlugins().forEach(p -> p.entryHyperLinkClick(event));
    }

    /** Opens a base-data field's F7 list: beforeF7Select first; closing it with a selection sets the field. */
    public FormView f7(String fieldKey) {
        BasedataProp prop = (BasedataProp) type.findProperty(fieldKey);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(prop.getBaseEntityId());
        list.setLookUp(true);
        list.getOpenStyle().setShowType(ShowType.Modal);
        BasedataEdit edit = getControl(fieldKey);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, list);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(event));
        state.shownForms.add(list);
        FormView child = open(list, this, null);
        child.f7Field = fieldKey;
        children.add(child);
        return child;
    }

    /** Selects a tab page: recorded, then the tab's select listeners. */
    public void selectTab(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        tab.activeTab(pageKey);
        TabSelectEvent event = new TabSelectEvent(tab, pageKey);
        new ArrayList<>(tab.getTabSelectListeners()).forEach(l -> l.tabSelected(event));
    }

    /** The answer to the pending confirm. */
    public void confirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    /** A custom event, recorded and delivered to every plug-in. */
    public void customEvent(CustomEventArgs args) {
        state.customEvents.add(args);
        plugins.forEach(p -> p.customEvent(args));
    }

    /** The host closes the view with return data (a list returns the rows with these pks). */
    public void returnData(Object data) {
        returnDataToParent(data);
        close();
    }

    public void returnSelection(Object... pks) {
        selectList(pks);
        returnData(selectedRows);
    }
}

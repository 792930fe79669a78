// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit: only what this project calls.
package kd.tmc.fbp.formplugin.common.billversion;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The history tab of a record: its versions from the history entity (newest first) in the
 * subclass's entry, the toolbar buttons hidden while that tab is shown, and hyperlinks opening a
 * version or its change bill read-only.
 */
public abstract class AbstractBillVersionTabEdit extends AbstractFormPlugin implements TabSelectListener, HyperLinkClickListener {

    private static final String TAB_KEY = "tabap";
    /** History-entity fields: the record's id, the version record's id and the change bill's id. */
    private static final String BILL_ID = "billid";
    private static final String HISTORY_ID = "h_id";
    private static final String APPLY_ID = "h_applyid";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl(TAB_KEY);
        tab.addTabSelectListener(this);
        EntryGrid entryGrid = this.getControl(getModifyEntryName());
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        Object billId = model.getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(billId)) {
            return;
        }
        List<String> props = getShowFieldProp();
        Map<Object, DynamicObject> versions = TmcDataServiceHelper.loadFromCache(getHistoryEntity(),
                BILL_ID + "," + String.join(",", props), new QFilter[]{new QFilter(BILL_ID, "=", billId)}, "h_version desc");
        // Entry fields are named like the history fields, without a reference's ".id".
        List<String> entryKeys = props.stream().map(p -> p.endsWith(".id") ? p.substring(0, p.length() - 3) : p)
                .collect(Collectors.toList());
        boolean dataChanged = model.getDataChanged();
        model.deleteEntryData(getModifyEntryName());
        if (!versions.isEmpty()) {
            int[] rows = model.batchCreateNewEntryRow(getModifyEntryName(), versions.size());
            int index = 0;
            for (DynamicObject version : versions.values()) {
                for (String key : entryKeys) {
                    model.setValue(key, version.get(key), rows[index]);
                }
                index++;
            }
        }
        model.setDataChanged(dataChanged);
        if (!versions.isEmpty()) {
            showTabMessage(getModifyEntryName());
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String[] buttons = getHiddenButton().toArray(new String[0]);
        this.getView().setVisible(!getModifyTabName().equals(evt.getTabKey()), buttons);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int row = evt.getRowIndex();
        if (getClickVersion().equals(fieldName)) {
            BillShowParameter parameter = getViewParameter(getHistoryEntity(), this.getModel().getValue(HISTORY_ID, row));
            parameter.setCaption(getFormTitle().getLocaleValue());
            parameter.setCustomParam("bizBillInfo", getBizBillInfo());
            parameter.setCustomParam("entrykeys", getEntryNameAndEntryKey());
            this.getView().showForm(parameter);
        } else if (getClickApplyNo().equals(fieldName)) {
            this.getView().showForm(getViewParameter(getApplyBillEntity(), this.getModel().getValue(APPLY_ID, row)));
        }
    }

    /** A read-only bill in a new main tab; a reference or numeric text pk is taken as its id. */
    private BillShowParameter getViewParameter(String formId, Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        } else if (pk instanceof String && ((String) pk).matches("\\d+")) {
            pk = Long.valueOf((String) pk);
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }

    /** The bill that records a change. */
    protected abstract String getApplyBillEntity();

    /** Entry name -> its key field, passed to the version form. */
    protected abstract Map<String, String> getEntryNameAndEntryKey();

    /** The tab page of the history. */
    protected abstract String getModifyTabName();

    /** The entry listing the versions. */
    protected abstract String getModifyEntryName();

    /** History-entity fields copied to the entry (a reference as "x.id"). */
    protected abstract List<String> getShowFieldProp();

    /** The entry field whose hyperlink opens the version. */
    protected abstract String getClickVersion();

    /** The entry field whose hyperlink opens the change bill. */
    protected abstract String getClickApplyNo();

    /** Toolbar items hidden while the history tab is shown. */
    protected abstract List<String> getHiddenButton();

    /** Marks the history tab when there are versions. */
    protected abstract void showTabMessage(String entryName);

    /** The caption of an opened version. */
    protected abstract LocaleString getFormTitle();

    /** The current record, passed to the version form. */
    protected abstract String getBizBillInfo();

    /** The entity holding the versions. */
    protected abstract String getHistoryEntity();
}

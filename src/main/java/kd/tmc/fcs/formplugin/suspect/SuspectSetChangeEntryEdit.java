/*
 * Shows the field-by-field detail of a suspect-duplicate change bill. Bookkeeping rows that hold
 * raw match-record and filter data are hidden from the grid but kept in the model. Clicking an old
 * or new value opens a read-only viewer fed by the matching hidden row. After binding,
 * hiddenTagRow reorders the model so visible rows come first. Because of that order, the grid row
 * index that click reads still points at the right model row. Typed edits to the value columns are
 * always cancelled.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * 疑似防重变更明细页面
 * */
public class SuspectSetChangeEntryEdit extends AbstractTmcBillEdit {
    public void registerListener(EventObject e) {
        addClickListeners("oldvalue", "newvalue");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        hiddenTagRow();
    }

    private void hiddenTagRow() {
        DynamicObjectCollection entryentitys = (DynamicObjectCollection) this.getModel().getValue("entryentity");
        if (EmptyUtil.isNoEmpty(entryentitys)) {
            // The iterator below removes rows, so it works on a clone and leaves the model's own
            // collection untouched until it is replaced.
            DynamicObjectCollection viewEntry = (DynamicObjectCollection) entryentitys.clone();
            DynamicObjectCollection sortEntry = new DynamicObjectCollection();
            DynamicObjectCollection removeEntry = new DynamicObjectCollection();
            Iterator<DynamicObject> iterator = viewEntry.iterator();
            List<String> hiddeField = Arrays.asList("checkop", "landingop", "destfilterrecord_tag", "checkfilterrecord_tag", "matchrecord_tag",
                    "mainorgfield", "bizdatefield");

            while (iterator.hasNext()) {
                DynamicObject dynamicObject = iterator.next();
                String fieldName = dynamicObject.getString("fieldname");
                if (hiddeField.contains(fieldName)) {
                    removeEntry.add(dynamicObject);
                    iterator.remove();
                } else {
                    sortEntry.add(dynamicObject);
                }
            }

            // Visible rows keep their order and hidden rows go after them. For example, rows
            // [matchscheme, matchrecord_tag, destfilter] become [matchscheme, destfilter,
            // matchrecord_tag].
            sortEntry.addAll(removeEntry);
            // 先以去掉隐藏行的分录刷新界面，再把隐藏行放回数据末尾
            getModel().getDataEntity(true).set("entryentity", viewEntry);
            // Cleared so that swapping the entry collection does not count as a user edit.
            getModel().setDataChanged(false);
            getView().updateView("entryentity");
            getModel().getDataEntity(true).set("entryentity", sortEntry);
        }
    }

    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        switch (proKey) {
            case "oldvalue":
            case "newvalue":
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObjectCollection entryentitys = this.getModel().getEntryEntity("entryentity");
                // Reads the clicked row by the grid's current index, which is valid because
                // visible rows lead the model collection.
                DynamicObject clickRow = this.getModel().getEntryEntity("entryentity", rowIndex, rowIndex + 1)[0];
                String fieldName = clickRow.getString("fieldname");

                if ("matchscheme".equals(fieldName)) {//匹配方案，隐藏字段：matchrecord_tag，entryfieldname一一对应
                    String entryFieldName = clickRow.getString("entryfieldname");
                    // Each visible row is paired with a hidden row whose entryfieldname is the
                    // same except for the field name. proKey then takes the old or new column of
                    // that hidden row, matching the clicked column.
                    String hiddenEntryFieldName = entryFieldName.replace("matchscheme", "matchrecord_tag");
                    DynamicObject hiddenEntry = entryentitys.stream().filter(d -> hiddenEntryFieldName.equals(d.getString("entryfieldname"))).findFirst().get();
                    String matchRecord = hiddenEntry.getString(proKey);

                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("fcs_matchscheme");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.getCustomParams().put("matchrecord_tag", matchRecord);
                    showParameter.setStatus(OperationStatus.VIEW);
                    this.getView().showForm(showParameter);
                }

                if ("destfilter".equals(fieldName)) {//在途目的单据过滤条件
                    String entryFieldName = clickRow.getString("entryfieldname");
                    String hiddenEntryFieldName = entryFieldName.replace("destfilter", "destfilterrecord_tag");
                    DynamicObject hiddenEntry = entryentitys.stream().filter(d -> hiddenEntryFieldName.equals(d.getString("entryfieldname"))).findFirst().get();
                    String matchRecord = hiddenEntry.getString(proKey);

                    DynamicObject suspectset = (DynamicObject) this.getModel().getValue("suspectset");
                    // The filter viewer needs the entity number to read the condition against.
                    // Destination filters use the rule's destination entity, and check filters
                    // below use its check entity.
                    showConditionForm(matchRecord, suspectset.getString("destentity.number"));
                }

                if ("checkfilter".equals(fieldName)) {//校验单据过滤条件
                    String entryFieldName = clickRow.getString("entryfieldname");
                    String hiddenEntryFieldName = entryFieldName.replace("checkfilter", "checkfilterrecord_tag");
                    DynamicObject hiddenEntry = entryentitys.stream().filter(d -> hiddenEntryFieldName.equals(d.getString("entryfieldname"))).findFirst().get();
                    String matchRecord = hiddenEntry.getString(proKey);

                    DynamicObject suspectset = (DynamicObject) this.getModel().getValue("suspectset");
                    showConditionForm(matchRecord, suspectset.getString("checkentity.number"));
                }
                break;
        }
    }

    private void showConditionForm(String conditionJson, String entityNumber) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        String fieldKey = e.getKey();
        // The value columns only act as click targets, so a posted-back edit is cancelled and the
        // view is redrawn from the model.
        if ("oldvalue".equals(fieldKey) || "newvalue".equals(fieldKey)) {
            e.setCancel(true);
            getView().updateView();
        }
    }
}

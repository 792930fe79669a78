/*
 * Fills a card-based form from custom parameters passed by the opener: a suspect set number, a
 * description string, and a list of suspect bill ids with a target entity number. The description
 * is split into lines and laid out two per card row. Each bill id becomes a row whose bill number
 * is looked up in a base64-serialized id-to-number map that the parent view must already have
 * placed in its page cache. Entry and panel visibility follow whether those parameters are
 * present, and clicking a bill number opens that bill read-only in a modal window.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

public class IncontaineFromPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Page-cache key, read from the parent view, under which the bill id to bill number map is
     * stored serialized.
     */
    private static final String BILLIDANDNUMBER="billidandnumber";
    /**
     * Separator between description lines; a description without it yields one piece, so one card
     * row with only text1 filled.
     */
    private static final String SPLIT=";\r\n";
    @Override
    public void registerListener(EventObject e){
        // Registered here so that hyperlink clicks on the suspect bill card entry reach
        // hyperLinkClick.
        CardEntry cardEntry=this.getControl("suspectbillentry");
        cardEntry.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String entityNumber = formShowParameter.getCustomParam("entityNumber");
        String describe=formShowParameter.getCustomParam("describe");
        String suspectSetNumber=formShowParameter.getCustomParam("suspectSetNumber");
        List<Long> suspectBillIds = formShowParameter.getCustomParam("suspectBillId");
        if(EmptyUtil.isNoEmpty(suspectSetNumber)){
            getModel().setValue("suspectset",suspectSetNumber);
        }
        if(EmptyUtil.isNoEmpty(describe)){
            List<String> fields= Arrays.stream(describe.split(SPLIT)).collect(Collectors.toList());
            DynamicObjectCollection supectFieldEntry = getModel().getEntryEntity("supectfieldentry");
            //将集合分割为每组两个元素的小集合
            List<List<String>> groupedFields  = IntStream.range(0, (fields.size() + 1) / 2)
                    .mapToObj(i -> fields.subList(i * 2, Math.min((i + 1) * 2, fields.size())))
                    .collect(Collectors.toList());
            // The pieces are paired in order into (size+1)/2 groups; for example five pieces give
            // [a,b],[c,d],[e], so the loop adds two full rows and a last row with only text1 set.
            for (List<String> group : groupedFields) {
                if(group.size()==2){
                    DynamicObject card = supectFieldEntry.addNew();
                    card.set("text1",group.get(0));
                    card.set("text2",group.get(1));
                }else if(group.size()==1){
                    DynamicObject card = supectFieldEntry.addNew();
                    card.set("text1",group.get(0));
                }
            }
        }
        // Rows are added only when both values are present; the entity number is not used here but
        // hyperLinkClick needs it later to open the bill.
        if(EmptyUtil.isNoEmpty(entityNumber) && EmptyUtil.isNoEmpty(suspectBillIds)){
            // This form works only when opened by a view that cached the map under this key, and
            // an id missing from the map leaves susbillno null on its row.
            Map<Long,String> billIdAndNumber = (Map<Long,String>) SerializationUtils.deSerializeFromBase64(this.getView().getParentView().getPageCache().get(BILLIDANDNUMBER));
            DynamicObjectCollection suspectBillEntry = getModel().getEntryEntity("suspectbillentry");
            for (Long suspectBillId : suspectBillIds) {
                DynamicObject card = suspectBillEntry.addNew();
                // Keeping the id on the row lets hyperLinkClick recover the bill from the clicked
                // row index.
                card.set("suspectbillid",suspectBillId);
                card.set("susbillno",billIdAndNumber.get(suspectBillId));
            }

        }

    }

    public void beforeBindData(EventObject e){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String describe=formShowParameter.getCustomParam("describe");
        String suspectSetNumber=formShowParameter.getCustomParam("suspectSetNumber");
        // Hides the field entry when there is no description, and the title panel when no suspect
        // set number was passed, matching what afterCreateNewData filled.
        this.getView().setVisible(EmptyUtil.isNoEmpty(describe),"supectfieldentry");
        this.getView().setVisible(EmptyUtil.isNoEmpty(suspectSetNumber),"titleflexpanelap");
    }

    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName=evt.getFieldName();
        //超链接分录业务单据编号跳转业务单据
        if("susbillno".equals(fieldName)){
            // The row index points straight into suspectbillentry because that is the only entry
            // this listener was registered on.
            int rowIndex=evt.getRowIndex();
            DynamicObjectCollection cardEntity=this.getModel().getEntryEntity("suspectbillentry");
            DynamicObject card = cardEntity.get(rowIndex);
            Long suspectBillId= card.getLong("suspectbillid");
            String entityNumber = this.getView().getFormShowParameter().getCustomParam("entityNumber");
            // Opens only when the row has an id and the form was opened with an entity number;
            // VIEW status keeps the bill read-only.
            if(EmptyUtil.isNoEmpty(suspectBillId) && EmptyUtil.isNoEmpty(entityNumber)){
                BillShowParameter parameter = new BillShowParameter();
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setPkId(suspectBillId);
                parameter.setFormId(entityNumber);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }
        }
    }

}

// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerShowFormPlugin: only what this project calls.
package kd.tmc.fbp.formplugin.common.disclaimer;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * On a list or a bill: the sign and know operations are held back until the disclaimer form,
 * opened modally and told which of the two it is for, closes agreed; the operation then runs again
 * (same bill, same selected rows) with the option variable disclaimeragreed.
 */
public abstract class AbstractDisclaimerShowFormPlugin extends AbstractListPlugin {

    private static final String DISCLAIMER_AGREED = "disclaimeragreed";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (!(args.getSource() instanceof AbstractOperate)) {
            return;
        }
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        OperateOption option = operate.getOption();
        if (!isDisclaimerOp(opKey) || (option != null && option.getVariables().containsKey(DISCLAIMER_AGREED))) {
            return;
        }
        args.setCancel(true);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(getShowFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("isSign", opKey.equals(signOpKey()));
        parameter.setCustomParam("opKey", opKey);
        parameter.setCloseCallBack(new CloseCallBack(this, opKey));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String opKey = e.getActionId();
        Object returnData = e.getReturnData();
        if (isDisclaimerOp(opKey) && returnData != null && Boolean.parseBoolean(returnData.toString())) {
            OperateOption option = OperateOption.create();
            option.setVariableValue(DISCLAIMER_AGREED, "true");
            this.getView().invokeOperation(opKey, option);
        }
    }

    private boolean isDisclaimerOp(String opKey) {
        return opKey != null && (opKey.equals(signOpKey()) || opKey.equals(knowOpKey()));
    }

    /** The disclaimer form to open. */
    protected abstract String getShowFormId();

    /** The operation whose disclaimer is signed. */
    protected abstract String signOpKey();

    /** The operation whose disclaimer is acknowledged. */
    protected abstract String knowOpKey();
}

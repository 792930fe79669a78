// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}

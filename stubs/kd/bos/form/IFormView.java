// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row, int parentRow);

    void showMessage(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    Object getService(Class<?> type);

    IDataModel getModel();
}

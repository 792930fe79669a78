/*
 * Fills an entry grid with the input or output variables of a prompt record, leaving out variables
 * the caller already uses, and hands one chosen row back to the opening form. afterCreateNewData
 * loads the rows once, using the promptId, paramType and usedParams custom parameters of the show
 * parameter. The OK button then returns the first selected row and closes the view, so the parent
 * receives it through its own close callback.
 */
package kd.tmc.fcs.formplugin.risk.dynamic;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.formplugin.risk.util.FormShowParameterFactory;

/**
 * 大模型编辑页面 - 参数选择页面
 *
 */
public class PromptParamSelPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		this.setFieldValue();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case "btnok":
			this.btnOkClick(evt);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置字段值
	 */
	private void setFieldValue() {
		Long promptId = FormShowParameterFactory.getFormShowParamValueLong(this.getView(), "promptId");
		// A missing or blank promptId comes back from the helper as 0, so the grid is left empty
		// instead of loading a record.
		if (promptId.equals(0L)) {
			return;
		}

		DynamicObject promptDym = TmcDataServiceHelper.loadSingle(promptId, "gai_prompt");
		if (promptDym == null) {
			return;
		}

		// Variables named in this list are skipped below, so a variable the caller already uses
		// cannot be picked twice. An absent parameter gives an empty list, which skips nothing.
		List<String> usedParams = FormShowParameterFactory.getFormShowParamValueList(this.getView(), "usedParams");

		String paramType = FormShowParameterFactory.getFormShowParamValue(this.getView(), "paramType");
		// Any value other than "output", including an absent one, is treated as input.
		if (StringUtils.isEmpty(paramType)) {
			paramType = "input";
		}

		DynamicObjectCollection entityCollection = this.getModel().getEntryEntity("entryentity");
		DynamicObjectCollection collection = null;
		if ("output".equals(paramType)) {
			// 输出参数
			collection = promptDym.getDynamicObjectCollection("out_var_configs");
		} else {
			collection = promptDym.getDynamicObjectCollection("var_configs");
		}

		for (DynamicObject item : collection) {
			String varName = "";
			if ("output".equals(paramType)) {
				// 输出参数
				varName = item.getString("out_var");
			} else {
				// 输入参数
				varName = item.getString("var");
			}

			if (usedParams.contains(varName)) {
				continue;
			}

			// Both kinds of variable are written to the same var, var_name and var_type columns,
			// so the returned row has one shape whichever list it came from.
			DynamicObject newRow = entityCollection.addNew();
			if ("output".equals(paramType)) {
				// 输出参数
				newRow.set("var", varName);
				newRow.set("var_name", item.get("out_var_name"));

				newRow.set("var_type", item.get("out_var_type"));
			} else {
				// 输入参数
				newRow.set("var", varName);
				newRow.set("var_name", item.get("var_name"));

				newRow.set("var_type", item.get("var_type"));
			}
		}

		// Rows were added to the model only, so the grid is refreshed to show them.
		this.getView().updateView("entryentity");
	}

	private void btnOkClick(EventObject evt) {
		EntryGrid entryGrid = this.getControl("entryentity");
		int[] selectRows = entryGrid.getSelectRows();
		if (ArrayUtils.isEmpty(selectRows)) {
			this.getView()
					.showMessage(ResManager.loadKDString("请选择参数。", "FCS-D-758040", "tmc-fcs-formplugin", new Object[0]));

			return;
		}

		// Only the first selected row is returned, even when several rows are selected.
		DynamicObject selectRow = this.getModel().getEntryEntity("entryentity").get(selectRows[0]);
		this.getView().returnDataToParent(selectRow);
		this.getView().close();
	}
}

/*
 * Reads custom parameters that an opening form placed on a view's show parameter. When the view,
 * its show parameter or the value is missing, or the value prints as empty, the readers fall back
 * to an empty string, 0 or an empty list. The Long reader builds on the string reader, so a blank
 * value gives 0 and a non-numeric one makes Long.parseLong throw.
 */
package kd.tmc.fcs.formplugin.risk.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormShowParameterFactory {

    public static String getFormShowParamValue(IFormView view, String key) {
        String tRes = "";
        if (view == null) {
            return tRes;
        }
        FormShowParameter formShowParameter = view.getFormShowParameter();
        if (formShowParameter == null) {
            return tRes;
        }

        Object valObj = formShowParameter.getCustomParams().get(key);

        // A value whose toString is empty is treated the same as a missing one.
        if (valObj != null && StringUtils.isNotEmpty(valObj.toString())) {
            tRes = valObj.toString();
        }

        return tRes;
    }

    /**
     * Example: a stored value of 42 becomes "42" in the string reader and then 42L here; an absent
     * key gives 0L.
     */
    public static  Long getFormShowParamValueLong(IFormView view, String key) {
        Long tRes = 0L;

        String valObj=getFormShowParamValue(view, key);
        if(StringUtils.isNotEmpty(valObj)) {
            tRes = Long.parseLong(valObj);
        }

        return tRes;
    }

	public static <T> List<T> getFormShowParamValueList(IFormView view, String key) {
		List<T> tRes = new ArrayList<>(1);
		if (view == null) {
			return tRes;
		}
		FormShowParameter formShowParameter = view.getFormShowParameter();
		if (formShowParameter == null) {
			return tRes;
		}

		Object valObj = formShowParameter.getCustomParams().get(key);

		if (valObj != null && StringUtils.isNotEmpty(valObj.toString())) {
			// The stored object is cast as it stands, without copying it or checking its element
			// types.
			tRes = (List<T>) valObj;
		}

		return tRes;
	}

}

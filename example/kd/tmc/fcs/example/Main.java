package kd.tmc.fcs.example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/**
 * Plays the host from the command line: {@code <data.json> <formId> [pk] [customParamsJson] [event ...]}.
 * Events go to the newest open modal view (else the first view): click:key, set:key=json[@row], row:entry=n,
 * op:key, link:field=row, return:json, confirm:yes|no. Then every opened view is printed.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        DataStore.load(args[0]);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(args[1]);
        int next = 2;
        if (args.length > next && !args[next].startsWith("{") && !args[next].contains(":")) {
            parameter.setPkId(Long.valueOf(args[next++]));
        }
        if (args.length > next && args[next].startsWith("{")) {
            parameter.getCustomParams().putAll(JSON.parseObject(args[next++]));
        }
        FormView root = FormView.open(parameter);
        for (; next < args.length; next++) {
            apply(target(root), args[next]);
        }
        List<Object> views = new ArrayList<>();
        describe(root, views);
        System.out.println(JSON.toJSONString(views, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    private static FormView target(FormView view) {
        for (int i = view.getChildren().size() - 1; i >= 0; i--) {
            FormView child = view.getChildren().get(i);
            if (!child.getState().closed && child.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
                return target(child);
            }
        }
        return view;
    }

    private static void apply(FormView view, String event) {
        String kind = event.substring(0, event.indexOf(':'));
        String body = event.substring(kind.length() + 1);
        String key = body.contains("=") ? body.substring(0, body.indexOf('=')) : body;
        String value = body.contains("=") ? body.substring(body.indexOf('=') + 1) : "";
        switch (kind) {
            case "click":
                view.click(key);
                break;
            case "set":
                int at = value.lastIndexOf('@');
                int row = at > 0 ? Integer.parseInt(value.substring(at + 1)) : -1;
                view.edit(key, JSON.parse(at > 0 ? value.substring(0, at) : value), row);
                break;
            case "row":
                view.rowClick(key, Integer.parseInt(value));
                break;
            case "op":
                view.invokeOperation(key);
                break;
            case "link":
                view.hyperlink(key, Integer.parseInt(value));
                break;
            case "return":
                view.returnData(body);
                break;
            case "confirm":
                view.confirm("yes".equalsIgnoreCase(body) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            default:
                throw new IllegalArgumentException("unknown event " + event);
        }
    }

    private static void describe(FormView view, List<Object> out) {
        FormView.State state = view.getState();
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", view.getFormShowParameter().getFormId());
        shown.put("data", JSON.parse(view.getModel().getDataEntity().toString(), Feature.OrderedField));
        List<Object> forms = new ArrayList<>();
        for (FormShowParameter form : state.shownForms) {
            forms.add(form.getFormId() + " " + form.getOpenStyle().getShowType() + " " + JSON.toJSONString(form.getCustomParams()));
        }
        put(shown, "shownForms", forms);
        put(shown, "messages", state.messages);
        put(shown, "notifications", state.notifications);
        put(shown, "confirms", state.confirms);
        put(shown, "enabled", state.enabled);
        put(shown, "visible", state.visible);
        put(shown, "mustInput", state.mustInput);
        put(shown, "comboItems", state.comboItems.isEmpty() ? null : state.comboItems.toString());
        put(shown, "cardProperties", state.cardProperties);
        put(shown, "activeTabs", state.activeTabs);
        put(shown, "wizardSteps", state.wizardSteps);
        put(shown, "labels", state.labels);
        put(shown, "clientActions", state.clientActions);
        put(shown, "operationOptions", state.operationOptions);
        put(shown, "returnData", state.returnData == null ? null : state.returnData.toString());
        put(shown, "closed", state.closed ? true : null);
        out.add(shown);
        view.getChildren().forEach(child -> describe(child, out));
    }

    private static void put(Map<String, Object> shown, String key, Object value) {
        boolean empty = value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof List && ((List<?>) value).isEmpty();
        if (!empty) {
            shown.put(key, value);
        }
    }
}

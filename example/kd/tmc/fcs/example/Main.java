/*
 * A command-line driver that loads a JSON data file into DataStore, opens one form from the
 * arguments, replays the remaining arguments as UI events and prints the state of every view as
 * pretty JSON. The data must be loaded before FormView.open, because the opened form and its
 * plugins read from that store. Arguments are taken in a fixed order: file, form, then an optional
 * pk, then an optional custom-params object, then events. Each event is routed to whatever
 * target() returns for the current base view. describe() then walks the view tree from the root
 * and flattens it in pre-order.
 */
package kd.tmc.fcs.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;

/**
 * Plays the host from the command line: {@code <data.json> <formId> [pk] [customParamsJson] [event ...]}.
 * Events go to the newest open modal view (else the first view): click:key, set:key=json[@row], row:entry=n,
 * op:key, link:field=row, return:json, confirm:yes|no. Then every opened view is printed.
 * A form list:entity opens the entity's list; a suffix @appId sets the form's app. More events: select:pk[,pk] (list
 * rows, the first focused), listlink:field=pk, entrylink:pk=entryPk, f7:field, pick:pk[,pk] (the lookup returns these
 * rows to its opener), tab:tab=page, cache:key=value, billpage:entity=pk (opens that bill as the host's bill page, not
 * printed, and puts its page id in the page cache as billPageId), beforesubmit: (the workflow task's before-submit
 * event), child:n (the n-th view, 0-based, that the current target opened becomes the first view for later events).
 */
public class Main {
    public static void main(String[] args) throws Exception {
        DataStore.load(args[0]);
        // Splitting on "@" makes form[0] the form id and form[1], if present, the app id, so
        // "list:fcs_suspectbill@fcs" yields a list form for fcs_suspectbill in app fcs.
        String[] form = args[1].split("@");
        FormShowParameter parameter = form[0].startsWith("list:") ? new ListShowParameter() : new BillShowParameter();
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setBillFormId(form[0].substring(5));
            form[0] = "bos_list";
        }
        parameter.setFormId(form[0]);
        parameter.setAppId(form.length > 1 ? form[1] : null);
        int next = 2;
        // The third argument is read as a pk only when it is neither a JSON object nor an event,
        // so both of those can follow the form directly; it is parsed as a Long.
        if (args.length > next && !args[next].startsWith("{") && !args[next].contains(":")) {
            ((BillShowParameter) parameter).setPkId(Long.valueOf(args[next++]));
        }
        if (args.length > next && args[next].startsWith("{")) {
            // Custom params are merged into whatever the parameter already carries; this must
            // happen before the form is opened.
            parameter.getCustomParams().putAll(JSON.parseObject(args[next++]));
        }
        // root stays fixed for printing, while base moves with each child: event.
        FormView root = FormView.open(parameter), base = root;
        for (; next < args.length; next++) {
            if (args[next].startsWith("child:")) {
                // The child index is counted among the children of the current target, not of
                // base, so child:0 after opening a modal dialog picks the first form that the
                // dialog opened.
                base = target(base).getChildren().get(Integer.parseInt(args[next].substring(6)));
            } else {
                apply(target(base), args[next]);
            }
        }
        List<Object> views = new ArrayList<>();
        describe(root, views);
        System.out.println(JSON.toJSONString(views, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    private static FormView target(FormView view) {
        // Children are scanned from newest to oldest, so the most recently opened still-open modal
        // wins, and the search recurses into it. For children [A modal, B modal closed], the
        // target is A's own target; with none open, the view itself is returned.
        for (int i = view.getChildren().size() - 1; i >= 0; i--) {
            FormView child = view.getChildren().get(i);
            if (!child.getState().closed && child.getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
                return target(child);
            }
        }
        return view;
    }

    private static void apply(FormView view, String event) {
        // The kind is everything before the first ':'; an event without a ':' makes substring
        // throw here.
        String kind = event.substring(0, event.indexOf(':'));
        String body = event.substring(kind.length() + 1);
        // Only the first '=' splits key from value, so "set:name=a=b" gives key name and value
        // "a=b"; without '=', key is the whole body and value is empty.
        String key = body.contains("=") ? body.substring(0, body.indexOf('=')) : body;
        String value = body.contains("=") ? body.substring(body.indexOf('=') + 1) : "";
        switch (kind) {
            case "click":
                view.click(key);
                break;
            case "set":
                int at = value.lastIndexOf('@');
                // A row suffix is read from the last '@' when it is not the first character:
                // "set:amount=12@3" edits row 3 with 12, while "set:amount=12" passes row -1.
                int row = at > 0 ? Integer.parseInt(value.substring(at + 1)) : -1;
                // The value is parsed as JSON, so numbers and booleans arrive typed rather than as
                // text.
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
                // The whole body is passed, so '=' inside the returned JSON is not split off.
                view.returnData(body);
                break;
            case "confirm":
                // Any text other than yes (case-insensitive) is treated as No.
                view.confirm("yes".equalsIgnoreCase(body) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            case "select":
                view.selectList(Arrays.stream(body.split(",")).map(Long::valueOf).toArray());
                break;
            case "listlink":
                view.listHyperlink(key, Long.valueOf(value));
                break;
            case "entrylink":
                view.entryHyperlink(Long.valueOf(key), Long.valueOf(value));
                break;
            case "f7":
                view.f7(body);
                break;
            case "pick":
                view.returnSelection(Arrays.stream(body.split(",")).map(Long::valueOf).toArray());
                break;
            case "tab":
                view.selectTab(key, value);
                break;
            case "cache":
                view.getPageCache().put(key, value);
                break;
            case "billpage":
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(key);
                bill.setPkId(Long.valueOf(value));
                FormView.open(bill);
                // The page id is read after open, from the parameter the new bill view was opened
                // with.
                view.getPageCache().put("billPageId", bill.getPageId());
                break;
            case "beforesubmit":
                view.customEvent(new BeforeSubmitCustomEventArgs(view));
                break;
            default:
                // An unknown kind aborts the run before anything is printed.
                throw new IllegalArgumentException("unknown event " + event);
        }
    }

    /**
     * Appends one ordered map per view, then recurses into the children, so parents always precede
     * their children in the output list.
     */
    private static void describe(FormView view, List<Object> out) {
        FormView.State state = view.getState();
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", view.getFormShowParameter().getFormId());
        // The data entity's text is reparsed with OrderedField so fields print in the order the
        // entity gives them.
        shown.put("data", JSON.parse(view.getModel().getDataEntity().toString(), Feature.OrderedField));
        List<Object> forms = new ArrayList<>();
        for (FormShowParameter form : state.shownForms) {
            // Non-bill parameters get an empty BillShowParameter, whose null pk and bill status
            // make the line omit pk and fall back to the form status.
            BillShowParameter bill = form instanceof BillShowParameter ? (BillShowParameter) form : new BillShowParameter();
            // A shown form prints as, e.g., "fcs_ctrlcondition Modal {...} page=<id> VIEW", with
            // caption and pk inserted only when present.
            forms.add(form.getFormId() + " " + form.getOpenStyle().getShowType() + " " + JSON.toJSONString(form.getCustomParams())
                    + (form.getCaption() == null ? "" : " caption=" + form.getCaption()) + " page=" + form.getPageId()
                    + (bill.getPkId() == null ? "" : " pk=" + bill.getPkId()) + " "
                    + (bill.getBillStatus() == null ? form.getStatus() : bill.getBillStatus()));
        }
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            shown.put("listRows", view.getListRows().stream().map(r -> r.getPkValue()).collect(Collectors.toList()));
            shown.put("multiSelect", ((ListShowParameter) view.getFormShowParameter()).isMultiSelect());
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
        // Each custom event prints as its simple class name followed by its JSON, leaving out any
        // property named source.
        put(shown, "customEvents", state.customEvents.stream().map(e -> e.getClass().getSimpleName() + " "
                + JSON.toJSONString(e, (PropertyFilter) (o, name, v) -> !"source".equals(name))).collect(Collectors.toList()));
        // False flags map to null so put() drops them; only true is printed.
        put(shown, "dataChanged", view.getModel().getDataChanged() ? true : null);
        put(shown, "returnData", state.returnData == null ? null : state.returnData.toString());
        put(shown, "closed", state.closed ? true : null);
        out.add(shown);
        view.getChildren().forEach(child -> describe(child, out));
    }

    private static void put(Map<String, Object> shown, String key, Object value) {
        // Only null, empty Map and empty List count as empty; other empty collections or an empty
        // string are still printed.
        boolean empty = value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof List && ((List<?>) value).isEmpty();
        if (!empty) {
            shown.put(key, value);
        }
    }
}

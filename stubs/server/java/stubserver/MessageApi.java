// Stand-in for the app's push/message service (iot-push/v1): alarm and fault messages per user with read state.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.Bind;
import stubserver.Store.Dev;
import stubserver.Store.Msg;
import stubserver.Store.User;

import static stubserver.Http.map;
import static stubserver.Http.rd;

/** Categories: "Alarm" (alarms) and "DeviceMessage" (faults). Answers are {code, message, data}, code 200 for success. */
final class MessageApi {

    private static final String P = "/iot-push/v1/message/";

    private MessageApi() {
    }

    static void routes(Http.Router r) {
        String h = Store.API_HOST;
        r.add("POST", h, P + "getMessage", true, MessageApi::page)
                .add("GET", h, P + "getMessage/([^/]+)", true, MessageApi::latest)
                .add("POST", h, P + "getNormals", true, MessageApi::normals)
                .add("PUT", h, P + "updateRead", true, MessageApi::markRead)
                .add("PUT", h, P + "updateClear", true, MessageApi::delete)
                .add("GET", h, P + "getReadStatus/([^/]+)", true, MessageApi::unread)
                .add("POST", h, P + "getDevices/([^/]+)", true, MessageApi::alarmDevices)
                .add("POST", h, P + "getDevicesMsg/([^/]+)", true, MessageApi::deviceAlarms)
                .add("POST", h, P + "count/([^/]+)", true, MessageApi::alarmingCount);
    }

    private static Store s() {
        return Store.get();
    }

    /** The user's messages of a category (null: both), newest first. */
    private static List<Msg> of(String userId, String category) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : s().messages) {
            if (m.userId.equals(userId) && (category == null || category.equals(m.category))) out.add(m);
        }
        out.sort(Comparator.comparingLong((Msg m) -> m.createAt).reversed());
        return out;
    }

    private static Reply noUser(String id) {
        return rd(404, "资源不存在: user " + id, null);
    }

    private static Reply page(Req r) {
        User u = s().user(r.p("userId"));
        String type = r.p("type");
        if (u == null) return noUser(r.p("userId"));
        if (!"Alarm".equals(type) && !"DeviceMessage".equals(type)) return rd(400, "消息类型错误: " + type, null);
        int number = Math.max(0, r.num("currentPage", 0)), size = Math.max(1, r.num("pageSize", 10));
        List<Msg> all = of(u.userId, type);
        List<Object> content = new ArrayList<>();
        for (int i = number * size; i < Math.min(all.size(), (number + 1) * size); i++) content.add(Store.msgView(all.get(i)));
        Map<String, Object> pageInfo = map("number", number, "size", size,
                "totalPages", (all.size() + size - 1) / size, "totalElements", all.size());
        return rd(200, "success", map("pageResult", pageInfo, "content", content));
    }

    /** The latest message of each category, under the keys MsgTypeInfo reads. */
    private static Reply latest(Req r) {
        User u = s().user(r.var(1));
        if (u == null) return noUser(r.var(1));
        List<Msg> alarms = of(u.userId, "Alarm"), faults = of(u.userId, "DeviceMessage");
        return rd(200, "success", map("Alarm", alarms.isEmpty() ? null : Store.msgView(alarms.get(0)),
                "DeviceMessage", faults.isEmpty() ? null : Store.msgView(faults.get(0))));
    }

    /**
     * For each named device: when it last became normal (extras = device name, createAt = that
     * time; the server's start when it never alarmed since), so an alarm saved later still holds.
     */
    private static Reply normals(Req r) {
        List<Object> out = new ArrayList<>();
        for (String imei : r.list("deviceNames")) {
            Dev d = s().devices.get(imei);
            if (d == null) continue;
            out.add(map("messageId", "N" + imei, "msgTitle", "Normal", "readStatus", 1, "createAt", d.normalSince, "extras", imei));
        }
        return rd(200, "success", out);
    }

    private static Reply markRead(Req r) {
        for (Msg m : s().messages) {
            if (m.id.equals(r.p("messageId"))) {
                m.read = 1;
                return rd(200, "success", m.id);
            }
        }
        return rd(404, "资源不存在: " + r.p("messageId"), null);
    }

    /** Deletes the messages; answers the ids deleted. */
    private static Reply delete(Req r) {
        List<String> ids = r.list("messageIds");
        List<String> removed = new ArrayList<>();
        s().messages.removeIf(m -> ids.contains(m.id) && removed.add(m.id));
        return removed.isEmpty() ? rd(404, "资源不存在", removed) : rd(200, "success", removed);
    }

    private static Reply unread(Req r) {
        User u = s().user(r.var(1));
        if (u == null) return noUser(r.var(1));
        int n = 0;
        for (Msg m : of(u.userId, null)) if (m.read == 0) n++;
        return rd(200, "success", n);
    }

    /** The user's bound devices that have alarm messages. */
    private static Reply alarmDevices(Req r) {
        User u = s().user(r.var(1));
        if (u == null) return noUser(r.var(1));
        List<Object> out = new ArrayList<>();
        for (Bind b : s().bindsOf(u.userId)) {
            for (Msg m : of(u.userId, "Alarm")) {
                if (m.imei.equals(b.imei)) {
                    out.add(s().deviceView(s().devices.get(b.imei), b));
                    break;
                }
            }
        }
        return rd(200, "success", out);
    }

    private static Reply deviceAlarms(Req r) {
        User u = s().user(r.var(1));
        if (u == null) return noUser(r.var(1));
        List<Object> out = new ArrayList<>();
        for (Msg m : of(u.userId, "Alarm")) if (m.imei.equals(r.p("deviceName"))) out.add(Store.msgView(m));
        return rd(200, "success", out);
    }

    /** How many of the user's bound devices are alarming now. */
    private static Reply alarmingCount(Req r) {
        User u = s().user(r.var(1));
        if (u == null) return noUser(r.var(1));
        int n = 0;
        for (Bind b : s().bindsOf(u.userId)) if ("ALARM".equals(s().devices.get(b.imei).state)) n++;
        return rd(200, "success", n);
    }
}

// Stand-in for the app's device and bind services (iot/v1, iot-bind/v1, iot/v2 communities) and the stand-in's own device input.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.Bind;
import stubserver.Store.Dev;
import stubserver.Store.User;

import static stubserver.Http.map;
import static stubserver.Http.rd;

/** Answers are {code, message, data} with code 200 for success, 404 "资源不存在" for an unknown device or user, 400 for bad input. */
final class DeviceApi {

    private DeviceApi() {
    }

    static void routes(Http.Router r) {
        String h = Store.API_HOST;
        r.add("POST", h, "/iot/v1/deviceType/findByCurrentDeviceType", false, DeviceApi::types)
                .add("POST", h, "/iot/v1/device/findByIdMySql/([^/]+)", true, DeviceApi::find)
                .add("POST", h, "/iot-bind/v1/bind/create", true, DeviceApi::bind)
                .add("POST", h, "/iot-bind/v1/bind/findInfo", true, DeviceApi::page)
                .add("POST", h, "/iot-bind/v1/bind/delete/batch", true, DeviceApi::unbind)
                .add("POST", h, "/iot/v1/device/bindElectricDevice", true, DeviceApi::bindElectric)
                .add("POST", h, "/iot/v1/device/unBindElectricDevice", true, DeviceApi::unbindElectric)
                .add("POST", h, "/iot/v1/device/updateCustomName", true, DeviceApi::rename)
                .add("POST", h, "/iot/v2/deviceRegion/findCommunitySelect", false, DeviceApi::communities)
                .add("POST", h, "/stand-in/devices/([^/]+)/(alarm|fault|clear)", false,
                        r2 -> input(r2.var(1), r2.var(2), r2.p("type"), r2.p("line")));
    }

    private static Store s() {
        return Store.get();
    }

    private static Reply missing(String what) {
        return rd(404, "资源不存在: " + what, null);
    }

    private static Long communityCode(Req r) {
        try {
            return r.p("communityCode") == null ? null : Long.valueOf(r.p("communityCode").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Reply types(Req r) {
        List<Object> list = new ArrayList<>();
        if (r.p("productType") == null || "1".equals(r.p("productType"))) {
            for (Store.Type t : s().types.values()) list.add(s().typeView(t));
        }
        return rd(200, "success", list);
    }

    private static Reply find(Req r) {
        Dev d = s().devices.get(r.var(1));
        if (d == null) return missing(r.var(1));
        return rd(200, "success", s().deviceView(d, r.tokenUser == null ? null : s().findBind(r.tokenUser, d.imei)));
    }

    private static Reply bind(Req r) {
        User u = s().user(r.p("userId"));
        List<String> names = r.list("deviceNames");
        if (u == null) return missing("user " + r.p("userId"));
        if (names.isEmpty()) return rd(400, "设备号不能为空", null);
        for (String n : names) if (!s().devices.containsKey(n)) return missing(n);
        for (String n : names) s().bind(u.userId, n, r.p("gdGps"), communityCode(r), r.p("bigStreet"));
        return rd(200, "绑定成功", names);
    }

    /** One zero-based page of the user's binds in bind order. */
    private static Reply page(Req r) {
        User u = s().user(r.p("userId"));
        if (u == null) return missing("user " + r.p("userId"));
        int number = Math.max(0, r.num("currentPage", 0)), size = Math.max(1, r.num("pageSize", 10));
        List<Bind> all = s().bindsOf(u.userId);
        List<Object> content = new ArrayList<>();
        for (int i = number * size; i < Math.min(all.size(), (number + 1) * size); i++) {
            content.add(s().deviceView(s().devices.get(all.get(i).imei), all.get(i)));
        }
        Map<String, Object> pageInfo = map("number", number, "size", size,
                "totalPages", (all.size() + size - 1) / size, "totalElements", all.size());
        return rd(200, "success", map("pageResult", pageInfo, "content", content));
    }

    private static Reply unbind(Req r) {
        User u = s().user(r.p("userId"));
        List<String> removed = new ArrayList<>();
        for (String n : r.list("deviceNames")) {
            if (u != null && s().binds.remove(s().findBind(u.userId, n))) removed.add(n);
        }
        return removed.isEmpty() ? rd(404, "资源不存在", removed) : rd(200, "解绑成功", removed);
    }

    /** An electric-power detector (YKDL), optionally with a smoke detector (BYG) on the same circuit. */
    private static Reply bindElectric(Req r) {
        User u = s().user(r.p("userId"));
        String electric = r.p("electricDeviceName"), smoker = r.p("smokerDeviceName");
        if (u == null) return missing("user " + r.p("userId"));
        Dev e = electric == null ? null : s().devices.get(electric);
        if (e == null) return missing(electric);
        if (!e.type.toUpperCase().startsWith("YKDL")) return rd(400, "设备类型不匹配: " + electric, null);
        if (smoker != null && !smoker.isEmpty()) {
            Dev d = s().devices.get(smoker);
            if (d == null) return missing(smoker);
            if (!d.type.toUpperCase().startsWith("BYG")) return rd(400, "设备类型不匹配: " + smoker, null);
            s().bind(u.userId, smoker, r.p("gdGps"), communityCode(r), r.p("bigStreet"));
        }
        s().bind(u.userId, electric, r.p("gdGps"), communityCode(r), r.p("bigStreet"));
        return rd(200, "绑定成功", null);
    }

    private static Reply unbindElectric(Req r) {
        User u = s().user(r.p("userId"));
        Bind b = u == null ? null : s().findBind(u.userId, String.valueOf(r.p("electricDeviceName")));
        if (b == null) return missing(r.p("electricDeviceName"));
        s().binds.remove(b);
        if (r.p("smokerDeviceName") != null) s().binds.remove(s().findBind(u.userId, r.p("smokerDeviceName")));
        return rd(200, "解绑成功", null);
    }

    /** Renames the token user's device (deviceId "D" + IMEI); the answer is plain text, "修改成功" on success. */
    private static Reply rename(Req r) {
        String id = r.p("deviceId") == null ? "" : r.p("deviceId").replaceFirst("^D", "");
        String name = r.p("customName");
        Bind b = r.tokenUser == null ? null : s().findBind(r.tokenUser, id);
        if (b == null || name == null || name.trim().isEmpty()) return Http.text(200, "修改失败");
        b.customName = name.trim();
        return Http.text(200, "修改成功");
    }

    private static Reply communities(Req r) {
        List<Store.Community> list = s().communities.get(String.valueOf(r.p("parentCode")));
        return rd(200, "success", list == null ? new ArrayList<>() : list);
    }

    /**
     * alarm: msgTitle `type` (default "Alarm", "A_Alarm" for YKDL; YKDL also HV_Alarm, LV_Alarm,
     * Leaky_Alarm, HT_Alarm) on circuit `line` (YKDL, default "1"); fault: msgTitle `type`
     * (default "Fault"); clear: back to normal. Answers the device as it is now.
     */
    static Reply input(String imei, String action, String type, String line) {
        // Only this stub takes this device input, and its route needs no token; the app's real
        // device services offer no such call.
        Dev d = s().devices.get(imei);
        if (d == null) return missing(imei);
        boolean electric = d.type.toUpperCase().startsWith("YKDL");
        if ("clear".equals(action)) {
            s().clear(d);
        } else if ("alarm".equals(action)) {
            s().raise(d, true, type != null ? type : electric ? "A_Alarm" : "Alarm", line != null ? line : electric ? "1" : null);
        } else {
            s().raise(d, false, type != null ? type : "Fault", line);
        }
        return rd(200, "success", s().deviceView(d, null));
    }
}

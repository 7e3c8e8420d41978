/*
 * Part of the stand-in for the RM backend (see ApiStandIn): its state and one small method per
 * API method. The state is the seed data (a JsonObject) plus what the
 * calls store in it: sessions, attendance, leads, visits, feedback and field visits.
 */
package in.pay1.rmapp.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static in.pay1.rmapp.standin.Json.arr;
import static in.pay1.rmapp.standin.Json.i;
import static in.pay1.rmapp.standin.Json.num;
import static in.pay1.rmapp.standin.Json.obj;
import static in.pay1.rmapp.standin.Json.objects;
import static in.pay1.rmapp.standin.Json.s;
import static in.pay1.rmapp.standin.Json.text;

final class RmBackend {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Set<String> NO_TOKEN = Set.of("authenticate", "verifyOTPAuthenticate", "resendOTPAuthenticate");
    private static final Set<String> METHODS = Set.of("authenticate", "verifyOTPAuthenticate",
            "resendOTPAuthenticate", "logout", "showCheckinOrCheckout", "markCheckIn", "markCheckOut",
            "dailyReport", "dailyTaskReport", "attendanceLog", "getTaskReportDetail", "dashboard",
            "dashboardDistributor", "dashboardRetailer", "masterDistributor", "masterStatus",
            "masterServices", "masterServicePlan", "masterRetailer", "getChildRM",
            "retailerDistributorVisit", "updateRMVisit", "feedback", "createRetDistNewLeads", "myAllLead",
            "updateFollowUpLead", "distributorServiceStatus", "getServiceKitDetail",
            "retailerServiceStatus", "retailerActivationStatusList");

    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> pendingDevices = new HashMap<>();
    private int nextId = 1000;

    RmBackend(JsonObject data) {
        this.data = data;
        for (String key : new String[]{"holidays", "sessions", "leads", "attendance", "visits", "feedback", "rm_visits"}) {
            if (!data.has(key)) {
                data.add(key, new JsonArray());
            }
        }
        JsonArray holidays = new JsonArray();
        data.getAsJsonArray("holidays").forEach(h -> holidays.add(day(h.getAsString())));
        data.add("holidays", holidays);
        objects(data.get("leads")).forEach(l -> resolve(l, "creation_date", "followup_date", "converted_date"));
        objects(data.get("attendance")).forEach(a -> resolve(a, "date"));
        objects(data.get("sessions")).forEach(x -> sessions.put(s(x, "token"), x));
    }

    /** The reply to one request (its decrypted params). */
    JsonObject answer(Map<String, Object> p) {
        String method = text(p.get("method"));
        if (!METHODS.contains(method)) {
            return fail("400", "Unknown method " + method);
        }
        String version = text(p.get("version_code"));
        if (!version.isEmpty() && num(version) < num(s(data, "min_version_code"))) {
            return fail("202", s(data, "update_description"), "forced_upgrade_flag", s(data, "forced_upgrade_flag"));
        }
        JsonObject rm = null;
        if (!NO_TOKEN.contains(method)) {
            JsonObject session = sessions.get(text(p.get("token")));
            String rmId = text(p.get("rm_user_id"));
            if (session == null || !rmId.isEmpty() && !rmId.equals(s(session, "rm_user_id"))) {
                return fail("404", "Your session has expired. Please log in again.");
            }
            rm = find("rms", "rm_user_id", s(session, "rm_user_id"));
        }
        switch (method) {
            case "authenticate": return authenticate(p);
            case "verifyOTPAuthenticate": return verifyOtp(p);
            case "resendOTPAuthenticate": return resendOtp(p);
            case "logout": return logout(p);
            case "showCheckinOrCheckout": return showCheck(rm);
            case "markCheckIn": return checkIn(rm, p);
            case "markCheckOut": return checkOut(rm, p);
            case "dailyReport": return dailyReport(rm);
            case "dailyTaskReport": return dailyTaskReport(rm, period(p));
            case "attendanceLog": return attendanceLog(rm, period(p));
            case "getTaskReportDetail": return taskDetail(rm, period(p), text(p.get("type")));
            case "dashboard": return dashboard(rm, period(p));
            case "dashboardDistributor": return dashboardDistributor(text(p.get("dist_id")), period(p));
            case "dashboardRetailer": return dashboardRetailer(text(p.get("ret_id")), period(p));
            // An RM without distributors gets a success without a list.
            case "masterDistributor": return distsOf(rm).findAny().isEmpty() ? ok("No distributors")
                    : ok("Distributors", "distributor_list", arr(distsOf(rm).map(this::distributorRow)));
            case "masterStatus": return ok("Lead statuses", "status_list",
                    arr(objects(data.get("lead_statuses")).map(x -> obj("id", s(x, "id"), "lead_values", s(x, "name")))));
            case "masterServices": return masterServices();
            case "masterServicePlan": return masterServicePlan();
            case "masterRetailer": return masterRetailer(rm, text(p.get("dist_id")), text(p.get("search")));
            case "getChildRM": return ok("Child RMs", "child_rm", arr(childrenOf(rm)
                    .map(x -> obj("uid", s(x, "rm_user_id"), "name", s(x, "name"), "mobile", s(x, "mobile")))));
            case "retailerDistributorVisit": return visit(rm, p);
            case "updateRMVisit": return fieldVisit(rm, p);
            case "feedback": return feedback(rm, p);
            case "createRetDistNewLeads": return createLead(rm, p);
            case "myAllLead": return myLeads(rm);
            case "updateFollowUpLead": return updateLead(rm, p);
            case "distributorServiceStatus": return distributorServiceStatus(text(p.get("dist_id")));
            case "getServiceKitDetail": return kitDetail(text(p.get("dist_id")), text(p.get("service_id")), text(p.get("type")));
            case "retailerServiceStatus": return retailerServiceStatus(text(p.get("ret_user_id")));
            case "retailerActivationStatusList": return activationStatusList(rm);
            default: return fail("400", "Unknown method " + method);
        }
    }

    // ---- session ----

    private JsonObject authenticate(Map<String, Object> p) {
        JsonObject rm = objects(data.get("rms"))
                .filter(x -> s(x, "mobile").equals(text(p.get("mobile"))) && s(x, "password").equals(text(p.get("password"))))
                .findFirst().orElse(null);
        if (rm == null) {
            return fail("102", "Invalid mobile or password");
        }
        String uuid = text(p.get("uuid"));
        if (!rm.getAsJsonArray("devices").contains(Json.el(uuid))) {
            pendingDevices.put(s(rm, "rm_user_id"), uuid);
            return fail("101", "OTP sent to your mobile", "rm_user_id", s(rm, "rm_user_id"), "name", s(rm, "name"),
                    "parent_rm_id", s(rm, "parent_rm_id"));
        }
        return login(rm, "Welcome " + s(rm, "name"));
    }

    private JsonObject verifyOtp(Map<String, Object> p) {
        JsonObject rm = rmOf(p);
        if (rm == null || !s(rm, "otp").equals(text(p.get("otp")))) {
            return fail("103", "Invalid OTP");
        }
        String uuid = text(p.get("uuid")).isEmpty() ? pendingDevices.get(s(rm, "rm_user_id")) : text(p.get("uuid"));
        pendingDevices.remove(s(rm, "rm_user_id"));
        if (uuid != null && !rm.getAsJsonArray("devices").contains(Json.el(uuid))) {
            rm.getAsJsonArray("devices").add(uuid);
        }
        return login(rm, "OTP verified");
    }

    private JsonObject resendOtp(Map<String, Object> p) {
        JsonObject rm = rmOf(p);
        return rm == null ? fail("102", "Unknown mobile") : ok("OTP resent to " + s(rm, "mobile"));
    }

    private JsonObject login(JsonObject rm, String description) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String loginId = newId();
        sessions.put(token, obj("token", token, "rm_user_id", s(rm, "rm_user_id"), "login_id", loginId));
        return ok(description, "rm_user_id", s(rm, "rm_user_id"), "token", token, "login_id", loginId,
                "name", s(rm, "name"), "mobile", s(rm, "mobile"), "parent_rm_id", s(rm, "parent_rm_id"));
    }

    private JsonObject logout(Map<String, Object> p) {
        sessions.remove(text(p.get("token")));
        return ok("Logged out");
    }

    private JsonObject rmOf(Map<String, Object> p) {
        JsonObject rm = find("rms", "rm_user_id", text(p.get("rm_user_id")));
        return rm != null ? rm : find("rms", "mobile", text(p.get("mobile")));
    }

    // ---- attendance ----

    private JsonObject showCheck(JsonObject rm) {
        JsonObject today = attendance(rm, LocalDate.now());
        if (today != null && !today.has("out")) {
            return ok("Your day has started", "code", "128", "attendance_id", s(today, "id"),
                    "halt_distance", i(data, "halt_distance"));
        }
        if (today != null) {
            return ok("Your day has ended", "code", "130");
        }
        if (onLeave(rm, LocalDate.now())) {
            return ok("You are on leave today", "code", "127");
        }
        // A holiday may be worked too: the check-in then asks for a reason (133), so Start stays enabled.
        return ok(holiday(LocalDate.now()) ? "Today is a holiday" : "Start your day", "code", "129");
    }

    /** A day of the RM's "leaves" (seed dates) in the data file: it can't be started. */
    private static boolean onLeave(JsonObject rm, LocalDate d) {
        if (rm.has("leaves")) {
            for (JsonElement leave : rm.getAsJsonArray("leaves")) {
                if (day(leave.getAsString()).equals(d.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject checkIn(JsonObject rm, Map<String, Object> p) {
        LocalDate today = LocalDate.now();
        if (attendance(rm, today) != null) {
            return fail("131", "You have already started your day");
        }
        if (holiday(today) && text(p.get("reason")).isEmpty()) {
            return fail("133", "Today is a holiday. Please give a reason to start your day.");
        }
        String id = newId();
        data.getAsJsonArray("attendance").add(obj("id", id, "rm_user_id", s(rm, "rm_user_id"), "date", today.toString(),
                "in", LocalTime.now().format(TIME), "latitude", text(p.get("latitude")),
                "longitude", text(p.get("longitude")), "reason_type", text(p.get("reason_type")),
                "reason", text(p.get("reason"))));
        return ok("Your day has started", "attendance_id", id);
    }

    private JsonObject checkOut(JsonObject rm, Map<String, Object> p) {
        JsonObject open = attendance(rm, LocalDate.now());
        if (open == null || open.has("out")) {
            return fail("132", "You have not started your day");
        }
        double hours = minutes(s(open, "in"), LocalTime.now().format(TIME)) / 60.0;
        double minHours = num(s(data, "min_working_hours"));
        if (hours < minHours && text(p.get("reason")).isEmpty()) {
            return fail("133", "You have worked less than " + s(data, "min_working_hours")
                    + " hours. Please give a reason to end your day.");
        }
        open.addProperty("out", LocalTime.now().format(TIME));
        open.addProperty("out_reason_type", text(p.get("reason_type")));
        open.addProperty("out_reason", text(p.get("reason")));
        open.addProperty("other_comments", text(p.get("other_comments")));
        open.add("tracking_data", new Gson().toJsonTree(p.get("tracking_data")));
        return ok("Your day has ended");
    }

    private JsonObject attendanceLog(JsonObject rm, LocalDate[] period) {
        JsonArray rows = new JsonArray();
        int full = 0;
        int half = 0;
        int leaves = 0;
        for (LocalDate d : days(period)) {
            JsonObject a = attendance(rm, d);
            String in;
            String out = "-";
            String hours = "0";
            String reasonType = "-";
            String reason = "-";
            if (a != null) {
                in = s(a, "in");
                if (a.has("out")) {
                    out = s(a, "out");
                    long m = minutes(in, out);
                    hours = String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
                } else if (d.isBefore(LocalDate.now())) {
                    out = "23:59:00";
                }
                reasonType = firstOf(s(a, "reason_type"), s(a, "out_reason_type"), "-");
                reason = firstOf(s(a, "reason"), s(a, "out_reason"), "-");
                // The same split as ReportsAttendanceTabFragment: under 9 hours or no real check-out is half.
                if ((hours.compareTo("0") > 0 && hours.compareTo("09") < 0) || out.equals("-") || out.equals("23:59:00")) {
                    half++;
                } else {
                    full++;
                }
            } else if (holiday(d)) {
                in = "Holiday";
            } else if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                in = "Sunday";
            } else if (d.isBefore(LocalDate.now())) {
                in = "Absent";
                out = "Absent";
                leaves++;
            } else {
                in = "-";
            }
            rows.add(obj("attendance_date", d.toString(), "attendance_day", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    "check_in_time", in, "check_out_time", out, "no_of_hour", hours, "reason_type", reasonType, "reason", reason));
        }
        return ok("Attendance log", "from_date", period[0].toString(), "to_date", period[1].toString(),
                "overview", obj("all_days", rows.size(), "full_day_count", full, "half_day_count", half, "leaves", leaves,
                        "rm_user_id", i(rm, "rm_user_id")),
                "rm_attendance_log", rows);
    }

    private JsonObject attendance(JsonObject rm, LocalDate d) {
        return objects(data.get("attendance"))
                .filter(a -> s(a, "rm_user_id").equals(s(rm, "rm_user_id")) && s(a, "date").equals(d.toString()))
                .findFirst().orElse(null);
    }

    private boolean holiday(LocalDate d) {
        return data.getAsJsonArray("holidays").contains(Json.el(d.toString()));
    }

    // ---- tasks: leads, visits, feedback ----

    private JsonObject createLead(JsonObject rm, Map<String, Object> p) {
        JsonObject status = find("lead_statuses", "id", text(p.get("status")));
        if (status == null) {
            return fail("105", "Select a valid status");
        }
        int leadType = (int) num(text(p.get("lead_type")));
        if (leadType == 1 && find("distributors", "id", text(p.get("dist_id"))) == null) {
            return fail("105", "Select the distributor to replace");
        }
        JsonObject lead = obj("id", newId(), "rm_user_id", s(rm, "rm_user_id"), "creation_date", LocalDate.now().toString(),
                "lead_type", leadType, "dist_id", leadType == 1 ? text(p.get("dist_id")) : "",
                "converted_dist_id", "", "converted_date", "");
        for (String key : new String[]{"name", "pin_code", "shop_name", "current_business", "interest", "lead_source",
                "followup_date", "followup_remark", "status"}) {
            lead.addProperty(key, text(p.get(key)));
        }
        lead.addProperty("phone", text(p.get("mobile")));
        data.getAsJsonArray("leads").add(lead);
        return ok("Lead created");
    }

    private JsonObject myLeads(JsonObject rm) {
        List<JsonObject> list = leadsOf(rm).map(l -> {
            JsonObject row = l.deepCopy();
            row.addProperty("lead_values", statusName(s(l, "status")));
            return row;
        }).collect(Collectors.toList());
        Collections.reverse(list);
        return ok("Leads", "lead_list", arr(list.stream()));
    }

    private JsonObject updateLead(JsonObject rm, Map<String, Object> p) {
        JsonObject lead = leadsOf(rm).filter(l -> s(l, "id").equals(text(p.get("id")))).findFirst().orElse(null);
        JsonObject status = find("lead_statuses", "id", text(p.get("status")));
        if (lead == null || status == null) {
            return fail("105", lead == null ? "Lead not found" : "Select a valid status");
        }
        if (s(status, "name").equalsIgnoreCase("Converted")) {
            JsonObject dist = find("distributors", "id", text(p.get("converted_dist_id")));
            if (dist == null) {
                return fail("105", "Select the distributor this lead converted to");
            }
            lead.addProperty("converted_dist_id", s(dist, "id"));
            if (s(lead, "converted_date").isEmpty()) {
                lead.addProperty("converted_date", LocalDate.now().toString());
            }
        }
        lead.addProperty("followup_date", text(p.get("followup_date")));
        lead.addProperty("followup_remark", text(p.get("followup_remark")));
        lead.addProperty("status", s(status, "id"));
        return ok("Lead updated");
    }

    private JsonObject visit(JsonObject rm, Map<String, Object> p) {
        int type = (int) num(text(p.get("type")));
        JsonObject target = type == 1 ? find("distributors", "id", text(p.get("parent_id")))
                : type == 2 ? find("retailers", "id", text(p.get("parent_id"))) : null;
        if (target == null) {
            return fail("105", type == 1 ? "Distributor not found" : "Retailer not found");
        }
        JsonObject docs = new JsonObject();
        for (String item : text(p.get("document_services")).split(",")) {
            String[] idCount = item.split(":");
            if (idCount.length == 2) {
                docs.addProperty(idCount[0].trim(), (int) num(idCount[1]));
            }
        }
        boolean activation = type == 2 && i(target, "new") == 1;
        // A new retailer's first visit activates it, and needs its shop details.
        if (activation && Stream.of("shop_ownership", "nature_of_business", "area_of_business").anyMatch(k -> text(p.get(k)).isEmpty())) {
            return fail("105", "Select shop ownership, nature and area of business of the new retailer");
        }
        JsonObject visit = obj("id", newId(), "rm_user_id", s(rm, "rm_user_id"), "type", type, "parent_id", s(target, "id"),
                "date", LocalDate.now().toString(), "business_update", text(p.get("business_update")),
                "document_pick_up", text(p.get("document_pick_up")), "document_services", docs,
                "comments", text(p.get("comments")), "activation", activation);
        for (String key : new String[]{"shop_ownership", "nature_of_business", "area_of_business"}) {
            visit.addProperty(key, text(p.get(key)));
            if (activation) {
                target.addProperty(key, text(p.get(key)));
            }
        }
        if (activation) {
            target.addProperty("new", 0);
        }
        data.getAsJsonArray("visits").add(visit);
        return ok(activation ? "Retailer activated" : "Visit saved");
    }

    private JsonObject fieldVisit(JsonObject rm, Map<String, Object> p) {
        String child = text(p.get("rm_visit_child_id"));
        if (childrenOf(rm).noneMatch(x -> s(x, "rm_user_id").equals(child))) {
            return fail("105", "RM not found");
        }
        data.getAsJsonArray("rm_visits").add(obj("id", newId(), "rm_user_id", s(rm, "rm_user_id"),
                "attendance_id", text(p.get("attendance_id")), "rm_visit_child_id", child,
                "rm_visit_area", text(p.get("rm_visit_area")), "date", LocalDate.now().toString()));
        return ok("Field visit saved");
    }

    private JsonObject feedback(JsonObject rm, Map<String, Object> p) {
        int type = (int) num(text(p.get("type")));
        data.getAsJsonArray("feedback").add(obj("id", newId(), "rm_user_id", s(rm, "rm_user_id"), "type", type,
                "feedback", text(p.get("feedback")), "date", LocalDate.now().toString()));
        return ok(type == 2 ? "Task saved" : "Thank you for your feedback");
    }

    // ---- reports ----

    private JsonObject dailyReport(JsonObject rm) {
        LocalDate[] today = {LocalDate.now(), LocalDate.now()};
        return ok("Today's report", "report_array", obj("today_date", today[0].toString(),
                "distributor_lead", leadsIn(rm, today).count(), "distributor_converted", convertedIn(rm, today).count(),
                "distributor_visited", visitsIn(rm, 1, today).count(), "retailer_activated", activationsIn(rm, today).count(),
                "retailer_visited", visitsIn(rm, 2, today).count(), "document_pick_up", pickups(rm, today)));
    }

    private JsonObject dailyTaskReport(JsonObject rm, LocalDate[] period) {
        return ok("Task report", "daily_task", obj("from_date", period[0].toString(), "to_date", period[1].toString(),
                "distributor_lead", leadsIn(rm, period).count(), "distributor_converted", convertedIn(rm, period).count(),
                "distributor_visited", visitsIn(rm, 1, period).count(), "new_retailer", activationsIn(rm, period).count(),
                "retailer_visited", visitsIn(rm, 2, period).count(), "document_pick_up", pickups(rm, period),
                "other_comments", arr(objects(data.get("feedback"))
                        .filter(f -> mine(rm, f) && i(f, "type") == 2 && in(s(f, "date"), period))
                        .map(f -> obj("date", s(f, "date"), "comments", s(f, "feedback"))))));
    }

    private JsonObject taskDetail(JsonObject rm, LocalDate[] period, String type) {
        Stream<JsonObject> rows;
        switch (type) {
            case "leads": rows = leadsIn(rm, period).map(this::leadRow); break;
            case "converted": rows = convertedIn(rm, period).map(this::convertedRow); break;
            case "dist_visited": rows = visitsIn(rm, 1, period).map(this::visitRow); break;
            case "ret_activated": rows = activationsIn(rm, period).map(this::visitRow); break;
            case "ret_visited": rows = visitsIn(rm, 2, period).map(this::visitRow); break;
            default: return fail("105", "Unknown type " + type);
        }
        return ok("Task detail", "detail", arr(rows));
    }

    private JsonObject leadRow(JsonObject l) {
        return obj("date", s(l, "creation_date"), "name", s(l, "name"), "phone", s(l, "phone"), "shop_name", s(l, "shop_name"),
                "pin_code", s(l, "pin_code"), "lead_values", statusName(s(l, "status")), "followup_date", s(l, "followup_date"),
                "followup_remark", s(l, "followup_remark"), "lead_type", s(l, "lead_type"),
                "replacement_distributor", s(find("distributors", "id", s(l, "dist_id")), "company"));
    }

    private JsonObject convertedRow(JsonObject l) {
        JsonObject d = find("distributors", "id", s(l, "converted_dist_id"));
        return obj("lead_converted_date", s(l, "converted_date"), "followup_date", s(l, "followup_date"),
                "followup_remark", s(l, "followup_remark"), "lead_shop_name", s(l, "shop_name"), "lead_pin_code", s(l, "pin_code"),
                "lead_phone", s(l, "phone"), "lead_type", s(l, "lead_type"),
                "replacement_distributor", s(find("distributors", "id", s(l, "dist_id")), "company"),
                "converted_dist_id", s(d, "id"), "converted_name", s(d, "name"), "converted_mobile", s(d, "mobile"),
                "converted_shop_name", s(d, "company"), "converted_dist_allocated_area", s(d, "area"));
    }

    private JsonObject visitRow(JsonObject v) {
        JsonObject docs = v.getAsJsonObject("document_services");
        JsonObject row = obj("rm_visit_id", s(v, "id"), "date", s(v, "date"), "comments", s(v, "comments"),
                "business_update", s(v, "business_update"),
                "business_update_name", Arrays.stream(s(v, "business_update").split(","))
                        .map(id -> s(find("services", "id", id.trim()), "name")).filter(n -> !n.isEmpty())
                        .collect(Collectors.joining(",")),
                "document_pick_up_flag", s(v, "document_pick_up"),
                "document_pick_up", arr(docs.entrySet().stream().map(e -> obj("service_name",
                        s(find("services", "id", e.getKey()), "name"), "document_pickup_count", text(Json.plain(e.getValue()))))));
        if (i(v, "type") == 1) {
            JsonObject d = find("distributors", "id", s(v, "parent_id"));
            return merge(row, "dist_id", s(d, "id"), "name", s(d, "name"), "mobile", s(d, "mobile"), "shop_est_name", s(d, "company"));
        }
        JsonObject r = find("retailers", "id", s(v, "parent_id"));
        String dist = s(find("distributors", "id", s(r, "dist_id")), "company");
        return merge(row, "ret_id", s(r, "id"), "name", s(r, "name"), "mobile", s(r, "mobile"), "shop_est_name", s(r, "shop_est_name"),
                "dist_company", dist, "dist_shop_name", dist, "shop_ownership", s(v, "shop_ownership"),
                "nature_of_business", s(v, "nature_of_business"), "area_of_business", s(v, "area_of_business"));
    }

    /** One entry per service: documents picked up on the visits of the period. */
    private JsonArray pickups(JsonObject rm, LocalDate[] period) {
        List<JsonObject> visits = objects(data.get("visits")).filter(v -> mine(rm, v) && in(s(v, "date"), period))
                                                              .collect(Collectors.toList());
        return arr(objects(data.get("services")).map(svc -> obj("service_name", s(svc, "name"), "document_pickup_count",
                String.valueOf(visits.stream().mapToInt(v -> i(v.getAsJsonObject("document_services"), s(svc, "id"))).sum()))));
    }

    // ---- dashboards (sales figures come from the daily cycles in the data) ----

    private JsonObject dashboard(JsonObject rm, LocalDate[] period) {
        List<JsonObject> rets = retailersOf(rm).collect(Collectors.toList());
        JsonObject d = sales(distsOf(rm).collect(Collectors.toList()), rets, period);
        List<JsonObject> active = rets.stream().filter(r -> objects(r.get("services")).anyMatch(x -> i(x, "flag") == 1))
                                      .collect(Collectors.toList());
        long activeDists = active.stream().map(r -> s(r, "dist_id")).distinct().count();
        long leads = leadsIn(rm, period).count();
        long converted = convertedIn(rm, period).count();
        long activated = activationsIn(rm, period).count();
        List<LocalDate> days = days(period);
        return ok("Dashboard", "dashboard_array", merge(d,
                "total_distributor_lead", leads, "total_distributor_converted", converted,
                "total_distributor_visited", visitsIn(rm, 1, period).count(), "total_retailer_activated", activated,
                "total_retailer_visited", visitsIn(rm, 2, period).count(),
                "total_active_distributor", activeDists, "total_active_retailer", active.size(),
                "current_distributor_lead", leads, "current_distributor_converted", converted,
                "current_retailer_activated", activated, "current_active_distributor", activeDists,
                "current_active_retailer", active.size(), "document_pick_up", pickups(rm, period),
                "active_distributor_graph", arr(days.stream().map(x -> point(x, activeDists))),
                "active_retailer_graph", arr(days.stream().map(x -> point(x, active.size()))),
                "new_distributor_graph", arr(days.stream().map(x -> point(x, convertedIn(rm, new LocalDate[]{x, x}).count()))),
                "new_retailer_graph", arr(days.stream().map(x -> point(x, activationsIn(rm, new LocalDate[]{x, x}).count())))));
    }

    private JsonObject dashboardDistributor(String distId, LocalDate[] period) {
        JsonObject dist = find("distributors", "id", distId);
        if (dist == null) {
            return fail("105", "Distributor not found");
        }
        List<JsonObject> rets = objects(data.get("retailers")).filter(r -> s(r, "dist_id").equals(distId)).collect(Collectors.toList());
        return ok("Distributor dashboard", "dashboard_array", sales(List.of(dist), rets, period));
    }

    private JsonObject dashboardRetailer(String retId, LocalDate[] period) {
        JsonObject ret = find("retailers", "id", retId);
        return ret == null ? fail("105", "Retailer not found")
                : ok("Retailer dashboard", "dashboard_array", sales(List.of(ret), List.of(ret), period));
    }

    /** Per-service graphs and primary/secondary figures of the sellers over the period's days. */
    private JsonObject sales(List<JsonObject> sellers, List<JsonObject> rets, LocalDate[] period) {
        List<LocalDate> days = days(period);
        JsonArray services = new JsonArray();
        objects(data.get("services")).forEach(svc -> {
            List<JsonArray> cycles = cycles(sellers, "sales", s(svc, "id"));
            if (cycles.isEmpty()) {
                return;
            }
            List<JsonObject> active = rets.stream().filter(r -> flag(r, s(svc, "id")) == 1).collect(Collectors.toList());
            services.add(obj("service_id", s(svc, "id"), "service_name", s(svc, "name"), "active_retailer", active.size(),
                    "active_distributor", active.stream().map(r -> s(r, "dist_id")).distinct().count(),
                    "graph", arr(days.stream().map(d -> obj("amount_date", d.toString(), "amount", sum(cycles, d))))));
        });
        JsonObject o = obj("from_date", period[0].toString(), "to_date", period[1].toString(), "services", services);
        for (String figure : new String[]{"primary", "secondary"}) {
            List<JsonArray> cycles = cycles(sellers, figure, null);
            int total = days.stream().mapToInt(d -> sum(cycles, d)).sum();
            o.add(figure + "_graph", arr(days.stream().map(d -> point(d, sum(cycles, d)))));
            o.addProperty("current_" + figure, total);
            o.addProperty("average_" + figure, days.isEmpty() ? 0 : Math.round(total * 100.0 / days.size()) / 100.0);
        }
        return o;
    }

    /** The sellers' daily cycles of one figure ("primary") or of one service of a map ("sales"). */
    private static List<JsonArray> cycles(List<JsonObject> sellers, String key, String serviceId) {
        return sellers.stream().map(x -> serviceId == null ? x.get(key)
                              : x.has(key) ? x.getAsJsonObject(key).get(serviceId) : null)
                      .filter(e -> e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0)
                      .map(JsonElement::getAsJsonArray).collect(Collectors.toList());
    }

    private static int sum(List<JsonArray> cycles, LocalDate d) {
        return cycles.stream().mapToInt(c -> c.get(Math.floorMod(d.toEpochDay(), c.size())).getAsInt()).sum();
    }

    private static JsonObject point(LocalDate d, long value) {
        return obj("date", d.toString(), "value", value);
    }

    // ---- catalogues, kits and service status ----

    private JsonObject distributorRow(JsonObject d) {
        return obj("id", s(d, "id"), "name", s(d, "name"), "mobile", s(d, "mobile"), "company", s(d, "company"),
                "shop_est_name", s(d, "company"), "area", s(d, "area"));
    }

    private JsonObject masterServices() {
        JsonArray list = arr(objects(data.get("services")).map(x -> obj("id", s(x, "id"), "name", s(x, "name"))));
        return ok("Services", "business_update_list", list, "document_pickup_list", list.deepCopy());
    }

    private JsonObject masterServicePlan() {
        return ok("Service plans", "service_plans", arr(objects(data.get("services")).map(svc -> arr(objects(data.get("service_plans"))
                .filter(x -> s(x, "service_id").equals(s(svc, "id")))
                .map(x -> merge(x.deepCopy(), "service_name", s(svc, "name")))))
                .filter(plans -> plans.size() > 0).map(plans -> obj("plan_detail", plans))));
    }

    private JsonObject masterRetailer(JsonObject rm, String distId, String search) {
        String q = search.trim().toLowerCase(Locale.ROOT);
        return ok("Retailers", "retailers_list", arr(retailersOf(rm)
                .filter(r -> distId.equals("0") || distId.isEmpty() || s(r, "dist_id").equals(distId))
                .filter(r -> (s(r, "name") + " " + s(r, "shop_est_name") + " " + s(r, "mobile")).toLowerCase(Locale.ROOT).contains(q))
                .map(r -> obj("_id", i(r, "_id"), "id", s(r, "id"), "user_id", s(r, "user_id"), "name", s(r, "name"),
                        "mobile", s(r, "mobile"), "shop_est_name", s(r, "shop_est_name"), "shop_ownership", s(r, "shop_ownership"),
                        "nature_of_business", s(r, "nature_of_business"), "area_of_business", s(r, "area_of_business"),
                        "new", i(r, "new")))));
    }

    private JsonObject distributorServiceStatus(String distId) {
        JsonObject dist = find("distributors", "id", distId);
        if (dist == null) {
            return fail("105", "Distributor not found", "dist_id", distId);
        }
        List<JsonObject> rets = objects(data.get("retailers")).filter(r -> s(r, "dist_id").equals(distId)).collect(Collectors.toList());
        JsonArray kits = new JsonArray();
        JsonArray active = new JsonArray();
        servicesByApp().forEach((app, services) -> {
            kits.add(obj("app_name", app, "kits_service_array", arr(services.stream().map(svc -> obj(
                    "service_id", i(svc, "id"), "service_name", s(svc, "name"),
                    "service_request", rets.stream().filter(pending(s(svc, "id"))).count(),
                    "unused_kits", objects(kitsOf(dist, s(svc, "id"))).mapToInt(k -> i(k, "kits")).sum())))));
            active.add(obj("app_name", app, "active_service_array", arr(services.stream().map(svc -> obj(
                    "service_id", i(svc, "id"), "service_name", s(svc, "name"),
                    "total", String.valueOf(rets.stream().filter(r -> flag(r, s(svc, "id")) == 1).count()),
                    "transacting", String.valueOf(rets.stream().filter(transacting(s(svc, "id"))).count()))))));
        });
        return ok("Service status", "dist_id", distId, "kits_array", kits, "active_tab_array", active);
    }

    private JsonObject kitDetail(String distId, String serviceId, String type) {
        JsonObject dist = find("distributors", "id", distId);
        if (dist == null) {
            return fail("105", "Distributor not found");
        }
        if (type.equals("unused_kit")) {
            return detail("Unused kits", arr(objects(kitsOf(dist, serviceId)).map(k -> obj(
                    "distributors_kits", obj("distributor_id", distId, "kits", s(k, "kits")),
                    "service_plans", obj("plan_name", s(k, "plan_name"))))));
        }
        Predicate<JsonObject> wanted = type.equals("service_request") ? pending(serviceId)
                : type.equals("transacting_retailer") ? transacting(serviceId) : r -> flag(r, serviceId) == 1;
        return detail("Retailers", arr(objects(data.get("retailers")).filter(r -> s(r, "dist_id").equals(distId))
                .filter(wanted).map(r -> obj("ret", obj("ret_name", s(r, "name"), "ret_id", s(r, "id"), "shopname", s(r, "shop_est_name"),
                        "mobile", s(r, "mobile"), "ret_user_id", s(r, "user_id"),
                        "transacting", transacting(serviceId).test(r) ? "1" : "0")))));
    }

    /** A kit-detail reply: with nothing to list, "detail" is left out. */
    private static JsonObject detail(String description, JsonArray rows) {
        return rows.size() == 0 ? ok(description) : ok(description, "detail", rows);
    }

    private JsonObject retailerServiceStatus(String retUserId) {
        JsonObject r = find("retailers", "user_id", retUserId);
        if (r == null) {
            return fail("105", "Retailer not found");
        }
        JsonObject d = find("distributors", "id", s(r, "dist_id"));
        JsonArray apps = new JsonArray();
        servicesByApp().forEach((app, services) -> {
            List<JsonObject> mine = objects(r.get("services"))
                    .filter(x -> services.stream().anyMatch(svc -> s(svc, "id").equals(s(x, "service_id"))))
                    .collect(Collectors.toList());
            if (!mine.isEmpty()) {
                apps.add(obj("app_name", app, "service_array", arr(mine.stream().map(this::serviceStatusRow)),
                        "rejected_document", arr(mine.stream().filter(x -> x.has("rejected_documents"))
                                .flatMap(x -> x.getAsJsonArray("rejected_documents").asList().stream())
                                .map(label -> obj("label", label.getAsString())))));
            } else if (r.has("apps") && r.getAsJsonArray("apps").contains(Json.el(app))) {
                // An app the retailer has joined without any of its services yet: no service_array.
                apps.add(obj("app_name", app, "rejected_document", new JsonArray()));
            }
        });
        return ok("Service status", "ret_user_id", retUserId, "ret_info_array", obj("dist_id", s(d, "id"),
                "dist_name", s(d, "name"), "dist_mobile", s(d, "mobile"), "dist_shop_name", s(d, "company")), "service_status", apps);
    }

    private JsonObject activationStatusList(JsonObject rm) {
        return ok("Activation status", "status_list", arr(retailersOf(rm)
                .map(r -> obj("ret_user_id", s(r, "user_id"), "retailer_name", s(r, "name"), "retailer_mobile", s(r, "mobile"),
                        "retailer_shopname", s(r, "shop_est_name"),
                        "distributor_shopname", s(find("distributors", "id", s(r, "dist_id")), "company"),
                        "service_status", arr(objects(r.get("services")).map(this::serviceStatusRow))))));
    }

    private JsonObject serviceStatusRow(JsonObject x) {
        return obj("service_id", s(x, "service_id"), "service_name", s(find("services", "id", s(x, "service_id")), "name"),
                "service_flag", i(x, "flag"), "comment", s(x, "comment"));
    }

    private Map<String, List<JsonObject>> servicesByApp() {
        return objects(data.get("services")).collect(Collectors.groupingBy(x -> s(x, "app_name"), LinkedHashMap::new, Collectors.toList()));
    }

    private static JsonElement kitsOf(JsonObject dist, String serviceId) {
        return dist.has("kits") ? dist.getAsJsonObject("kits").get(serviceId) : null;
    }

    /** The retailer's flag for a service (1 active, 3/4 pending, 0/5 rejected), -1 when it has none. */
    private static int flag(JsonObject r, String serviceId) {
        return objects(r.get("services")).filter(x -> s(x, "service_id").equals(serviceId)).mapToInt(x -> i(x, "flag"))
                                         .findFirst().orElse(-1);
    }

    private static Predicate<JsonObject> pending(String serviceId) {
        return r -> flag(r, serviceId) == 3 || flag(r, serviceId) == 4;
    }

    private static Predicate<JsonObject> transacting(String serviceId) {
        return r -> objects(r.get("services")).anyMatch(x -> s(x, "service_id").equals(serviceId) && i(x, "flag") == 1
                && i(x, "transacting") == 1);
    }

    // ---- lookups ----

    private JsonObject find(String list, String key, String value) {
        return objects(data.get(list)).filter(x -> s(x, key).equals(value)).findFirst().orElse(null);
    }

    private String statusName(String id) {
        return s(find("lead_statuses", "id", id), "name");
    }

    private Stream<JsonObject> childrenOf(JsonObject rm) {
        return objects(data.get("rms")).filter(x -> s(x, "parent_rm_id").equals(s(rm, "rm_user_id")));
    }

    private Stream<JsonObject> distsOf(JsonObject rm) {
        return objects(data.get("distributors")).filter(d -> mine(rm, d));
    }

    private Stream<JsonObject> retailersOf(JsonObject rm) {
        Set<String> dists = distsOf(rm).map(d -> s(d, "id")).collect(Collectors.toSet());
        return objects(data.get("retailers")).filter(r -> dists.contains(s(r, "dist_id")));
    }

    private Stream<JsonObject> leadsOf(JsonObject rm) {
        return objects(data.get("leads")).filter(l -> mine(rm, l));
    }

    private Stream<JsonObject> leadsIn(JsonObject rm, LocalDate[] period) {
        return leadsOf(rm).filter(l -> in(s(l, "creation_date"), period));
    }

    private Stream<JsonObject> convertedIn(JsonObject rm, LocalDate[] period) {
        return leadsOf(rm).filter(l -> in(s(l, "converted_date"), period));
    }

    private Stream<JsonObject> visitsIn(JsonObject rm, int type, LocalDate[] period) {
        return objects(data.get("visits")).filter(v -> mine(rm, v) && i(v, "type") == type && in(s(v, "date"), period));
    }

    private Stream<JsonObject> activationsIn(JsonObject rm, LocalDate[] period) {
        return visitsIn(rm, 2, period).filter(v -> v.get("activation").getAsBoolean());
    }

    private static boolean mine(JsonObject rm, JsonObject record) {
        return s(record, "rm_user_id").equals(s(rm, "rm_user_id"));
    }

    // ---- periods and dates ----

    /**
     * The asked period, as the app's MyDate encodes it: report_type 1-4 = days 1-7, 8-14, 15-21 and
     * 22-last of report_month/report_year, 5 = that whole month, 6 = day report_date of it.
     */
    private static LocalDate[] period(Map<String, Object> p) {
        LocalDate today = LocalDate.now();
        int type = (int) num(text(p.get("report_type")));
        int month = (int) num(text(p.get("report_month")));
        int year = (int) num(text(p.get("report_year")));
        LocalDate first = LocalDate.of(year > 0 ? year : today.getYear(), month >= 1 && month <= 12 ? month : today.getMonthValue(), 1);
        LocalDate last = first.withDayOfMonth(first.lengthOfMonth());
        switch (type) {
            case 1: case 2: case 3:
                return new LocalDate[]{first.plusDays(7L * (type - 1)), first.plusDays(7L * type - 1)};
            case 4:
                return new LocalDate[]{first.withDayOfMonth(22), last};
            case 6:
                int day = (int) num(text(p.get("report_date")));
                LocalDate d = first.withDayOfMonth(Math.max(1, Math.min(day, first.lengthOfMonth())));
                return new LocalDate[]{d, d};
            default:
                return new LocalDate[]{first, last};
        }
    }

    /** The days of the period up to today. */
    private static List<LocalDate> days(LocalDate[] period) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = period[0]; !d.isAfter(period[1]) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    private static boolean in(String date, LocalDate[] period) {
        return !date.isEmpty() && date.compareTo(period[0].toString()) >= 0 && date.compareTo(period[1].toString()) <= 0;
    }

    private static long minutes(String from, String to) {
        return Duration.between(LocalTime.parse(from), LocalTime.parse(to)).toMinutes();
    }

    /** A seed date: yyyy-MM-dd, "today", "today-3" or "today+7". */
    private static String day(String value) {
        if (!value.startsWith("today")) {
            return value;
        }
        String offset = value.substring(5).replace("+", "");
        return LocalDate.now().plusDays(offset.isEmpty() ? 0 : Long.parseLong(offset)).toString();
    }

    private static void resolve(JsonObject o, String... keys) {
        for (String key : keys) {
            if (!s(o, key).isEmpty()) {
                o.addProperty(key, day(s(o, key)));
            }
        }
    }

    // ---- replies ----

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String firstOf(String... values) {
        return Stream.of(values).filter(v -> !v.isEmpty()).findFirst().orElse("");
    }

    private static JsonObject merge(JsonObject o, Object... keyValues) {
        obj(keyValues).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonObject ok(String description, Object... keyValues) {
        return merge(obj("status", "success", "code", "200", "description", description), keyValues);
    }

    private static JsonObject fail(String code, String description, Object... keyValues) {
        return merge(obj("status", "failure", "code", code, "description", description), keyValues);
    }
}

// Stub server area: reports (lists, indicators per sample, PDF files), AI indicator texts, experts and expert explanation orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static stubserver.AccountRoutes.str;
import static stubserver.ClinicRoutes.dec;

final class ReportRoutes {
    /** Explanation order status: "2" unpaid (the form can still be changed), "0" paid and waiting for the expert, "1" explained. */
    static final String EXPLAIN_UNPAID = "2";
    static final String EXPLAIN_WAITING = "0";
    static final String EXPLAIN_DONE = "1";
    private static final String REPORTED = "8";

    private ReportRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/getReportLists", req -> {
            JsonObject user = req.user();
            String type = String.valueOf(4 + Integer.parseInt(req.p("type", "1")));
            String day = req.p("time", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : OrderRoutes.orgOrders(s.store(), user, req.p("name", ""), "")) {
                if (!type.equals(str(order, "type"))) {
                    continue;
                }
                JsonObject report = report(s.store(), order);
                String date = report != null ? str(report, "created_at")
                        : OrderRoutes.PAID.equals(type) ? str(order, "pay_time") : str(order, "updated_at");
                if (!day.isEmpty() && !date.startsWith(day)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("order_id", str(order, "id"));
                row.addProperty("name", OrderRoutes.projectName(order));
                row.addProperty("username", str(OrderRoutes.patient(s.store(), order), "name"));
                row.addProperty("count", String.valueOf(OrderRoutes.lines(order).size()));
                row.addProperty("price", str(order, "price"));
                row.addProperty("created_at", date);
                row.addProperty("abnormal", String.valueOf(abnormal(s.store(), order)));
                row.addProperty("type", type);
                out.add(row);
            }
            return req.page(out);
        });
        s.route("api/getReportInfo", req -> {
            JsonObject order = OrderRoutes.order(s.store(), req.user(), req.p("order_id"));
            JsonObject report = finished(s.store(), order);
            JsonObject patient = OrderRoutes.patient(s.store(), order);
            JsonObject doctor = s.store().byId("doctors", str(order, "doctor_id"));
            JsonObject user = CatalogRoutes.pick(patient, "id", "name", "sex", "birth", "phone");
            user.addProperty("doctor", doctor == null ? "" : str(doctor, "name"));
            JsonArray names = new JsonArray();
            for (JsonObject line : OrderRoutes.lines(order)) {
                names.add(str(line, "name"));
            }
            JsonObject info = CatalogRoutes.pick(order, "order_num", "pay_time", "time", "remark");
            info.add("name", names);
            info.addProperty("abnormal", String.valueOf(abnormal(s.store(), order)));
            JsonObject explain = explainOf(s.store(), order);
            info.addProperty("is_expert", explain == null ? EXPLAIN_UNPAID : str(explain, "status"));
            JsonArray samples = new JsonArray();
            for (JsonElement e : report.getAsJsonArray("samples")) {
                JsonObject sample = new JsonObject();
                sample.addProperty("test_code", str(e.getAsJsonObject(), "test_code"));
                JsonArray rows = new JsonArray();
                for (JsonObject indicator : indicators(e.getAsJsonObject())) {
                    rows.add(indicator);
                }
                sample.add("info", rows);
                samples.add(sample);
            }
            JsonObject out = new JsonObject();
            out.add("user", user);
            out.add("order", info);
            out.add("report", samples);
            return Collections.singletonList(out);
        });
        s.route("api/getPDF", req -> {
            JsonObject order = OrderRoutes.order(s.store(), req.user(), req.p("order_id"));
            JsonObject report = finished(s.store(), order);
            String name = str(report, "pdf").isEmpty() ? "report_" + str(report, "id") + ".pdf" : str(report, "pdf");
            if (!s.store().files.containsKey(name)) {
                s.store().files.put(name, pdf(s.store(), order, report));
            }
            JsonObject out = new JsonObject();
            out.addProperty("report_id", str(report, "id"));
            out.addProperty("path", name);
            return Collections.singletonList(out);
        });
        s.route("api/getAiInfo", req -> {
            JsonObject order = OrderRoutes.order(s.store(), req.user(), req.p("order_id"));
            JsonObject report = finished(s.store(), order);
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement sample : report.getAsJsonArray("samples")) {
                for (JsonObject indicator : indicators(sample.getAsJsonObject())) {
                    if ("0".equals(str(indicator, "result_flag"))) {
                        continue;
                    }
                    for (JsonObject text : s.store().table("indicators")) {
                        if (str(text, "code").equalsIgnoreCase(str(indicator, "hosprptitemcode")) && !out.contains(aiView(text))) {
                            out.add(aiView(text));
                        }
                    }
                }
            }
            return out;
        });
        s.route("api/searchAi", req -> {
            String name = req.p("name", "").trim();
            String english = req.p("english", "").trim().toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject text : s.store().table("indicators")) {
                if (str(text, "name").contains(name) && str(text, "english").toLowerCase().contains(english)) {
                    out.add(aiView(text));
                }
            }
            return out;
        });
        s.route("api/getExpert", req -> {
            req.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject expert : s.store().table("experts")) {
                out.add(CatalogRoutes.pick(expert, "id", "name", "org_id", "title", "price", "picture"));
            }
            return req.page(out);
        });
        s.route("api/createReadOrder", req -> {
            JsonObject user = req.user();
            JsonObject order = OrderRoutes.order(s.store(), user, req.p("order_id"));
            finished(s.store(), order);
            JsonObject expert = s.store().byId("experts", req.p("expert"));
            if (expert == null) {
                throw new ApiError("0", "请选择解读专家");
            }
            if (req.p("text", "").trim().isEmpty()) {
                throw new ApiError("0", "请填写不适及临床表现");
            }
            JsonObject explain = explainOf(s.store(), order);
            if (explain != null && !EXPLAIN_UNPAID.equals(str(explain, "status"))) {
                throw new ApiError("0", "该报告已申请专家解读");
            }
            if (explain == null) {
                explain = new JsonObject();
                explain.addProperty("order_num", ClinicRoutes.number(s.store(), "E", "explains", "order_num"));
                explain.addProperty("order_id", str(order, "id"));
                explain.addProperty("org_id", str(user, "org_id"));
                explain.addProperty("status", EXPLAIN_UNPAID);
                explain.addProperty("content", "");
                s.store().insert("explains", explain);
            }
            explain.addProperty("sid", str(order, "sid"));
            explain.addProperty("doctor_id", str(user, "id"));
            explain.addProperty("eid", str(expert, "id"));
            explain.addProperty("price", str(expert, "price"));
            for (String field : new String[]{"height", "weight", "heart", "temperature", "blood", "family", "treatment", "drug", "allergy", "text"}) {
                explain.addProperty(field, req.p(field, "").trim());
            }
            List<String> images = new ArrayList<>();
            for (String image : req.all("image")) {
                images.add(ClinicRoutes.pictureName(image));
            }
            explain.add("image", ClinicRoutes.array(images));
            explain.addProperty("updated_at", s.store().now());
            JsonObject out = new JsonObject();
            out.addProperty("order_num", str(explain, "order_num"));
            return Reply.of("1", "提交成功，请支付解读费¥" + str(expert, "price"), Collections.singletonList(out));
        });
        s.route("api/payReadOrder", req -> {
            JsonObject user = req.user();
            String number = req.p("order_no", "");
            JsonObject explain = null;
            for (JsonObject e : s.store().table("explains")) {
                if (number.equals(str(e, "order_num")) && str(user, "org_id").equals(str(e, "org_id"))) {
                    explain = e;
                }
            }
            if (explain == null) {
                throw new ApiError("0", "订单不存在");
            }
            if (!EXPLAIN_UNPAID.equals(str(explain, "status"))) {
                throw new ApiError("0", "该解读订单已支付");
            }
            BigDecimal amount = dec(str(explain, "price"));
            String payType = req.p("pay_type", "");
            if (!"4".equals(payType)) {
                return ClinicRoutes.payParams(s.store(), req, payType, number, amount, "专家解读" + number);
            }
            ClinicRoutes.payFromBalance(s.store(), user, amount, number, ClinicRoutes.KIND_EXPLAIN);
            explain.addProperty("status", EXPLAIN_WAITING);
            explain.addProperty("pay_type", payType);
            explain.addProperty("pay_time", s.store().now());
            explain.addProperty("created_at", s.store().now());
            explain.addProperty("updated_at", s.store().now());
            return Reply.of("1", "支付成功", null);
        });
        s.route("api/getReadOrderDetail", req -> {
            JsonObject order = OrderRoutes.order(s.store(), req.user(), req.p("order_id"));
            JsonObject explain = explainOf(s.store(), order);
            List<JsonObject> out = new ArrayList<>();
            if (explain != null) {
                JsonObject expert = s.store().byId("experts", str(explain, "eid"));
                JsonObject row = CatalogRoutes.pick(explain, "eid", "height", "weight", "heart", "temperature", "blood",
                        "family", "treatment", "drug", "allergy", "text");
                row.addProperty("ename", expert == null ? "" : str(expert, "name"));
                row.addProperty("status", Integer.parseInt(str(explain, "status")));
                row.add("image", ClinicRoutes.copy(explain, "image"));
                out.add(row);
            }
            return out;
        });
        s.route("api/getDoctorReportList", req -> {
            JsonObject user = req.user();
            String status = req.p("status", EXPLAIN_DONE);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject explain : s.store().table("explains")) {
                if (!str(user, "org_id").equals(str(explain, "org_id")) || !status.equals(str(explain, "status"))) {
                    continue;
                }
                JsonObject order = s.store().byId("orders", str(explain, "order_id"));
                JsonObject expert = s.store().byId("experts", str(explain, "eid"));
                if (order == null) {
                    continue;
                }
                JsonObject row = CatalogRoutes.pick(explain, "id", "order_id", "created_at", "updated_at");
                row.addProperty("project_name", OrderRoutes.projectName(order));
                row.addProperty("abnormal", String.valueOf(abnormal(s.store(), order)));
                row.addProperty("name", str(OrderRoutes.patient(s.store(), order), "name"));
                row.addProperty("ename", expert == null ? "" : str(expert, "name"));
                out.add(row);
            }
            Collections.reverse(out);
            return req.page(out);
        });
        s.route("api/getexReportInfo", req -> {
            JsonObject order = OrderRoutes.order(s.store(), req.user(), req.p("order_id"));
            JsonObject report = finished(s.store(), order);
            JsonObject explain = explainOf(s.store(), order);
            if (explain == null || EXPLAIN_UNPAID.equals(str(explain, "status"))) {
                throw new ApiError("0", "请先申请专家解读");
            }
            JsonObject patient = OrderRoutes.patient(s.store(), order);
            JsonObject expert = s.store().byId("experts", str(explain, "eid"));
            JsonObject doctor = s.store().byId("doctors", str(order, "doctor_id"));
            JsonObject userInfo = CatalogRoutes.pick(explain, "height", "heart", "blood", "weight", "temperature", "family", "drug", "treatment", "allergy");
            userInfo.addProperty("name", str(patient, "name"));
            userInfo.addProperty("sex", str(patient, "sex"));
            userInfo.addProperty("birth", birthMonth(str(patient, "birth")));
            userInfo.addProperty("picture", expert == null ? "" : ClinicRoutes.imageUrl(req, str(expert, "picture")));
            JsonObject reportInfo = new JsonObject();
            reportInfo.addProperty("name", expert == null ? "" : str(expert, "name"));
            reportInfo.addProperty("content", EXPLAIN_DONE.equals(str(explain, "status")) ? str(explain, "content") : "专家正在解读中，请耐心等待。");
            reportInfo.addProperty("text", str(explain, "text"));
            JsonArray images = new JsonArray();
            for (String image : ClinicRoutes.strings(explain, "image")) {
                images.add(ClinicRoutes.imageUrl(req, image));
            }
            reportInfo.add("image", images);
            JsonArray targets = new JsonArray();
            for (JsonElement sample : report.getAsJsonArray("samples")) {
                for (JsonObject indicator : indicators(sample.getAsJsonObject())) {
                    if (!"0".equals(str(indicator, "result_flag"))) {
                        targets.add(CatalogRoutes.pick(indicator, "hosprptitemname", "hosprptitemcode", "result_str", "result_ref"));
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("user_info", userInfo);
            out.addProperty("username", doctor == null ? "" : str(doctor, "name"));
            out.add("report_info", reportInfo);
            out.add("target_list", targets);
            return out;
        });
    }

    /** The report of an order, or null while it has none. */
    static JsonObject report(Store store, JsonObject order) {
        for (JsonObject report : store.table("reports")) {
            if (str(order, "id").equals(str(report, "order_id"))) {
                return report;
            }
        }
        return null;
    }

    /** The number of abnormal indicators of an order's report (0 without a report). */
    static int abnormal(Store store, JsonObject order) {
        JsonObject report = report(store, order);
        int count = 0;
        if (report != null) {
            for (JsonElement sample : report.getAsJsonArray("samples")) {
                for (JsonObject indicator : indicators(sample.getAsJsonObject())) {
                    if (!"0".equals(str(indicator, "result_flag"))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static JsonObject finished(Store store, JsonObject order) {
        JsonObject report = report(store, order);
        if (report == null || !REPORTED.equals(str(order, "type"))) {
            throw new ApiError("0", "报告尚未出具", new JsonArray());
        }
        return report;
    }

    private static JsonObject explainOf(Store store, JsonObject order) {
        for (JsonObject explain : store.table("explains")) {
            if (str(order, "id").equals(str(explain, "order_id"))) {
                return explain;
            }
        }
        return null;
    }

    /**
     * The indicators of a sample, each flagged from its result and reference range: "0" within the
     * range, "1" above it, "2" below it. A result or range that is not numeric keeps its stored flag.
     */
    private static List<JsonObject> indicators(JsonObject sample) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : sample.getAsJsonArray("info")) {
            JsonObject stored = e.getAsJsonObject();
            JsonObject row = CatalogRoutes.pick(stored, "hosprptitemname", "hosprptitemcode", "result_str", "result_ref");
            String flag = str(stored, "result_flag").isEmpty() ? "0" : str(stored, "result_flag");
            String ref = str(stored, "result_ref").replace(" ", "");
            String result = str(stored, "result_str").replace(" ", "");
            if (result.matches("-?\\d+(\\.\\d+)?")) {
                BigDecimal value = new BigDecimal(result);
                if (ref.matches("\\d+(\\.\\d+)?-\\d+(\\.\\d+)?")) {
                    String[] bounds = ref.split("-");
                    flag = value.compareTo(new BigDecimal(bounds[1])) > 0 ? "1" : value.compareTo(new BigDecimal(bounds[0])) < 0 ? "2" : "0";
                } else if (ref.matches("[<≤]\\d+(\\.\\d+)?")) {
                    flag = value.compareTo(new BigDecimal(ref.substring(1))) > 0 ? "1" : "0";
                } else if (ref.matches("[>≥]\\d+(\\.\\d+)?")) {
                    flag = value.compareTo(new BigDecimal(ref.substring(1))) < 0 ? "2" : "0";
                }
            }
            row.addProperty("result_flag", flag);
            out.add(row);
        }
        return out;
    }

    private static JsonObject aiView(JsonObject text) {
        return CatalogRoutes.pick(text, "name", "english", "scope", "significance");
    }

    /** The patient's birth as "yyyy-MM"; a stored age in years gives the January of the year of birth. */
    private static String birthMonth(String birth) {
        if (birth.matches("\\d{1,3}")) {
            return (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth)) + "-01";
        }
        return birth.length() >= 7 ? birth.substring(0, 7) : birth;
    }

    /** A one-page PDF of the report: order, sample codes and each indicator with its result, range and flag. */
    private static byte[] pdf(Store store, JsonObject order, JsonObject report) {
        List<String> lines = new ArrayList<>();
        lines.add("Test report BG" + str(report, "id"));
        lines.add("Order " + str(order, "order_num") + "    reported " + str(report, "created_at"));
        lines.add("Patient id " + str(order, "sid") + "    appointment " + str(order, "time"));
        lines.add("");
        for (JsonElement sample : report.getAsJsonArray("samples")) {
            lines.add("Sample " + str(sample.getAsJsonObject(), "test_code"));
            for (JsonObject indicator : indicators(sample.getAsJsonObject())) {
                String flag = "1".equals(str(indicator, "result_flag")) ? "H" : "2".equals(str(indicator, "result_flag")) ? "L" : "";
                lines.add("   " + str(indicator, "hosprptitemcode") + "   " + str(indicator, "result_str")
                        + "   (" + str(indicator, "result_ref") + ")   " + flag);
            }
            lines.add("");
        }
        lines.add("Abnormal indicators: " + abnormal(store, order));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder safe = new StringBuilder();
            for (char c : line.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') {
                    safe.append('\\').append(c);
                } else {
                    safe.append(c >= 32 && c < 127 ? c : '?');
                }
            }
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}

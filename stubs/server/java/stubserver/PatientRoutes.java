package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.AccountRoutes.str;

/** Patients, their history and medical-history options, and uploaded files. */
final class PatientRoutes {
    private static final String[] PATIENT_FIELDS = {"id", "name", "sex", "phone", "picture", "identity", "medical", "birth", "blood", "remark", "created_at"};

    private PatientRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/upload", req -> {
            byte[] data = req.file("picture");
            if (data == null || data.length == 0) {
                throw new ApiError("0", "请选择图片");
            }
            String original = req.fileName("picture") == null ? "" : req.fileName("picture");
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + (s.store().files.size() + 1) + ext;
            s.store().files.put(name, data);
            s.store().log("upload " + original + " (" + data.length + " bytes) stored as " + name);
            JsonObject out = new JsonObject();
            out.addProperty("img", name);
            return Reply.of("1", "上传成功", Collections.singletonList(out));
        });
        s.route("uploads/{name}", req -> {
            String name = req.p("name");
            byte[] data = s.store().files.get(name);
            if (data == null) {
                throw new ApiError("404", "文件不存在");
            }
            String lower = name.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".pdf") ? "application/pdf"
                    : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
            return Reply.bytes(data, type);
        });
        s.route("api/getMedicalList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject option : s.store().table("medical")) {
                out.add(CatalogRoutes.pick(option, "name"));
            }
            return out;
        });
        s.route("api/addPatientUser", req -> {
            JsonObject user = req.user();
            JsonObject patient = new JsonObject();
            patient.addProperty("org_id", str(user, "org_id"));
            patient.addProperty("uid", str(user, "id"));
            fill(patient, req);
            for (JsonObject other : orgPatients(s, user)) {
                if (str(other, "phone").equals(str(patient, "phone")) && str(other, "name").equals(str(patient, "name"))) {
                    throw new ApiError("0", "该患者已存在");
                }
            }
            s.store().insert("patients", patient);
            return Reply.of("1", "添加成功", null);
        });
        s.route("api/editPatient", req -> {
            JsonObject patient = orgPatient(s, req.user(), req.p("id"));
            fill(patient, req);
            return Reply.of("1", "修改成功", null);
        });
        s.route("api/getTestOrderUserList", req -> {
            List<JsonObject> patients = orgPatients(s, req.user());
            patients.sort(Comparator.comparing((JsonObject p) -> lastVisit(s, p)).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject patient : req.page(patients)) {
                out.add(patientView(req, patient));
            }
            return out;
        });
        Route search = req -> {
            List<JsonObject> out = new ArrayList<>();
            String name = req.p("name", "").trim();
            String phone = req.p("phone", "").trim();
            List<JsonObject> patients = orgPatients(s, req.user());
            Collections.reverse(patients);
            for (JsonObject patient : patients) {
                if (str(patient, "name").contains(name) && str(patient, "phone").contains(phone)) {
                    out.add(patientView(req, patient));
                }
            }
            return req.page(out);
        };
        s.route("api/patientList", search);
        s.route("api/getPatientListInfo", search);
        s.route("api/searchPatient", search);
        s.route("api/getPatientInfo", req -> {
            JsonObject patient = orgPatient(s, req.user(), req.p("id"));
            JsonObject out = patientView(req, patient);
            JsonObject doctor = s.store().byId("doctors", str(patient, "uid"));
            out.addProperty("u_name", doctor == null ? "" : str(doctor, "name"));
            return out;
        });
    }

    /** A patient as the app's Patient and PatientDetail: age is the text the app sends as birth, the picture a URL. */
    static JsonObject patientView(Req req, JsonObject patient) {
        JsonObject out = CatalogRoutes.pick(patient, PATIENT_FIELDS);
        out.addProperty("picture", ClinicRoutes.imageUrl(req, str(patient, "picture")));
        out.addProperty("uid", str(patient, "uid"));
        out.addProperty("u_id", str(patient, "uid"));
        out.addProperty("age", str(patient, "birth"));
        if (str(patient, "blood").isEmpty()) {
            out.addProperty("blood", "-");
        }
        return out;
    }

    private static void fill(JsonObject patient, Req req) {
        String name = req.p("name", "").trim();
        String phone = req.p("phone", "").trim();
        if (name.isEmpty()) {
            throw new ApiError("0", "请输入患者姓名");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("0", "请输入正确的手机号");
        }
        patient.addProperty("name", name);
        patient.addProperty("phone", phone);
        patient.addProperty("sex", "1".equals(req.p("sex")) ? "1" : "0");
        for (String field : new String[]{"birth", "identity", "blood", "medical", "remark"}) {
            patient.addProperty(field, req.p(field, ""));
        }
        patient.addProperty("picture", ClinicRoutes.pictureName(req.p("picture", "")));
    }

    private static List<JsonObject> orgPatients(StubServer s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject patient : s.store().table("patients")) {
            if (str(user, "org_id").equals(str(patient, "org_id"))) {
                out.add(patient);
            }
        }
        return out;
    }

    private static JsonObject orgPatient(StubServer s, JsonObject user, String id) {
        JsonObject patient = s.store().byId("patients", id);
        if (patient == null || !str(user, "org_id").equals(str(patient, "org_id"))) {
            throw new ApiError("0", "患者不存在");
        }
        return patient;
    }

    /** The time of the patient's latest test order, or of the record when it has none. */
    private static String lastVisit(StubServer s, JsonObject patient) {
        String last = str(patient, "created_at");
        for (JsonObject order : s.store().table("orders")) {
            if (str(patient, "id").equals(str(order, "sid")) && str(order, "created_at").compareTo(last) > 0) {
                last = str(order, "created_at");
            }
        }
        return last;
    }
}

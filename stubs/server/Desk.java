// Stand-in for the app's REST backend, part 2: real-name verification, teachers, institutions, the
// OSS form upload and the review desk's admin command.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.State.Bind;
import server.State.Inst;
import server.State.Qual;
import server.State.Teacher;
import server.State.User;

import static server.Api.need;
import static server.StandInServer.Fail;
import static server.StandInServer.Part;
import static server.StandInServer.Req;
import static server.StandInServer.m;
import static server.StandInServer.ok;
import static server.StandInServer.page;

final class Desk {
    private final State s;

    Desk(State s) {
        this.s = s;
    }

    /** The answer to a request, null when the path is not one of this part's. */
    Object route(Req r) {
        User me = r.user;
        switch (r.route) {
            case "POST /api/user/authentication": {
                User u = need(r);
                if (u.auth == 2) throw new Fail(1, "已完成实名认证");
                String name = r.s("truename"), number = r.s("cardNumber"), now = State.now();
                if (name == null || name.trim().isEmpty() || number == null || number.trim().isEmpty()) throw new Fail(1, "请填写姓名和身份证号");
                String front = s.save(r.file("cardFront")), back = s.save(r.file("cardBack"));
                u.authRecord = m("id", s.next(), "user_id", u.id, "truename", name.trim(), "card_number", number.trim(), "card_front", front,
                        "card_back", back, "address", "", "checking", 1, "error_message", "", "created_at", now, "updated_at", now);
                u.auth = 1;
                return ok(u.authRecord);
            }

            // ---- teachers ----
            case "PUT /api/user/teacher": {
                Teacher t = teacherOf(need(r));
                if (r.s("name") != null) t.name = r.s("name");
                if (r.s("profile") != null) t.profile = r.s("profile");
                if (r.s("institution") != null) t.institution = r.s("institution");
                t.updated = State.now();
                return ok(s.teacher(t));
            }
            case "PUT /api/user/teacher/checking": {
                Teacher t = teacherOf(need(r));
                if (t.name == null || t.name.trim().isEmpty()) throw new Fail(1, "请先填写教师资料");
                t.checking = 1;
                t.error = null;
                t.updated = State.now();
                return ok(s.teacher(t));
            }
            case "POST /api/user/teacher/avatar": {
                Teacher t = teacherOf(need(r));
                t.avatar = s.save(r.file("upload_file"));
                t.updated = State.now();
                return ok(s.teacher(t));
            }
            case "POST /api/user/teacher/qualifications": {
                Teacher t = teacherOf(need(r));
                t.quals.addAll(quals(r, t.id, true));
                t.cert = 1;
                t.updated = State.now();
                return ok(s.quals(t.quals));
            }
            case "DELETE /api/user/teacher/qualifications/{}": {
                Teacher t = teacherOf(need(r));
                Qual q = find(t.quals, r.id(0));
                t.quals.remove(q);
                return ok(s.qual(q));
            }
            case "DELETE /api/teachers/institution": {
                User u = need(r);
                int id = r.i("institutionId", 0);
                if (!s.binds.removeIf(b -> b.teacher == u.id && (b.id == id || b.inst == id))) throw new Fail(1, "未加入该机构");
                return m("code", 0, "message", "已解除绑定");
            }
            case "GET /api/teachers": {
                String kw = r.s("keyword") == null ? "" : r.s("keyword").trim().toLowerCase(Locale.ROOT);
                List<User> list = new ArrayList<>();
                for (User u : s.users.values()) {
                    Teacher t = u.teacher;
                    if (t != null && t.checking == 2 && (kw.isEmpty() || has(t.name, kw) || has(u.name, kw) || has(t.profile, kw) || has(t.institution, kw))) list.add(u);
                }
                if (r.i("is_recommend", 0) == 1) list.sort(Comparator.comparingInt(u -> -s.fans(u.id).size()));
                return page(r, list, u -> s.teacherCard(u, me, me == null ? null : me.inst));
            }
            case "GET /api/teachers/{}": {
                User u = s.users.get((int) r.id(0));
                if (u == null || u.teacher == null) throw new Fail(1, "老师不存在");
                return ok(s.teacherCard(u, me, me == null ? null : me.inst));
            }

            // ---- the caller's institution ----
            case "PUT /api/user/institution": {
                Inst i = instOf(need(r));
                if (r.s("name") != null) i.name = r.s("name");
                if (r.s("tel") != null) i.tel = r.s("tel");
                if (r.s("address") != null) i.address = r.s("address");
                if (r.s("profile") != null) i.profile = r.s("profile");
                i.updated = State.now();
                return ok(s.inst(i, me));
            }
            case "POST /api/user/institution/avatar": {
                Inst i = instOf(need(r));
                i.avatar = s.save(r.file("upload_file"));
                i.updated = State.now();
                return ok(s.inst(i, me));
            }
            case "PUT /api/user/institution/profile": {
                Inst i = instOf(need(r));
                i.profile = r.s("profile");
                i.updated = State.now();
                return ok(s.inst(i, me));
            }
            case "PUT /api/user/institution/cheching": {
                Inst i = instOf(need(r));
                if (i.name == null || i.name.trim().isEmpty()) throw new Fail(1, "请先填写机构资料");
                if (i.quals.isEmpty()) throw new Fail(1, "请先上传营业执照");
                i.checking = 1;
                i.error = null;
                i.updated = State.now();
                Map<String, Object> res = ok(s.inst(i, me));
                res.putAll(m("checking", i.checking, "qualifications", s.quals(i.quals)));
                return res;
            }
            case "POST /api/user/institution/services": {
                Inst i = instOf(need(r));
                String name = r.s("name"), now = State.now();
                if (name == null || name.trim().isEmpty()) throw new Fail(1, "请输入服务名称");
                Map<String, Object> service = m("id", s.next(), "name", name.trim(), "created_at", now, "updated_at", now);
                i.services.add(service);
                return ok(service);
            }
            case "GET /api/user/institution/services": {
                User u = r.s("userId") == null ? need(r) : s.who(r.i("userId", 0));
                return page(r, u.inst == null ? Collections.<Map<String, Object>>emptyList() : u.inst.services, x -> x);
            }
            case "DELETE /api/user/institution/services/{}": {
                Inst i = instOf(need(r));
                for (Map<String, Object> x : i.services) {
                    if (((Number) x.get("id")).longValue() == r.id(0)) {
                        i.services.remove(x);
                        return ok(x);
                    }
                }
                throw new Fail(1, "服务不存在");
            }
            case "POST /api/user/institution/qualifications": {
                Inst i = instOf(need(r));
                i.quals.addAll(quals(r, i.id, false));
                i.updated = State.now();
                return ok(s.quals(i.quals));
            }
            case "DELETE /api/user/institution/qualifications": {
                Inst i = instOf(need(r));
                List<Qual> gone = new ArrayList<>();
                for (String id : r.all("qualificationIds[]")) gone.add(find(i.quals, Long.parseLong(id)));
                i.quals.removeAll(gone);
                return ok(s.quals(gone));
            }

            // ---- an institution's page, notes and teachers ----
            case "GET /api/institutions/{}": {
                User u = institution(r.id(0));
                return ok(m("id", u.id, "phone", u.inst.tel != null ? u.inst.tel : u.phone, "location", u.location,
                        "tags", s.tagsOf(u), "institution", s.inst(u.inst, me)));
            }
            case "GET /api/institutions/{}/notes": {
                User u = institution(r.id(0));
                return page(r, s.notes(n -> n.userId == u.id && n.published), n -> s.note(n, me));
            }
            case "GET /api/user/institution/teachers": {
                Inst i = institution(r.s("userId") == null ? need(r).id : r.i("userId", 0)).inst;
                List<Object> list = new ArrayList<>();
                for (Bind b : s.binds) {
                    if (b.inst == i.id && (r.i("isTop", 0) != 1 || b.top == 1)) list.add(s.teacherCard(s.users.get(b.teacher), me, i));
                }
                return ok(list);
            }
            case "POST /api/user/institution/teachers": {
                Inst i = instOf(need(r));
                User t = teacher(r.i("teacherId", 0));
                if (s.bind(i.id, t.id) == null) {
                    Bind b = new Bind();
                    b.id = s.next();
                    b.inst = i.id;
                    b.teacher = t.id;
                    b.created = b.updated = State.now();
                    s.binds.add(b);
                }
                return ok(Collections.singletonList(s.teacherCard(t, me, i)));
            }
            case "PUT /api/user/institution/teachers": {
                Inst i = instOf(need(r));
                User t = teacher(r.i("teacherId", 0));
                Bind b = s.bind(i.id, t.id);
                if (b == null) throw new Fail(1, "该老师不在本机构");
                b.top = 1;
                b.updated = State.now();
                s.binds.remove(b);
                s.binds.add(0, b);
                return ok(Collections.singletonList(s.teacherCard(t, me, i)));
            }
            case "DELETE /api/user/institution/teachers/{}": {
                Inst i = instOf(need(r));
                for (Bind b : s.binds) {
                    if (b.inst == i.id && (b.id == r.id(0) || b.teacher == r.id(0))) {
                        s.binds.remove(b);
                        return ok(Collections.singletonList(m("id", b.id, "user_id", i.id, "teacher_id", b.teacher, "is_top", b.top,
                                "status", b.status, "created_at", b.created, "updated_at", b.updated)));
                    }
                }
                throw new Fail(1, "该老师不在本机构");
            }

            // ---- the OSS form upload: the file is stored under its key and served at /{key} ----
            case "POST /": {
                String key = r.s("key");
                if (key == null || key.isEmpty() || key.matches("/.*|(api|admin|files)/.*")) throw new Fail(1, "key 不可用: " + key);
                return s.save("/" + key, r.file("file"));
            }

            // ---- the review desk: GET or POST /admin/check?kind=&userId=&state=2|-1&message= ----
            case "GET /admin/check":
            case "POST /admin/check":
                return check(s.who(r.i("userId", 0)), String.valueOf(r.s("kind")), r.i("state", 2), r.s("message"));
            default:
                return null;
        }
    }

    /** Moves a checking state as the review desk would: 2 passes, -1 refuses with the message. */
    private Map<String, Object> check(User u, String kind, int state, String message) {
        String error = state == -1 ? (message != null ? message : "审核未通过") : null;
        if (kind.equals("authentication") && u.authRecord != null) {
            u.auth = state;
            u.authRecord.putAll(m("checking", state, "error_message", error == null ? "" : error, "updated_at", State.now()));
        } else if ((kind.equals("teacher") || kind.equals("certificate")) && u.teacher != null) {
            if (kind.equals("teacher")) u.teacher.checking = state;
            else u.teacher.cert = state;
            u.teacher.error = error;
            if (kind.equals("teacher") && state == 2) u.roles = new ArrayList<>(Collections.singletonList("teacher"));
        } else if (kind.equals("institution") && u.inst != null) {
            u.inst.checking = state;
            u.inst.error = error;
            if (state == 2) u.roles = new ArrayList<>(Collections.singletonList("institution"));
        } else {
            throw new Fail(1, "nothing to check: kind is authentication, teacher, certificate or institution, and the user must have applied");
        }
        return ok(s.profile(u, u));
    }

    private static boolean has(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw);
    }

    private Teacher teacherOf(User u) {
        if (u.teacher == null) {
            u.teacher = new Teacher();
            u.teacher.id = u.id;
            u.teacher.created = u.teacher.updated = State.now();
        }
        return u.teacher;
    }

    /** The caller's institution, made on first use; only a user with real-name verification may have one. */
    private Inst instOf(User u) {
        if (u.inst == null) {
            if (u.auth != 2) throw new Fail(1, "请先完成实名认证");
            u.inst = new Inst();
            u.inst.id = u.id;
            u.inst.created = u.inst.updated = State.now();
        }
        return u.inst;
    }

    private User institution(long userId) {
        User u = s.users.get((int) userId);
        if (u == null || u.inst == null) throw new Fail(1, "机构不存在");
        return u;
    }

    private User teacher(long id) {
        User u = s.users.get((int) id);
        if (u == null || u.teacher == null || u.teacher.checking != 2) throw new Fail(1, "老师不存在");
        return u;
    }

    /** Stores the uploaded upload_files[] as qualifications of the given type ("1" licence, "2" letter). */
    private List<Qual> quals(Req r, int owner, boolean teacher) {
        List<Part> files = r.files("upload_files[]");
        if (files.isEmpty()) throw new Fail(1, "请选择图片");
        List<Qual> list = new ArrayList<>();
        for (Part p : files) {
            Qual q = new Qual();
            q.id = s.next();
            q.userId = owner;
            q.teacher = teacher;
            q.type = r.i("type", 1);
            q.name = p.filename;
            q.path = s.save(p);
            q.size = p.bytes.length;
            q.created = State.now();
            list.add(q);
        }
        return list;
    }

    private static Qual find(List<Qual> quals, long id) {
        for (Qual q : quals) if (q.id == id) return q;
        throw new Fail(1, "资质不存在");
    }
}

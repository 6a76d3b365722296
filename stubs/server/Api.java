// Stand-in for the app's REST backend, part 1: accounts, notes, media, comments, favourites, the
// social graph, search, nearby and the reference data.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import server.State.Comment;
import server.State.Fav;
import server.State.Follow;
import server.State.Media;
import server.State.Note;
import server.State.Tag;
import server.State.User;

import static server.StandInServer.Fail;
import static server.StandInServer.Part;
import static server.StandInServer.Req;
import static server.StandInServer.m;
import static server.StandInServer.ok;
import static server.StandInServer.page;

final class Api {
    private final State s;
    private final Random random = new Random();

    Api(State s) {
        this.s = s;
    }

    /** The caller; calls that act for a user fail with code 401 without a known Bearer token. */
    static User need(Req r) {
        if (r.user == null) throw new Fail(401, "请先登录");
        return r.user;
    }

    /** The answer to a request, null when the path is not one of this part's. */
    Object route(Req r) {
        User me = r.user;
        JsonObject body = r.obj();
        switch (r.route) {
            case "POST /api/security/auth/phone/verification": {
                String phone = r.s("phone");
                if (phone == null || phone.trim().isEmpty()) throw new Fail(1, "请输入手机号");
                String code = String.format("%04d", random.nextInt(10000)), token = UUID.randomUUID().toString(), now = State.now();
                Map<String, Object> v = m("id", s.next(), "token", token, "phone", phone.trim(), "code", code, "created_at", now, "updated_at", now);
                s.verifications.put(token, v);
                System.out.println("[stand-in] SMS to " + phone.trim() + ": verification code " + code);
                Map<String, Object> answer = new HashMap<>(v);
                answer.remove("code");
                return ok(answer);
            }
            case "POST /api/security/auth/phone": {
                Map<String, Object> v = s.verifications.get(String.valueOf(r.s("verify_token")));
                if (v == null || !v.get("code").equals(r.s("verify_code"))) throw new Fail(1, "验证码错误");
                s.verifications.remove(v.get("token"));
                User u = null;
                for (User x : s.users.values()) if (x.phone.equals(v.get("phone"))) u = x;
                if (u == null) {
                    u = new User();
                    u.id = s.next();
                    u.phone = (String) v.get("phone");
                    u.name = "用户" + u.phone.substring(Math.max(0, u.phone.length() - 4));
                    u.created = u.updated = State.now();
                    s.users.put(u.id, u);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                s.tokens.put(token, u.id);
                Map<String, Object> p = s.profile(u, u);
                p.put("access_token", token);
                p.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                return ok(p);
            }
            case "GET /api/security/auth/logout":
                need(r);
                s.tokens.remove(r.token);
                return ok(null);
            case "GET /api/user":
                return ok(s.profile(r.s("userId") == null ? need(r) : s.who(r.i("userId", 0)), me));
            case "POST /api/user/myself/avatar": {
                User u = need(r);
                u.avatar = s.save(r.file("upload_file"));
                u.updated = State.now();
                return ok(s.profile(u, u));
            }
            case "PUT /api/user/myself": {
                User u = need(r);
                if (r.s("name") != null) u.name = r.s("name");
                if (r.s("profile") != null) u.profile = r.s("profile");
                if (r.s("location") != null) u.location = r.s("location");
                if (r.s("role") != null) u.roles = new ArrayList<>(Collections.singletonList(r.s("role")));
                int sex = r.i("sex", 0);
                if (sex == 1 || sex == 2) u.sex = sex == 1 ? "男" : "女";
                u.updated = State.now();
                return ok(s.card(u, u));
            }
            case "PUT /api/user/location": {
                User u = need(r);
                u.lng = r.d("longitude");
                u.lat = r.d("latitude");
                return ok(null);
            }
            case "POST /api/user/myself/tags": {
                User u = need(r);
                String name = r.s("name");
                if (name == null || name.trim().isEmpty()) throw new Fail(1, "标签不能为空");
                Tag t = s.tag(name.trim());
                if (!u.tags.contains(t.id)) u.tags.add(t.id);
                return ok(s.tag(t, u.id));
            }
            case "DELETE /api/user/myself/tags/{}": {
                User u = need(r);
                if (!u.tags.remove(Integer.valueOf((int) r.id(0)))) throw new Fail(1, "标签不存在");
                return ok(s.tag(s.tags.get((int) r.id(0)), u.id));
            }
            case "POST /api/user/categories": {
                User u = need(r);
                u.categories.clear();
                List<Object> rows = new ArrayList<>();
                if (body.has("categoryIds")) {
                    for (JsonElement e : body.getAsJsonArray("categoryIds")) {
                        if (s.cats.containsKey(e.getAsLong()) && !u.categories.contains(e.getAsLong())) u.categories.add(e.getAsLong());
                    }
                }
                for (long c : u.categories) rows.add(m("id", rows.size() + 1, "user_id", u.id, "category_id", c, "created_at", u.updated, "updated_at", u.updated));
                return ok(rows);
            }

            // ---- notes and media ----
            case "GET /api/notes": {
                List<String> filter = r.all("categoryId[]");
                return page(r, s.notes(n -> {
                    if (!n.published) return false;
                    for (String c : filter) if (!s.inCat(n, Long.parseLong(c))) return false;
                    return true;
                }), n -> s.note(n, me));
            }
            case "GET /api/user/notes": {
                int uid = r.s("userId") == null ? need(r).id : r.i("userId", 0), type = r.i("type", 0);
                String mediaType = r.s("mediaType");
                List<String> filter = r.all("categoryId[]");
                if (type != 0 && type != 2 && (me == null || me.id != uid)) throw new Fail(1, "只能查看自己的草稿");
                User owner = s.who(uid);
                return page(r, s.notes(n -> {
                    if (mediaType != null && !mediaType.isEmpty() && !mediaType.equals(s.noteType(n))) return false;
                    for (String c : filter) if (!s.inCat(n, Long.parseLong(c))) return false;
                    if (type == 2) return (n.published || n.userId == uid) && likedBy(owner, n);
                    return n.userId == uid && n.published == (type == 0);
                }), n -> s.note(n, me));
            }
            case "GET /api/mobile/my/note": {
                User u = need(r);
                Map<String, Object> res = page(r, s.notes(n -> n.userId == u.id), n -> s.note(n, u));
                res.put("data", m("has_more_pages", ((Map<?, ?>) res.get("paginator")).get("has_more_pages"), "notes", res.get("data")));
                return res;
            }
            case "GET /api/notes/{}":
            case "GET /api/mobile/note/{}":
                return ok(s.note(visible(r, r.id(0)), me));
            case "POST /api/mobile/note": {
                User u = need(r);
                Note n = new Note();
                n.id = s.next();
                n.userId = u.id;
                n.location = u.location;
                n.created = State.now();
                fill(n, body, u);
                s.notes.put(n.id, n);
                return ok(s.note(n, u));
            }
            case "PUT /api/mobile/note/{}": {
                Note n = own(r, r.id(0));
                fill(n, body, me);
                return ok(s.note(n, me));
            }
            case "DELETE /api/note/{}": {
                Note n = own(r, r.id(0));
                Map<String, Object> gone = s.note(n, me);
                s.notes.remove(n.id);
                for (Fav f : s.favs.values()) f.notes.remove(n.id);
                s.comments.values().removeIf(c -> c.noteId == n.id);
                return ok(gone);
            }
            case "POST /api/note/media": {
                User u = need(r);
                Part file = r.file("upload_file");
                Media x = new Media();
                x.id = s.next();
                x.userId = u.id;
                x.name = file.filename;
                x.path = s.save(file);
                x.type = r.s("type") != null ? r.s("type") : String.valueOf(file.type).startsWith("video") ? "video" : "image";
                x.size = file.bytes.length;
                x.duration = (long) (r.s("duration") == null ? 0 : r.d("duration"));
                x.ratio = (float) (r.s("ratio") == null ? 0 : r.d("ratio"));
                x.isCover = r.i("is_cover", 0);
                if ("image".equals(x.type)) x.wh = State.size(file.bytes);
                x.created = State.now();
                s.media.put(x.id, x);
                return ok(s.media(x));
            }
            case "POST /api/note/cover": {
                Note n = own(r, r.i("noteId", 0));
                for (Part p : r.files("coverMobile")) {
                    n.cover = s.save(p);
                    n.coverSize = State.size(p.bytes);
                }
                for (Part p : r.files("coverWifi")) {
                    n.wifiCover = s.save(p);
                    n.wifiSize = State.size(p.bytes);
                }
                n.updated = State.now();
                return ok(s.note(n, me));
            }
            case "PUT /api/note/media/{}/annotations": {
                User u = need(r);
                Media x = s.media.get(r.id(0));
                if (x == null || x.userId != u.id) throw new Fail(1, "媒体不存在");
                if (r.json == null || !r.json.isJsonArray()) throw new Fail(1, "标注格式错误");
                x.annotations = r.json;
                return ok(x.annotations);
            }

            // ---- reference data ----
            case "GET /api/category/grades":
                return ok(s.catList(s.cats.get(s.ref.get("grades").getAsLong()).children));
            case "GET /api/category/subjects":
                return ok(s.catList(s.cats.get(s.ref.get("subjects").getAsLong()).children));
            case "GET /api/category": {
                List<Object> list = new ArrayList<>();
                for (State.Cat c : s.roots) list.add(s.catNode(c));
                return ok(m("id", 0, "parent_id", 0, "name", s.ref.get("category_root").getAsString(), "list", list));
            }
            case "GET /api/keywords":
                return ok(s.ref.get("keywords"));
            case "GET /api/reports/reasons":
                return ok(s.ref.get("reasons"));
            case "GET /api/version": {
                JsonObject v = s.ref.getAsJsonObject("version").deepCopy();
                v.addProperty("android_url", s.base + v.get("android_url").getAsString());
                return ok(v);
            }

            // ---- search ----
            case "GET /api/search": {
                String kw = r.s("keyword") == null ? "" : r.s("keyword").trim().toLowerCase(Locale.ROOT);
                if (r.i("type", 0) == 1) {
                    List<User> found = new ArrayList<>();
                    for (User u : s.users.values()) if (has(u.name, kw) || has(u.profile, kw)) found.add(u);
                    Map<String, Object> res = page(r, found, u -> s.card(u, me));
                    res.put("has_more_pages", ((Map<?, ?>) res.get("paginator")).get("has_more_pages"));
                    return res;
                }
                int cat = r.i("categoryId", 0);
                String mediaType = r.s("mediaType"), sort = String.valueOf(r.s("sort"));
                List<Note> found = s.notes(n -> n.published && (cat <= 0 || s.inCat(n, cat))
                        && (mediaType == null || mediaType.isEmpty() || mediaType.equals(s.noteType(n))) && score(n, kw) > 0);
                if (sort.equals("hot")) found.sort(Comparator.comparingInt(n -> -s.favNum(n)));
                else if (!sort.equals("new")) found.sort(Comparator.comparingInt(n -> -score(n, kw)));
                return page(r, found, n -> s.note(n, me));
            }

            // ---- favourites ----
            case "GET /api/favorites": {
                User u = need(r);
                List<Fav> list = new ArrayList<>();
                for (Fav f : s.favs.values()) if (f.userId == u.id) list.add(0, f);
                return page(r, list, s::fav);
            }
            case "POST /api/favorites": {
                User u = need(r);
                Fav f = new Fav();
                f.id = s.next();
                f.userId = u.id;
                f.created = State.now();
                fill(f, r);
                s.favs.put(f.id, f);
                return ok(s.fav(f));
            }
            case "PUT /api/favorites/{}":
                return ok(s.fav(fill(ownFav(r), r)));
            case "DELETE /api/favorites/{}":
                return ok(s.fav(s.favs.remove(ownFav(r).id)));
            case "POST /api/favorites/{}/notes": {
                Fav f = ownFav(r);
                Note n = visible(r, r.i("noteId", 0));
                if (!f.notes.contains(n.id)) f.notes.add(0, n.id);
                return ok(s.fav(f));
            }
            case "DELETE /api/favorites/{}/notes/{}": {
                Fav f = ownFav(r);
                if (!f.notes.remove(Long.valueOf(r.id(1)))) throw new Fail(1, "该笔记不在收藏夹中");
                return ok(s.fav(f));
            }
            case "GET /api/favorites/{}/notes": {
                Fav f = s.favs.get((int) r.id(0));
                if (f == null || (f.visible == 0 && (me == null || me.id != f.userId))) throw new Fail(1, "收藏夹不存在");
                List<Note> list = new ArrayList<>();
                for (long id : f.notes) if (s.notes.get(id).published || s.notes.get(id).userId == f.userId) list.add(s.notes.get(id));
                return page(r, list, n -> s.note(n, me));
            }

            // ---- follows, fans, recommendations, the follow feed ----
            case "POST /api/follows": {
                User u = need(r), to = s.who(r.i("userId", 0));
                if (to == u) throw new Fail(1, "不能关注自己");
                if (!s.isFollow(u, to.id)) {
                    Follow f = new Follow();
                    f.from = u.id;
                    f.to = to.id;
                    f.type = r.i("type", 1);
                    f.created = State.now();
                    s.follows.add(f);
                }
                return followAnswer(to, u);
            }
            case "DELETE /api/follows/{}": {
                User u = need(r), to = s.who(r.id(0));
                s.follows.removeIf(f -> f.from == u.id && f.to == to.id);
                return followAnswer(to, u);
            }
            case "GET /api/follows":
            case "GET /api/fans": {
                int uid = r.s("userId") == null ? need(r).id : r.i("userId", 0), type = r.i("type", 0);
                List<User> list = r.route.endsWith("fans") ? s.fans(uid) : s.followed(uid);
                if (type == 1 || type == 2) list.removeIf(u -> State.role(u).equals("institution") != (type == 2));
                return page(r, list, u -> s.card(u, me));
            }
            case "GET /api/fans/institution": {
                int uid = r.i("institutionId", 0) > 0 ? r.i("institutionId", 0) : need(r).id, type = r.i("type", 0);
                List<User> list = s.fans(s.who(uid).id);
                String role = type == 2 ? "teacher" : type == 3 ? "institution" : null;
                if (type >= 1 && type <= 3) list.removeIf(u -> role == null ? State.role(u).matches("teacher|institution") : !State.role(u).equals(role));
                return page(r, list, u -> s.card(u, me));
            }
            case "GET /api/follows/notes": {
                int uid = r.s("userId") == null ? need(r).id : r.i("userId", 0);
                return page(r, s.notes(n -> n.published && s.isFollow(s.who(uid), n.userId)), n -> s.note(n, me));
            }
            case "GET /api/users/recommendation": {
                List<User> list = new ArrayList<>();
                for (User u : s.users.values()) if (u != me && !s.isFollow(me, u.id)) list.add(u);
                list.sort(Comparator.comparingInt(u -> -s.fans(u.id).size()));
                return page(r, list, u -> s.card(u, me));
            }

            // ---- comments and reports ----
            case "GET /api/notes/{}/comments": {
                Note n = visible(r, r.id(0));
                List<Comment> list = new ArrayList<>();
                for (Comment c : s.comments.values()) if (c.noteId == n.id && c.parent == null) list.add(0, c);
                return page(r, list, c -> s.comment(c, me, true));
            }
            case "GET /api/notes/{}/comments/{}": {
                Comment c = s.comments.get((int) r.id(1));
                if (c == null || c.noteId != visible(r, r.id(0)).id) throw new Fail(1, "评论不存在");
                return page(r, s.repliesOf(c.id), x -> s.comment(x, me, false));
            }
            case "POST /api/notes/{}/comments": {
                User u = need(r);
                Note n = visible(r, r.id(0));
                String content = r.s("content");
                if (content == null || content.trim().isEmpty()) throw new Fail(1, "评论内容不能为空");
                Comment c = new Comment();
                c.id = s.next();
                c.noteId = n.id;
                c.userId = u.id;
                c.content = content;
                c.created = State.now();
                if (r.s("comment_id") != null) {
                    Comment under = s.comments.get(r.i("comment_id", 0));
                    if (under == null || under.noteId != n.id) throw new Fail(1, "评论不存在");
                    c.parent = under.parent != null ? under.parent : under.id;
                }
                if (r.s("target_user_id") != null) c.target = s.who(r.i("target_user_id", 0)).id;
                s.comments.put(c.id, c);
                return ok(s.comment(c, u, c.parent == null));
            }
            case "POST /api/reports": {
                User u = need(r);
                Note n = visible(r, r.i("noteId", 0));
                List<String> images = new ArrayList<>();
                for (Part p : r.files("upload_files[]")) images.add(s.save(p));
                Map<String, Object> report = m("id", s.next(), "user_id", u.id, "note_id", n.id, "reason_id", r.i("reasonId", 0),
                        "description", r.s("description"), "images", images, "created_at", State.now());
                s.reports.add(report);
                System.out.println("[stand-in] report " + StandInServer.GSON.toJson(report));
                return ok(null);
            }

            // ---- nearby ----
            case "GET /api/users/nearby": {
                List<User> people = near(me, false), places = near(me, true);
                Map<String, Object> res = page(r, people, u -> nearby(u, me, false));
                List<Object> institutions = new ArrayList<>();
                if (r.i("page", 1) <= 1) for (int i = 0; i < Math.min(3, places.size()); i++) institutions.add(nearby(places.get(i), me, true));
                res.put("data", m("users", res.get("data"), "institutions", institutions));
                return res;
            }
            case "GET /api/users/nearby/institutions":
                return page(r, near(me, true), u -> nearby(u, me, true));
            default:
                return null;
        }
    }

    private static boolean has(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw);
    }

    /** How well a note matches a keyword: 0 none, higher first; an empty keyword matches all. */
    private int score(Note n, String kw) {
        if (kw.isEmpty()) return 1;
        int score = (has(n.description, kw) ? 4 : 0) + (has(n.content, kw) ? 1 : 0) + (has(s.users.get(n.userId).name, kw) ? 1 : 0);
        for (int id : n.tags) if (has(s.tags.get(id).name, kw)) score += 2;
        return score;
    }

    private boolean likedBy(User u, Note n) {
        for (Fav f : s.favs.values()) if (f.userId == u.id && f.notes.contains(n.id)) return true;
        return false;
    }

    private Note visible(Req r, long id) {
        Note n = s.notes.get(id);
        if (n == null || (!n.published && (r.user == null || r.user.id != n.userId))) throw new Fail(1, "笔记不存在");
        return n;
    }

    private Note own(Req r, long id) {
        Note n = s.notes.get(id);
        if (n == null || n.userId != need(r).id) throw new Fail(1, "笔记不存在");
        return n;
    }

    /** Sets the note from a PostNoteInfo body: the media must be the caller's uploads. */
    private void fill(Note n, JsonObject b, User u) {
        if (b.has("media")) {
            List<Long> ids = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("media")) {
                Media x = s.media.get(e.getAsLong());
                if (x == null || x.userId != u.id) throw new Fail(1, "媒体不存在: " + e);
                ids.add(x.id);
            }
            n.media = ids;
        }
        if (b.has("description")) n.description = b.get("description").getAsString();
        if (b.has("content")) n.content = b.get("content").getAsString();
        if (b.has("published")) n.published = b.get("published").getAsBoolean();
        if (b.has("tags")) {
            n.tags.clear();
            for (JsonElement e : b.getAsJsonArray("tags")) if (!e.getAsString().trim().isEmpty()) n.tags.add(s.tag(e.getAsString().trim()).id);
        }
        if (b.has("categories")) {
            n.categories.clear();
            for (JsonElement e : b.getAsJsonArray("categories")) if (s.cats.containsKey(e.getAsLong())) n.categories.add(e.getAsLong());
        }
        n.updated = State.now();
    }

    private Fav ownFav(Req r) {
        Fav f = s.favs.get((int) r.id(0));
        if (f == null || f.userId != need(r).id) throw new Fail(1, "收藏夹不存在");
        return f;
    }

    /** Sets a favourite folder from CreateFavoriteInfo's fields. */
    private Fav fill(Fav f, Req r) {
        if (r.s("name") != null) f.name = r.s("name");
        if (f.name == null || f.name.trim().isEmpty()) throw new Fail(1, "请输入收藏夹名称");
        if (r.s("description") != null) f.description = r.s("description");
        String visible = r.s("is_visible") != null ? r.s("is_visible") : r.s("isVisible");
        if (visible != null) f.visible = visible.equals("true") || (!visible.equals("false") && (int) Double.parseDouble(visible) != 0) ? 1 : 0;
        f.updated = State.now();
        return f;
    }

    /** FollowUserJson: the followed user's fields at the top level. */
    private Map<String, Object> followAnswer(User to, User me) {
        Map<String, Object> res = s.card(to, me);
        res.put("code", 0);
        res.put("message", "ok");
        return res;
    }

    /** Users (or approved institutions) with a stored location, nearest to the caller first. */
    private List<User> near(User me, boolean institutions) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || u.lat == null) continue;
            if (institutions ? u.inst != null && u.inst.checking == 2 : !State.role(u).equals("institution")) list.add(u);
        }
        if (me != null && me.lat != null) list.sort(Comparator.comparingDouble(u -> km(me, u)));
        return list;
    }

    private Map<String, Object> nearby(User u, User me, boolean institution) {
        Map<String, Object> row = s.card(u, me);
        if (institution) row.putAll(m("id", u.inst.id, "name", u.inst.name, "avatar", u.inst.avatar));
        double km = me == null || me.lat == null ? -1 : km(me, u);
        row.putAll(m("latitude", String.valueOf(u.lat), "longitude", String.valueOf(u.lng),
                "distance", km < 0 ? null : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km)));
        return row;
    }

    /** Great-circle distance in km. */
    private static double km(User a, User b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}

// Stand-in for the app's REST backend: its in-memory state, reference data and the JSON shapes the
// app's model classes read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.StandInServer.Fail;
import static server.StandInServer.Part;
import static server.StandInServer.m;

final class State {
    static final class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final class User {
        int id, auth;
        String phone, name, avatar, sex, profile, location, created, updated;
        Double lat, lng;
        List<String> roles = new ArrayList<>(Collections.singletonList("user"));
        List<Integer> tags = new ArrayList<>();
        List<Long> categories = new ArrayList<>();
        Map<String, Object> authRecord;
        Teacher teacher;
        Inst inst;
    }

    static final class Note {
        long id;
        int userId;
        String description, content, cover, wifiCover, location, created, updated;
        int[] coverSize = {0, 0}, wifiSize = {0, 0};
        boolean published;
        List<Long> media = new ArrayList<>(), categories = new ArrayList<>();
        List<Integer> tags = new ArrayList<>();
    }

    static final class Media {
        long id, size, duration;
        int userId, isCover;
        float ratio;
        String name, path, type, created;
        int[] wh = {0, 0};
        JsonElement annotations = new JsonArray();
    }

    static final class Comment {
        int id, userId;
        Integer target, parent;
        long noteId;
        String content, created;
    }

    static final class Fav {
        int id, userId, visible = 1;
        String name, description, created, updated;
        List<Long> notes = new ArrayList<>();
    }

    static final class Tag {
        int id;
        String name, created;
    }

    static final class Follow {
        int from, to, type;
        String created;
    }

    /** A qualification image of a teacher or (teacher false) of an institution; userId is the owner. */
    static final class Qual {
        int id, userId, type;
        boolean teacher;
        long size;
        String name, path, created;
    }

    /** The teacher side of a user; its id is the user's id. checking and cert: 0, 1 under review, 2 passed, -1 refused. */
    static final class Teacher {
        int id, checking, cert;
        String name, profile, institution, avatar, error, created, updated;
        List<Qual> quals = new ArrayList<>();
    }

    /** The institution side of a user; its id is the user's id. */
    static final class Inst {
        int id, checking;
        String name, tel, profile, avatar, address, error, created, updated;
        List<Qual> quals = new ArrayList<>();
        List<Map<String, Object>> services = new ArrayList<>();
    }

    /** A teacher in an institution (the app's "institutionTeacher"). */
    static final class Bind {
        int id, inst, teacher, top, status = 1;
        String created, updated;
    }

    final String base;
    final JsonObject ref;
    final Map<Long, Cat> cats = new HashMap<>();
    final List<Cat> roots = new ArrayList<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Map<String, Object>> verifications = new HashMap<>();
    final Map<Long, Note> notes = new LinkedHashMap<>();
    final Map<Long, Media> media = new HashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Fav> favs = new LinkedHashMap<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Bind> binds = new ArrayList<>();
    private int seq;

    static final class Cat {
        long id, parent;
        String name;
        List<Cat> children = new ArrayList<>();
    }

    /** Reads data/reference.json; every other file of data/ is served at "/" + its name (the file host). */
    State(File data, String base) throws IOException {
        this.base = base;
        File[] list = data.listFiles();
        if (list == null) throw new IOException("no reference data in " + data.getAbsolutePath());
        ref = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "reference.json").toPath()), UTF_8)).getAsJsonObject();
        for (JsonElement e : ref.getAsJsonArray("categories")) roots.add(loadCat(e.getAsJsonObject(), 0));
        for (File f : list) {
            if (!f.getName().equals("reference.json")) files.put("/" + f.getName(), new Blob(Files.readAllBytes(f.toPath()), type(f.getName(), null)));
        }
    }

    private Cat loadCat(JsonObject o, long parent) {
        Cat c = new Cat();
        c.id = o.get("id").getAsLong();
        c.parent = parent;
        c.name = o.get("name").getAsString();
        if (o.has("children")) for (JsonElement e : o.getAsJsonArray("children")) c.children.add(loadCat(e.getAsJsonObject(), c.id));
        cats.put(c.id, c);
        return c;
    }

    int next() {
        return ++seq;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    User who(long id) {
        User u = users.get((int) id);
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    /** Stores an upload under /files/{n}/{name} and gives its absolute URL. */
    String save(Part p) {
        return save("/files/" + next() + "/" + (p.filename == null || p.filename.isEmpty() ? "file" : p.filename), p);
    }

    String save(String path, Part p) {
        files.put(path, new Blob(p.bytes, type(path, p.type)));
        StringBuilder url = new StringBuilder(base);
        try {
            for (String seg : path.substring(1).split("/", -1)) url.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static String type(String name, String given) {
        if (given != null && !given.startsWith("application/octet-stream") && !given.startsWith("multipart/")) return given;
        String guess = URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    /** Width and height of an image, {0, 0} when the bytes are no image ImageIO reads. */
    static int[] size(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (it.hasNext()) {
                ImageReader reader = it.next();
                try {
                    reader.setInput(in);
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException | RuntimeException e) {
            // not an image
        }
        return new int[]{0, 0};
    }

    Tag tag(String name) {
        for (Tag t : tags.values()) if (t.name.equals(name)) return t;
        Tag t = new Tag();
        t.id = next();
        t.name = name;
        t.created = now();
        tags.put(t.id, t);
        return t;
    }

    // ---- the social graph and counts ----

    static String role(User u) {
        return u.roles.isEmpty() ? "user" : u.roles.get(u.roles.size() - 1);
    }

    boolean isFollow(User viewer, int to) {
        if (viewer == null) return false;
        for (Follow f : follows) if (f.from == viewer.id && f.to == to) return true;
        return false;
    }

    List<User> followed(int uid) {
        List<User> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) if (follows.get(i).from == uid) list.add(users.get(follows.get(i).to));
        return list;
    }

    List<User> fans(int uid) {
        List<User> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) if (follows.get(i).to == uid) list.add(users.get(follows.get(i).from));
        return list;
    }

    /** Notes newest first that pass the test. */
    List<Note> notes(Predicate<Note> test) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) if (test.test(n)) list.add(0, n);
        return list;
    }

    int favNum(Note n) {
        int num = 0;
        for (Fav f : favs.values()) if (f.notes.contains(n.id)) num++;
        return num;
    }

    boolean isFav(User viewer, Note n) {
        if (viewer == null) return false;
        for (Fav f : favs.values()) if (f.userId == viewer.id && f.notes.contains(n.id)) return true;
        return false;
    }

    /** Whether the note is in category c or in one below it. */
    boolean inCat(Note n, long c) {
        for (long id : n.categories) for (Cat x = cats.get(id); x != null; x = cats.get(x.parent)) if (x.id == c) return true;
        return false;
    }

    List<Media> mediaOf(Note n) {
        List<Media> list = new ArrayList<>();
        for (long id : n.media) if (media.containsKey(id)) list.add(media.get(id));
        return list;
    }

    String noteType(Note n) {
        for (Media x : mediaOf(n)) if ("video".equals(x.type)) return "video";
        return "image";
    }

    private Media firstImage(Note n) {
        for (Media x : mediaOf(n)) if ("image".equals(x.type)) return x;
        return null;
    }

    String cover(Note n) {
        Media x = firstImage(n);
        return n.cover != null ? n.cover : x == null ? null : x.path;
    }

    // ---- the shapes the app reads ----

    Map<String, Object> tag(Tag t, int userId) {
        return m("id", t.id, "name", t.name, "created_at", t.created, "updated_at", t.created, "pivot", m("user_id", userId, "tag_id", t.id));
    }

    List<Object> tagsOf(User u) {
        List<Object> list = new ArrayList<>();
        for (int id : u.tags) list.add(tag(tags.get(id), u.id));
        return list;
    }

    /** A user as lists and notes show one (User, MyFans, MyFollow, FindFriends, NearDataBean.UsersBean). */
    Map<String, Object> card(User u, User viewer) {
        return m("id", u.id, "user_id", u.id, "name", u.name, "display_name", u.name, "avatar", u.avatar, "sex", u.sex,
                "profile", u.profile, "location", u.location, "list_thumbnail", u.avatar, "detail_thumbnail", u.avatar,
                "roles", u.roles, "tags", tagsOf(u), "created_at", u.created, "updated_at", u.updated,
                "fans_num", fans(u.id).size(), "follow_num", followed(u.id).size(),
                "note_num", notes(n -> n.userId == u.id && n.published).size(), "is_follow", isFollow(viewer, u.id) ? 1 : 0,
                "is_authentication", u.auth, "institution", u.inst == null ? null : inst(u.inst, viewer));
    }

    /** Profile: the card with drafts, onboarding, the teacher and, for the user's own, the phone. */
    Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> p = card(u, viewer);
        p.put("draft_num", notes(n -> n.userId == u.id && !n.published).size());
        p.put("is_collect", u.categories.isEmpty() ? 0 : 1);
        p.put("teacher", u.teacher == null ? null : teacher(u.teacher));
        if (viewer == u) p.put("phone", u.phone);
        return p;
    }

    Map<String, Object> media(Media x) {
        return m("id", x.id, "user_id", x.userId, "name", x.name, "path", x.path, "type", x.type, "size", x.size,
                "duration", x.duration, "ratio", x.ratio, "is_cover", x.isCover, "annotations", x.annotations, "created_at", x.created);
    }

    /** A note (bean.Note, NoteInfoJson.NoteInfo, MyDraft and CourseInfo read subsets of it). */
    Map<String, Object> note(Note n, User viewer) {
        List<Object> ms = new ArrayList<>(), cs = new ArrayList<>(), ts = new ArrayList<>();
        String audio = null;
        for (Media x : mediaOf(n)) {
            ms.add(media(x));
            if (audio == null && "audio".equals(x.type)) audio = x.path;
        }
        for (long id : n.categories) {
            Cat c = cats.get(id);
            if (c != null) cs.add(m("id", c.id, "parent_id", c.parent, "name", c.name));
        }
        for (int id : n.tags) ts.add(m("id", id, "name", tags.get(id).name));
        Media first = firstImage(n);
        int[] size = n.cover != null ? n.coverSize : first == null ? new int[]{0, 0} : first.wh;
        String cover = cover(n), wifi = n.wifiCover != null ? n.wifiCover : cover;
        int[] wifiSize = n.wifiCover != null ? n.wifiSize : size;
        User author = users.get(n.userId);
        return m("id", n.id, "description", n.description, "content", n.content, "type", noteType(n), "cover", cover,
                "audio", audio, "user_id", n.userId, "user", card(author, viewer), "location", n.location,
                "categories", cs, "tags", ts, "favorite_num", favNum(n), "praise_num", favNum(n), "published", n.published,
                "checking", false, "transcoding", 0, "is_favorite", isFav(viewer, n) ? 1 : 0, "is_excellent", false, "media", ms,
                "list_thumbnail", cover, "list_thumbnail_width", size[0], "list_thumbnail_height", size[1], "detail_thumbnail", cover,
                "wifi_list_thumbnail", wifi, "wifi_list_thumbnail_width", wifiSize[0], "wifi_list_thumbnail_height", wifiSize[1],
                "wifi_detail_thumbnail", wifi, "teacher_id", n.userId, "teacher_name", author.name, "teacher_avatar", author.avatar,
                "created_at", n.created, "updated_at", n.updated);
    }

    /** A comment with its first two replies, or (replies false) a reply. */
    Map<String, Object> comment(Comment c, User viewer, boolean replies) {
        Map<String, Object> map = m("id", c.id, "note_id", c.noteId, "user_id", c.userId, "target_user_id", c.target,
                "content", c.content, "checking", 0, "is_reply", c.target != null ? 1 : 0, "created_at", c.created, "updated_at", c.created,
                "user", card(users.get(c.userId), viewer), "target_user", c.target == null ? null : card(users.get(c.target), viewer));
        if (replies) {
            List<Object> list = new ArrayList<>();
            List<Comment> all = repliesOf(c.id);
            for (int i = 0; i < Math.min(2, all.size()); i++) list.add(comment(all.get(i), viewer, false));
            map.put("replies_num", all.size());
            map.put("replies", list);
        }
        return map;
    }

    List<Comment> repliesOf(int commentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) if (c.parent != null && c.parent == commentId) list.add(c);
        return list;
    }

    Map<String, Object> fav(Fav f) {
        User owner = users.get(f.userId);
        List<Object> thumbs = new ArrayList<>();
        for (int i = 0; i < Math.min(4, f.notes.size()); i++) thumbs.add(m("id", f.notes.get(i), "list_thumbnail", cover(notes.get(f.notes.get(i)))));
        return m("id", f.id, "user_id", f.userId, "name", f.name, "description", f.description, "is_visible", f.visible,
                "note_num", f.notes.size(), "cover", f.notes.isEmpty() ? null : cover(notes.get(f.notes.get(0))),
                "user", m("id", owner.id, "name", owner.name, "avatar", owner.avatar), "notes", thumbs,
                "created_at", f.created, "updated_at", f.updated);
    }

    /** The category tree as /api/category gives it: a node's "children" holds the next column in "list". */
    Map<String, Object> catNode(Cat c) {
        List<Object> list = new ArrayList<>();
        for (Cat x : c.children) list.add(catNode(x));
        return m("id", c.id, "parent_id", c.parent, "name", c.name,
                "children", list.isEmpty() ? null : m("id", c.id, "parent_id", c.parent, "name", c.name, "list", list));
    }

    /** Subjects or grades: the nodes under one top-level category, leaves in "children". */
    List<Object> catList(List<Cat> cs) {
        List<Object> list = new ArrayList<>();
        for (Cat c : cs) list.add(m("id", c.id, "parent_id", c.parent, "name", c.name, "children", c.children.isEmpty() ? null : catList(c.children)));
        return list;
    }

    // ---- teachers and institutions ----

    Map<String, Object> qual(Qual q) {
        return m("id", q.id, "user_id", q.userId, "name", q.name, "path", q.path, "type", q.type, "size", q.size,
                q.teacher ? "teacher_id" : "institution_id", q.userId, "created_at", q.created, "updated_at", q.created);
    }

    List<Object> quals(List<Qual> qs) {
        List<Object> list = new ArrayList<>();
        for (Qual q : qs) list.add(qual(q));
        return list;
    }

    /** Profile.Teacher: the teacher's own data with the institutions it is in. */
    Map<String, Object> teacher(Teacher t) {
        List<Object> in = new ArrayList<>();
        for (Bind b : binds) {
            Inst i = b.teacher == t.id ? users.get(b.inst).inst : null;
            if (i != null) in.add(m("id", b.id, "name", i.name, "avatar", i.avatar, "user_id", i.id, "institution_id", i.id,
                    "teacher_id", t.id, "is_top", b.top, "status", b.status, "created_at", b.created, "updated_at", b.updated));
        }
        return m("id", t.id, "user_id", t.id, "name", t.name, "profile", t.profile, "institution", t.institution,
                "avatar", t.avatar, "list_thumbnail", t.avatar, "detail_thumbnail", t.avatar, "checking", t.checking,
                "certificate_checking", t.cert, "error_message", t.error, "qualifications", quals(t.quals), "institutions", in,
                "created_at", t.created, "updated_at", t.updated);
    }

    /** InstitutionApplyMsg, Profile.Institution and MyFans.InstitutionBean read this. */
    Map<String, Object> inst(Inst i, User viewer) {
        int praise = 0;
        for (Note n : notes(n -> n.userId == i.id && n.published)) praise += favNum(n);
        return m("id", i.id, "user_id", i.id, "name", i.name, "tel", i.tel, "profile", i.profile, "avatar", i.avatar,
                "address", i.address, "fans_num", fans(i.id).size(), "praise_num", praise, "is_praise", 0,
                "note_num", notes(n -> n.userId == i.id && n.published).size(), "checking", i.checking, "error_message", i.error,
                "is_follow", isFollow(viewer, i.id) ? 1 : 0, "list_thumbnail", i.avatar, "detail_thumbnail", i.avatar,
                "qualifications", quals(i.quals), "service", i.services, "created_at", i.created, "updated_at", i.updated);
    }

    Bind bind(int inst, int teacher) {
        for (Bind b : binds) if (b.inst == inst && b.teacher == teacher) return b;
        return null;
    }

    /** A teacher in lists (MoreTeachersMsg, InstitutionTeacherMsg, bean.Teacher); is_invited and is_top as to institution in. */
    Map<String, Object> teacherCard(User u, User viewer, Inst in) {
        Teacher t = u.teacher;
        Bind b = in == null ? null : bind(in.id, t.id);
        List<Object> ins = new ArrayList<>();
        for (Bind x : binds) {
            if (x.teacher == t.id) ins.add(m("id", x.id, "institution_id", x.inst, "teacher_id", t.id, "is_top", x.top,
                    "status", x.status, "created_at", x.created, "updated_at", x.updated));
        }
        Map<String, Object> card = card(u, viewer);
        card.putAll(m("id", t.id, "user_id", u.id, "name", t.name != null ? t.name : u.name, "institution", t.institution,
                "institution_name", in == null ? null : in.name, "profile", t.profile, "avatar", t.avatar != null ? t.avatar : u.avatar,
                "list_thumbnail", t.avatar, "detail_thumbnail", t.avatar, "checking", t.checking, "error_message", t.error,
                "is_invited", b != null ? 1 : 0, "is_top", b != null ? b.top : 0, "institutions", ins,
                "created_at", t.created, "updated_at", t.updated));
        return card;
    }
}

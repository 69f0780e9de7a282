// Stand-in server "gaia": the user/* paths. Accounts: email members with a password, Kakao and
// Facebook members linked by their SNS id; a guest who joins or links an SNS account keeps its
// member number (and so its fridge); login opens a new session.
package gaia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

class UserArea {

    static void register(Map<String, Handler> paths) {
        paths.put("user/join", UserArea::join);
        paths.put("user/email_login", UserArea::emailLogin);
        paths.put("user/kakao_login", (req, out) -> snsLogin(req, out, "k"));
        paths.put("user/fb_login", (req, out) -> snsLogin(req, out, "f"));
        paths.put("user/allow_email", UserArea::allowEmail);
        paths.put("user/allow_nick", UserArea::allowNick);
        paths.put("user/sns_check", UserArea::snsCheck);
        paths.put("user/logout", UserArea::logout);
        paths.put("user/withdrawal", UserArea::withdrawal);
        paths.put("user/profile", UserArea::profile);
        paths.put("user/edit_pic", UserArea::editPic);
        paths.put("user/edit_nick", UserArea::editNick);
        paths.put("user/opts", UserArea::opts);
        paths.put("user/mypushopts", UserArea::myPushOpts);
        paths.put("user/pw_reset", UserArea::pwReset);
    }

    private static final String EMAIL_FORMAT = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    private static final String NICK_FORMAT = "[가-힣A-Za-z0-9_]+";

    /** Why this email cannot be registered, or null. */
    private static String emailProblem(State state, String email) {
        if (!email.matches(EMAIL_FORMAT)) {
            return "유효하지 않은 이메일 형식 입니다.";
        }
        if (state.memberByEmail(email) != null) {
            return "이미 가입된 이메일 입니다.";
        }
        return null;
    }

    /** Why this nickname cannot be used by self (null for a new member), or null. */
    private static String nickProblem(State state, String nick, State.Member self) {
        if (nick.length() < 2 || nick.length() > 12) {
            return "닉네임은 2~12자로 입력해 주세요.";
        }
        if (!nick.matches(NICK_FORMAT)) {
            return "닉네임은 한글, 영문, 숫자, _ 만 쓸 수 있습니다.";
        }
        State.Member owner = state.memberByNick(nick);
        if (owner != null && owner != self) {
            return "이미 사용 중인 닉네임입니다.";
        }
        return null;
    }

    /** The picture URL: the upload named by pic_key, else the "pic" URL as sent (SNS photo). */
    private static String pic(Req req) {
        String key = req.text("pic_key");
        if (key.isEmpty()) {
            return req.text("pic");
        }
        State.Upload upload = req.state.uploads.get(key);
        if (upload == null) {
            throw new Fail(400, "사진을 찾을 수 없습니다. 다시 올려 주세요.");
        }
        return upload.url;
    }

    /** The caller when it is a guest (to be turned into a member), else a new member. */
    private static State.Member guestOrNew(Req req, String login) {
        if (req.member != null && "n".equals(req.member.login)) {
            req.member.login = login;
            return req.member;
        }
        return req.state.newMember(login);
    }

    /** The caller's session when m is the caller, else a new session for m. */
    private static String sessionFor(Req req, State.Member m) {
        return m == req.member ? req.field("session_key") : req.state.newSession(m);
    }

    static void join(Req req, Map<String, Object> out) {
        String email = req.text("email").trim();
        String pw = req.text("pw");
        String nick = req.text("nick").trim();
        String problem = emailProblem(req.state, email);
        if (problem == null && (pw.length() < 4 || pw.length() > 20)) {
            problem = "비밀번호는 4~20자로 입력해 주세요.";
        }
        if (problem == null) {
            problem = nickProblem(req.state, nick, req.member);
        }
        if (problem != null) {
            throw new Fail(400, problem);
        }
        String pic = pic(req);

        State.Member m = guestOrNew(req, "e");
        m.email = email;
        m.pw = pw;
        m.nick = nick;
        m.name = nick;
        m.pic = pic;
        out.put("member_no", m.member_no);
        out.put("session_key", sessionFor(req, m));
    }

    static void emailLogin(Req req, Map<String, Object> out) {
        State.Member m = req.state.memberByEmail(req.text("email").trim());
        if (m == null) {
            throw new Fail(401, "가입되지 않은 이메일입니다.");
        }
        if (!m.pw.equals(req.text("pw"))) {
            throw new Fail(401, "비밀번호가 일치하지 않습니다.");
        }
        out.put("member_no", m.member_no);
        out.put("session_key", req.state.newSession(m));
        out.put("pushopts", m.pushopts);
    }

    static void snsLogin(Req req, Map<String, Object> out, String login) {
        String id = req.text("id");
        if (id.isEmpty()) {
            throw new Fail(400, "계정 정보가 없습니다.");
        }
        State.Member m = req.state.memberBySns(login, id);
        if (m == null) {
            String name = req.text("name").trim();
            String problem = nickProblem(req.state, name, req.member);
            if (problem != null) {
                throw new Fail(400, problem);
            }
            String pic = pic(req);
            m = guestOrNew(req, login);
            if ("k".equals(login)) {
                m.kakao_id = id;
            } else {
                m.fb_id = id;
            }
            m.name = name;
            m.nick = name;
            m.pic = pic;
        }
        out.put("member_no", m.member_no);
        out.put("session_key", sessionFor(req, m));
        out.put("pushopts", m.pushopts);
    }

    static void allowEmail(Req req, Map<String, Object> out) {
        String problem = emailProblem(req.state, req.text("email").trim());
        if (problem != null) {
            throw new Fail(400, problem);
        }
        out.put("session_key", req.text("session_key"));
    }

    static void allowNick(Req req, Map<String, Object> out) {
        String problem = nickProblem(req.state, req.text("nick").trim(), req.member);
        if (problem != null) {
            throw new Fail(400, problem);
        }
        out.put("session_key", req.text("session_key"));
    }

    static void snsCheck(Req req, Map<String, Object> out) {
        State.Member m = req.state.memberBySns(req.text("login_type"), req.text("id"));
        if (m == null) {
            throw new Fail(250, "가입되지 않은 계정입니다.");
        }
        out.put("member_no", m.member_no);
        out.put("login_type", m.login);
        out.put("session_key", req.state.newSession(m));
    }

    static void logout(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        req.state.sessions.remove(req.field("session_key"));
        out.put("member_no", m.member_no);
        out.put("session_key", req.field("session_key"));
    }

    static void withdrawal(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        req.state.removeMember(m);
        out.put("memeber_no", m.member_no);
        out.put("session_key", req.field("session_key"));
    }

    static void profile(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("name", m.name);
        profile.put("email", m.email);
        profile.put("nick", m.nick);
        profile.put("pic", m.pic);
        out.put("profile", profile);
        out.put("pushopts", m.pushopts);
    }

    static void editPic(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        if (req.text("pic_key").isEmpty()) {
            throw new Fail(400, "사진을 선택해 주세요.");
        }
        m.pic = pic(req);
    }

    static void editNick(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String nick = req.text("nick").trim();
        String problem = nickProblem(req.state, nick, m);
        if (problem != null) {
            throw new Fail(400, problem);
        }
        m.nick = nick;
    }

    static void opts(Req req, Map<String, Object> out) throws IllegalAccessException {
        State.Member m = req.needMember();
        JsonObject data = req.data();
        if (data.has("device_token") && !data.get("device_token").isJsonNull()) {
            m.device_token = data.get("device_token").getAsString();
        }
        if (data.has("pushopts") && data.get("pushopts").isJsonObject()) {
            JsonObject opts = data.getAsJsonObject("pushopts");
            for (Field f : State.PushOpts.class.getFields()) {
                JsonElement value = opts.get(f.getName());
                if (value != null && !value.isJsonNull()) {
                    f.set(m.pushopts, value.getAsString());
                }
            }
        }
    }

    static void myPushOpts(Req req, Map<String, Object> out) {
        out.put("pushopts", req.needMember().pushopts);
    }

    static void pwReset(Req req, Map<String, Object> out) {
        State.Member m = req.state.memberByEmail(req.text("email").trim());
        if (m == null) {
            throw new Fail(404, "가입되지 않은 이메일입니다.");
        }
        out.put("member_no", m.member_no);
        out.put("login_type", m.login);
        out.put("session_key", req.text("session_key"));
    }
}

// Stand-in server "gaia": the upfile/* paths. Each stores the uploaded image under a new key and
// answers {key, url}; the file is then served at url (https://api.service.example/files/<key>.jpg).
package gaia;

import java.util.Map;

class UpfileArea {

    static void register(Map<String, Handler> paths) {
        for (String kind : new String[] {"recipe_main", "recipe_step", "pictem", "recipe_comment", "recipe_review", "profile"}) {
            paths.put("upfile/" + kind, (req, out) -> upload(req, out, kind));
        }
    }

    static void upload(Req req, Map<String, Object> out, String kind) {
        State.Member m = req.needMember();
        Req.Part file = req.file("file");
        if (file == null || file.bytes.length == 0) {
            throw new Fail(400, "이미지 파일이 없습니다.");
        }
        State.Upload upload = new State.Upload();
        upload.key = "u" + req.state.newNo();
        upload.kind = kind;
        upload.member_no = m.member_no;
        upload.title = "pictem".equals(kind) ? req.text("title") : null;
        upload.width = req.field("width");
        upload.height = req.field("height");
        upload.url = State.fileUrl(upload.key + ".jpg");
        upload.bytes = file.bytes;
        req.state.uploads.put(upload.key, upload);

        out.put("key", upload.key);
        out.put("url", upload.url);
    }
}

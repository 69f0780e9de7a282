// Stand-in server "gaia": one API path. The server fills "code" (1), "reason" ("") and "trid" into
// out before the call; a handler adds the path's fields, or changes code and reason.
package gaia;

import java.util.Map;

public interface Handler {
    void handle(Req req, Map<String, Object> out) throws Exception;
}

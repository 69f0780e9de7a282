/*
 * Sends synchronous POST requests to the API host chosen by Const, either form-encoded or
 * multipart. Both methods add member_no, session_key and trid fields to the builder the caller
 * passes in before building it. Each call runs execute() on a new OkHttpClient and blocks until
 * the reply arrives, so callers must stay off the Android main thread. The raw Response comes back
 * even for error statuses, and null comes back when the call throws one of the caught exceptions.
 */
package net.ralranor.bobtime.util;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class GaiaUtil {

    public static Response postManager(Context context, int trid, String member_no, String session_key, String notiCallback, String url, FormEncodingBuilder body, boolean isHttps) {

        Response res = null;
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = null;
        // The caller's builder is modified in place, so reusing it for a second call would send
        // these fields twice.
        if (!StringUtils.isEmpty(member_no))
            body.add("member_no", member_no);
        if (!StringUtils.isEmpty(session_key))
            body.add("session_key", session_key);
        if (!StringUtils.isEmpty(notiCallback)) {
            body.add(Const.IK_NOTIFICATION_CALLBACK, notiCallback);
        }
        // trid is always sent, unlike the three optional fields above, which are skipped when null
        // or empty.
        body.add("trid", String.valueOf(trid));

        context.getResources();
        formBody = body.build();
        String gaia_host = Const.getGaiaHost();
        String api_ver =Const.getApiVer();
        String scheme = "http://";
        // Any non-empty member_no or session_key forces https even when isHttps is false.
        if (isHttps || !StringUtils.isEmpty(member_no) || !StringUtils.isEmpty(session_key)) scheme = "https://";
        String postUrl = scheme + gaia_host +  "/" + api_ver + "/" + url;
        try {
            Request request = new Request.Builder()
                    .url(postUrl)
                    .post(formBody)
                    .build();
            // execute() returns non-2xx replies as normal Responses. Callers must check the status
            // and close the body themselves.
            res = client.newCall(request).execute();

        } catch (IOException e) {
            // Both caught cases leave res null. IllegalArgumentException comes from a URL that
            // cannot be parsed.
            Log.d("gaia", "post Manager | IOException : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d("gaia", "post Manager | IllegalArgumentException : " + e.getMessage());
        }

        return res;
    }

    /**
     * Always uses https, and unlike postManager takes no callback field.
     */
    public static Response postFile(Context context, int trid, String member_no, String session_key, String url, MultipartBuilder body) {

        Response res = null;
        OkHttpClient client = new OkHttpClient();
        if (!StringUtils.isEmpty(member_no))
            body.addPart(Headers.of("Content-Disposition", "form-data; name=\"member_no\""), RequestBody.create(null, member_no));
        if (!StringUtils.isEmpty(session_key))
            body.addPart(Headers.of("Content-Disposition", "form-data; name=\"session_key\""), RequestBody.create(null, session_key));
        // trid is added under the same session_key check, so an upload without a session key sends
        // no trid part.
        if (!StringUtils.isEmpty(session_key))
            body.addPart(Headers.of("Content-Disposition", "form-data; name=\"trid\""), RequestBody.create(null, String.valueOf(trid)));

        context.getResources();
        RequestBody formBody = body.build();

        String gaia_host = Const.getGaiaHost();
        String api_ver =Const.getApiVer();
        String postUrl = "https://" + gaia_host +  "/" + api_ver + "/" + url;

        // The request is built outside the try, so an unparsable URL throws to the caller instead
        // of returning null.
        Request request = new Request.Builder()
                .url(postUrl)
                .post(formBody)
                .build();

        try {
            // Only IOException and IllegalStateException are caught here, and both give a null
            // result.
            res = client.newCall(request).execute();

        } catch (IOException e) {
            Log.d("Exception", "JsonParseException:" + e.getMessage());
        } catch (IllegalStateException e) {
            Log.d("IllegalStateException", "JsonParseException:" + e.getMessage());
        }
        return res;
    }

}

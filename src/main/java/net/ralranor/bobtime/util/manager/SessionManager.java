/*
 * Runs the app's session handshake with the server and shares its outcome over EventBus.
 * startSession reloads stored user data and only contacts the server when both a member number and
 * a session key exist; otherwise it posts a StartEvent with status 1 at once. initSession always
 * contacts the server, sending device details. SessionTask builds form fields from the event's
 * type, posts to "session/start" or "session/init" off the main thread and sets a status code: 0
 * success, 2 no response, 3 empty body, 4 parse error, 5 I/O error, 6 any other exception. On the
 * main thread it then saves the returned credentials and posts the event, whatever its status.
 */
package net.ralranor.bobtime.util.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.SessionUtil;
import net.ralranor.bobtime.util.data.GaiaBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager extends GaiaManager {

    public final static int SESSION_START = 1;
    public final static int SESSION_INIT = 2;
    public final static int SESSION_NULL = 3;


    public SessionManager(Context context) {
        super(context);
    }

    /**
     * Stores the object under the key in the inherited attach map and returns this manager, so
     * calls can be chained before startSession or initSession.
     */
    public SessionManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);
        return this;
    }

    public SessionManager setFrom(String from) {
        mFrom = from;
        return this;
    }


    /**
     * The returned event is not yet filled in when the server is contacted, because the work runs
     * asynchronously; callers should wait for the EventBus post and read getStatus there.
     */
    public Event startSession() {
        mApp.loadUserData();
        StartEvent event = new StartEvent();
        event.mOsVer = String.valueOf(Build.VERSION.SDK_INT);
        // Stored data was reloaded just above, so this check sees the latest saved member number
        // and session key.
        int status = getStatusOfSession(mApp.getMemberNo(), mApp.getSessionKey());
        // getStatusOfSession returns only SESSION_START or SESSION_NULL, so these two cases cover
        // every result.
        switch (status) {
            case SESSION_START:
                Log.d("session", "Start Session Data | Member No : " + mApp.getMemberNo());
                SessionTask task = new SessionTask();
                task.execute(event);
                break;
            case SESSION_NULL:
                Log.d("session", "Null Session");
                // Status 1 is posted synchronously on the calling thread, so a subscriber may
                // receive it before startSession returns.
                event.setStatus(1);
                EventBus.getDefault().post(event);
                break;
        }

        return event;
    }

    public Event initSession() {
        InitEvent event = new InitEvent();
        // Joins the three build values with commas, so the server receives one field of the form
        // manufacturer,model,product.
        event.mDeviceType = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.PRODUCT;
        event.mScreenDensity = SessionUtil.getDeviceResolution(mContext);
        event.mOsType = "a";
        event.mOsVer = String.valueOf(Build.VERSION.SDK_INT);

        SessionTask task = new SessionTask();
        task.execute(event);
        return event;
    }

    private int getStatusOfSession(String memberNo, String sessionKey) {
        // A null or empty value in either argument counts as no session.
        if (StringUtils.isEmpty(memberNo) || StringUtils.isEmpty(sessionKey)) {
            return SESSION_NULL;
        }
        return SESSION_START;
    }

    /**
     * doInBackground runs on a worker thread for the network call, and onPostExecute runs on the
     * main thread, where credentials are saved and the event is posted.
     */
    private class SessionTask extends AsyncTask<SessionEvent, Void, SessionEvent> {

        @Override
        protected SessionEvent doInBackground(SessionEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            // Only the first event is handled; both callers pass exactly one.
            SessionEvent event = params[0];
            // If the event is neither a StartEvent nor an InitEvent, cmd stays empty, the path
            // becomes "session/" and the form has no fields.
            String cmd = "";

            if (event instanceof StartEvent) {
                cmd = "start";
                formBuilder.add("app_ver", mApp.getAppVer());
                formBuilder.add("api_ver", Const.getApiVer());
                formBuilder.add("os_ver", ((StartEvent) event).mOsVer);
            } else if (event instanceof InitEvent) {
                cmd = "init";
                InitEvent initEvent = (InitEvent) event;
                formBuilder.add("app_ver", mApp.getAppVer());
                formBuilder.add("api_ver", Const.getApiVer());
                formBuilder.add("device_type", initEvent.mDeviceType);
                formBuilder.add("density", initEvent.mScreenDensity);
                formBuilder.add("os_type", initEvent.mOsType);
                formBuilder.add("os_ver", initEvent.mOsVer);
            }

            Response response = GaiaUtil.postManager(mContext,
                    event.getTrid(),
                    mApp.getMemberNo(),
                    mApp.getSessionKey(),
                    mApp.getNotiCallback(),
                    "session/" + cmd,
                    formBuilder,
                    false);

            // A null response means no body was read, so the event ends with status 2 and no
            // ReceiveBody is parsed.
            if (response == null) {
                Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " | Response is Null");
                event.setStatus(2);
            } else {
                try {
                    Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd);
                    // Reads the whole body as text; a failed read throws IOException, which gives
                    // status 5.
                    String jsonData = response.body().string();
                    if (!StringUtils.isEmpty(jsonData)) {
                        // The response carries the session key, so its body is not logged
                        Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Response received");

                        if (event instanceof StartEvent) {
                            StartEvent startEvent = (StartEvent) event;
                            JSONObject jo = new JSONObject(jsonData);
                            // f_act is kept as a separate raw string because ReceiveBody has no
                            // field for it.
                            if (jo.has("f_act")) {
                                startEvent.mActionJsonString = jo.getString("f_act");
                            }
                            // Gson matches JSON keys to the ReceiveBody field names, so a key
                            // missing from the response leaves its field null, or 0 for the int
                            // field.
                            startEvent.mReceiveBody = gson.fromJson(jsonData, StartEvent.ReceiveBody.class);
                        } else if (event instanceof InitEvent) {
                            ((InitEvent) event).mReceiveBody = gson.fromJson(jsonData, InitEvent.ReceiveBody.class);
                        }
                        // Status 0 is set only after parsing has succeeded, so any exception above
                        // leaves a nonzero status.
                        event.setStatus(0);
                    } else {
                        Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : JsonData is null");
                        event.setStatus(3);
                    }
                } catch (JsonParseException e) {
                    Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : JsonParseException | " + e.getMessage());
                    event.setStatus(4);
                } catch (JSONException e) {
                    Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : JSONException | " + e.getMessage());
                    event.setStatus(4);
                } catch (IOException e) {
                    Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : IOException | " + e.getMessage());
                    event.setStatus(5);
                } catch (Exception e) {
                    Log.d("task", "SessionTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : Exception | " + e.getMessage());
                    event.setStatus(6);
                }
            }
            return event;
        }

        @Override
        protected void onPostExecute(SessionEvent event) {
            super.onPostExecute(event);
            if (event instanceof StartEvent) {
                // Credentials are saved only when all three values are non-empty; otherwise the
                // member number and session key already stored are kept.
                if (event.getStatus() == 0) {
                    StartEvent.ReceiveBody body = ((StartEvent) event).mReceiveBody;
                    if (!StringUtils.isEmpty(body.member_no) && !StringUtils.isEmpty(body.login) && !StringUtils.isEmpty(body.session_key)) {
                        mApp.saveUserData(body.member_no, body.login, body.session_key);
                    }
                    Log.d("session", "start session / my application / member no : " + mApp.getMemberNo() + ", login type : " + mApp.getLoginType());
                }
                // The event is posted whatever its status, so subscribers must check getStatus
                // before they read mReceiveBody.
                EventBus.getDefault().post((StartEvent) event);
            } else if (event instanceof InitEvent) {
                if (event.getStatus() == 0) {
                    InitEvent.ReceiveBody body = ((InitEvent) event).mReceiveBody;
                    // Unlike the start path, the init path saves the three values without checking
                    // them, so null values from missing keys are passed on as they are.
                    mApp.saveUserData(body.member_no, body.login, body.session_key);
                    Log.d("session", "init session / my application / member no : " + mApp.getMemberNo() + ", login type : " + mApp.getLoginType());
                }
                EventBus.getDefault().post((InitEvent) event);
            }
        }
    }

    /**
     * Each event is an inner instance bound to this manager, which it passes to the Event base
     * constructor.
     */
    public class SessionEvent extends Event {
        public SessionEvent() {
            super(SessionManager.this);
        }
    }

    public class StartEvent extends SessionEvent {
        public String mActionJsonString;

        /**
         * This default instance is replaced by the Gson result after a successful start response.
         */
        public ReceiveBody mReceiveBody = new ReceiveBody();
        public String mOsVer;

        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String login;
            public String session_key;
            public int refri_igd_del_day;
            public String update_force_yn;
            public String update_notice_yn;
            public String logout_force_yn;

        }
    }

    public class InitEvent extends SessionEvent {

        /**
         * This default instance is replaced by the Gson result after a successful init response.
         */
        public ReceiveBody mReceiveBody = new ReceiveBody();
        public String mDeviceType;
        public String mOsType;
        public String mOsVer;
        public String mScreenDensity;

        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String login;
            public String session_key;
        }
    }

    public class UpdateDeviceTokenEvent extends SessionEvent {

        /**
         * Starts null, unlike the ReceiveBody fields of StartEvent and InitEvent, which are
         * created with the event.
         */
        public ReceiveBody mReceiveBody;
        public String mDeviceToken;

        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String login;
            public String session_key;
        }
    }


}

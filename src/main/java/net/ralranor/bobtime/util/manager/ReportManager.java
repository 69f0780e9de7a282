/*
 * Sends a text message to the server's report/log command in the background and delivers the
 * outcome through the default EventBus. sendReport builds a SendReportEvent, hands it to a new
 * ReportTask and returns it at once. The caller therefore holds the same object that the task
 * later fills with the parsed reply and a status, and onPostExecute then posts it on the main
 * thread. attachObject and setFrom return the manager, so they can be chained before sendReport.
 */
package net.ralranor.bobtime.util.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.data.GaiaBody;

import org.apache.commons.lang3.StringUtils;

public class ReportManager extends GaiaManager {

    public ReportManager(Context context) {
        super(context);
    }

    /**
     * Puts the object into the inherited attach map under key and returns this manager, so the
     * call can be chained with setFrom and sendReport.
     */
    public ReportManager attachObject (String key, Object object) {
        mAttachSet.put(key, object);
        return this;
    }

    public ReportManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * Returns before the request runs, because mReceiveBody and the status are set later on a
     * worker thread; read them from the event delivered on the EventBus, not right after this
     * call.
     */
    public Event sendReport(String message) {
        SendReportEvent event = new SendReportEvent();
        event.mMessage = message;
        new ReportTask().execute(event);
        return event;
    }

    /**
     * Passing the enclosing manager to the Event constructor ties each report event to this
     * ReportManager.
     */
    public class ReportEvent extends Event {
        public ReportEvent() {
            super(ReportManager.this);
        }
    }

    public class SendReportEvent extends ReportEvent {
        public String mMessage;

        /**
         * Null until a non-empty reply is parsed, and it stays null after an empty reply or a
         * caught exception.
         */
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {
        }
    }

    private class ReportTask extends AsyncTask<ReportEvent, Void, ReportEvent> {

        @Override
        protected ReportEvent doInBackground(ReportEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            ReportEvent event = params[0];

            // Stays empty for a ReportEvent that is not a SendReportEvent, which would post to the
            // bare path report/ with an empty form.
            String cmd = "";

            if (event instanceof SendReportEvent) {
                cmd = "log";
                SendReportEvent specificEvent = (SendReportEvent) params[0];
                builder.add("msg", specificEvent.mMessage);
            }

            try {
                Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd);
                Response response = GaiaUtil.postManager(mContext, event.getTrid(),
                        mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), "report/" + cmd, builder, false);
                String responseData = response.body().string();
                if (!StringUtils.isEmpty(responseData)) {
                    Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + responseData);

                    if (event instanceof SendReportEvent) {
                        SendReportEvent specificEvent = (SendReportEvent) event;
                        specificEvent.mReceiveBody = gson.fromJson(responseData, SendReportEvent.ReceiveBody.class);
                    }

                    // Status 0 is set only after a non-empty body was read and parsed without
                    // throwing; an empty body gives 3.
                    event.setStatus(0);
                } else {
                    Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                }
            } catch (com.google.gson.JsonParseException e ) {
                Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "ReportTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            return event;
        }

        @Override
        protected void onPostExecute(ReportEvent event) {
            super.onPostExecute(event);

            // Posted under its concrete type, so subscribers must listen for SendReportEvent;
            // other ReportEvents are not posted.
            if (event instanceof SendReportEvent) {
                EventBus.getDefault().post((SendReportEvent) event);
            }
        }
    }

}

/*
 * Loads a week planner body from the server in the background and hands the result back through
 * the default EventBus. loadBody creates a LoadBodyEvent, passes it to a WeekTask and returns it
 * at once. The task posts form data for the "wplanner/body" command and parses the JSON reply with
 * Gson into the nested ReceiveBody, Plan, Week, Recipe, Image, Ingredient and Friend classes. It
 * then sets a status code on that same event object and posts it on the main thread.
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
import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.data.GaiaBody;

import org.apache.commons.lang3.StringUtils;

public class WeekManager extends GaiaManager {
    public static final String YES = "Y";
    public static final String NO = "N";

    public class Week {
        public String day;
        public String title;
        public String name;
        public String codi_name;
        public List<Image> imgs;
        public String current_planner_yn;
        public String week_planner_recipe_no;
        public int weeknum;
        public String recipe_no;
        public Recipe recipe;
        public ArrayList<Ingredient> ingredients = null;
        public String org_title;
    }
    public class Recipe {
        public int cookdt;
        public String day;
        public String recipe_no;
        public int meal;
        public String title;
        public String name;
        public String codi_name;
        public String shoppinglist_yn;
        public ArrayList<Image> imgs = null;
        public ArrayList<Ingredient> ingredients = null;

    }

    public class Image {
        public String img_type;
        public String recipe_no;
        public String step_no;
        public String img_url;
        public String img_bgcolor;
        public String recipe_img_no;
    }

    public class Ingredient {
        public String ingredient_no;
        public String ingredient_title;
        public String ingredient_img_url;
        public String refrigerator_yn;
        public String shoppinglist_yn;
    }

    public class Friend {
        public String member_no;
        public String bfi;
        public String member_nick;
        public String member_pic;
    }

    /**
     * One planner from ReceiveBody.plans; weeks holds its Week entries and current holds a single
     * Week parsed from the same reply.
     */
    public class Plan {
        public String title;
        public String week_planner_no;
        public String description;
        public String start_day;
        public String end_day;
        public Friend friend;
        public ArrayList<Week> weeks = null;
        public Week current;
    }
    public class LoadBodyEvent extends WeekEvent {

        /**
         * Shape of the JSON reply. Gson fills fields by matching their names to JSON keys, so
         * renaming a field here stops that key from being read.
         */
        public class ReceiveBody extends GaiaBody {
            public String day;
            public int total_count;
            public int total_page;
            public int page;
            public int count;
            public ArrayList<Plan> plans = null;
        }

        public String mDay;
        public ReceiveBody mReceiveBody;

        /**
         * Starts with an empty ReceiveBody, so getRecvData returns an empty body rather than null
         * while the request is pending or after it fails. Only a successful parse replaces it.
         */
        public LoadBodyEvent() {
            mReceiveBody = new ReceiveBody();
        }

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    /**
     * Base for this manager's events; it passes the enclosing WeekManager to Event, so each event
     * is tied to the manager instance that created it.
     */
    public class WeekEvent extends Event {
        public WeekEvent() {
            super(WeekManager.this);
        }
    }

    /**
     * Runs one request. doInBackground does the network call and parsing off the main thread, and
     * onPostExecute delivers the finished event on the main thread.
     */
    private class WeekTask extends AsyncTask<WeekEvent, Void, WeekEvent> {

        @Override
        protected WeekEvent doInBackground(WeekEvent... params) {
            Gson gson = new Gson();
            String nm = "";
            FormEncodingBuilder builderBody = new FormEncodingBuilder();
            WeekEvent event = params[0];
            Response response = null;
            String strResponse = "";
            // Only LoadBodyEvent sets a command; for any other WeekEvent, nm would stay empty.
            if (event instanceof LoadBodyEvent) {
                nm = "wplanner/body";
                // When mDay is null, no "day" field is added and the request goes out without it.
                if (((LoadBodyEvent) event).mDay != null) {
                    builderBody.add("day", ((LoadBodyEvent) event).mDay);
                }
            }

            try {
                Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm);
                response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), nm, builderBody, false);

                strResponse = response.body().string();

                // An empty reply body counts as an error with status 3 and leaves mReceiveBody
                // untouched.
                if (!StringUtils.isEmpty(strResponse)) {
                    Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm + "Response + " + strResponse);
                    if (event instanceof LoadBodyEvent) ((LoadBodyEvent) event).mReceiveBody = gson.fromJson(strResponse, LoadBodyEvent.ReceiveBody.class);

                    // Status 0 marks success.
                    event.setStatus(0);
                } else {
                    Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm + "Error : Response is null");
                    event.setStatus(3);
                }
            } catch (JsonParseException e) {
                Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "WeekTask | From : " + event.getFrom() + " CMD : " + nm + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }
            return event;
        }

        @Override
        protected void onPostExecute(WeekEvent event) {
            super.onPostExecute(event);
            // The event is posted whatever its status, so subscribers must check the status before
            // trusting getRecvData.
            if (event instanceof LoadBodyEvent) {
                EventBus.getDefault().post((LoadBodyEvent) event);
            }
        }
    }


    public WeekManager(Context context) {
        super(context);
    }

    /**
     * Stores object under tag in the inherited mAttachSet and returns this, so it can be chained
     * with setFrom and loadBody.
     */
    public WeekManager attachObject(String tag, Object object) {
        this.mAttachSet.put(tag, object);
        return this;
    }

    public WeekManager setFrom(String from) {
        this.mFrom = from;
        return this;
    }

    /**
     * Returns the event before the request completes; the same instance is filled in later and
     * posted to EventBus. It must be called on the main thread, because AsyncTask.execute requires
     * that.
     */
    public Event loadBody(String day) {
        LoadBodyEvent event = new LoadBodyEvent();
        event.mDay = day;
        new WeekTask().execute(event);
        return event;
    }

}

/*
 * Client for the planner endpoints. Each public request method builds a typed event, starts a
 * fresh PlanTask with it and returns that same event at once. The task picks the command path and
 * form fields from the event's runtime type and posts through GaiaUtil.postManager with the
 * context and mApp credentials. It then parses the JSON reply with Gson into the event's
 * ReceiveBody and records a numeric status. onPostExecute publishes the filled event on the
 * default EventBus, so callers get results by subscribing, not from the return value, and the
 * nested Plan, Recipe, Image and Ingredient classes are the Gson shapes of the planner data.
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

import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.data.GaiaBody;

import org.apache.commons.lang3.StringUtils;

public class PlannerManager extends GaiaManager {
    public PlannerManager(Context context) {
        super(context);
    }

    /**
     * Stores obj under key in the inherited mAttachSet and returns this, so the call can be
     * chained with setFrom and a request method.
     */
    public PlannerManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);
        return this;
    }

    public PlannerManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * Posts to planner/body with no form fields; the returned event holds an empty ReceiveBody
     * until the task replaces it with the parsed reply.
     */
    public Event loadBody() {
        LoadBodyEvent event = new LoadBodyEvent();

        // A new task is made per request because an AsyncTask instance can be executed only once.
        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /**
     * Sends plan_no as the only form field to planner/info; the result is readable only once the
     * event arrives through EventBus, since the request runs in the background.
     */
    public Event loadPlan(String plan_no) {
        LoadInfoEvent event = new LoadInfoEvent(plan_no);

        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /**
     * Wraps a single recipe in the add payload; to_plan_no and to_plan_type are also kept in
     * mPlanNo and mPlanType, which are not sent but stay readable on the posted event.
     */
    public Event addRecipe(String recipe_no, String to_plan_no, String to_plan_type) {
        AddRecipeEvent event = new AddRecipeEvent();
        event.addContent(recipe_no, to_plan_no, to_plan_type);

        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /**
     * Deletes one recipe; it builds the same request delRecipeList would for a one-element list.
     */
    public Event delRecipe(String recipe_no, String plan_no) {
        DelRecipeEvent event = new DelRecipeEvent();
        event.addContent(recipe_no, plan_no);

        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /**
     * The whole Recipe object becomes the data field, including its mon to sun flags and any
     * non-null imgs or ingredients lists.
     */
    public Event updateRecipe(Recipe recipe) {
        UpdateRecipeEvent event = new UpdateRecipeEvent();
        event.addContent(recipe);

        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /**
     * Gathers every recipe number into one DelRecipeEvent, so a single request removes them all.
     * Example: ["11","12"] with plan_no "5" posts plan_no=5 and data={"recipe_nos":["11","12"]}.
     * With an empty list addContent never runs, mPlanNo stays null, and only data with an empty
     * array is posted.
     */
    public DelRecipeEvent delRecipeList(ArrayList<String> recipelist, String plan_no) {
        DelRecipeEvent event = new DelRecipeEvent();
        for (String r : recipelist) {
            event.addContent(r, plan_no);
        }

        PlanTask task = new PlanTask();
        task.execute(event);
        return event;
    }

    /*------------------------------------------
       Nested Class
    ------------------------------------------*/
    public class Plan {
        public String plan_no;    // 플래너 번호
        public String title;      // 플래너 제목
        public String type;       // 플래너 타입
        public int recipe_total_cnt; // 플래너에 등록된 레시피 총 개수

        /**
         * Null when the reply has no recipes array, so check before iterating.
         */
        public ArrayList<Recipe> recipes = null;
    }

    public class Recipe {
        public String plan_no;
        public String plan_type;
        public String recipe_no;            // 레시피 번호
        public String title;                // 레시피 제목
        public String name;                // 등록한 사람의 닉네임
        public int cookdt;        // 요리 시간
        public String shoppinglist_yn;    // 레시피 재료 장보기 등록 됬는지 유무 (N, Y)

        public String mon;                // 월요일 요리 유무 (Y, N)
        public String tue;                // 화요일 요리 유무 (Y, N)
        public String wed;                // 수요일 요리 유무 (Y, N)
        public String thu;                // 목요일 요리 유무 (Y, N)
        public String fri;                // 금요일 요리 유무 (Y, N)
        public String sat;                // 토요일 요리 유무 (Y, N)
        public String sun;                // 일요일 요리 유무 (Y, N)

        /**
         * Both lists stay null when the reply omits them, and Gson leaves null fields out when a
         * Recipe is sent back through updateRecipe.
         */
        public ArrayList<Image> imgs = null;
        public ArrayList<Ingredient> ingredients = null;
    }

    public class Image {
        public String recipe_img_no;  // 이미지 번호
        public String img_url;        // 이미지 URL
        public String img_type;       // 이미지 타입
        public String img_bgcolor;    // 이미지 배경 색상값
        public String recipe_no;      // 레시피 번호
        public String step_no;        // 조리 스텝
    }

    public class Ingredient {
        public String ingredient_no;  // 재료 번호
        public String ingredient_title;  // 재료 이름
        public String ingredient_img_url;  // 재료 이미지 URL
        public String refrigerator_yn; // 냉장고 탑재 여부
        public String shoppinglist_yn; // 장보기 등록 여부
    }

    /*------------------------------------------
        Background Task
     ------------------------------------------*/
    private class PlanTask extends AsyncTask<PlanEvent, Void, PlanEvent> {
        /**
         * Runs off the UI thread in three phases: choose command and form fields, post, then parse
         * into the matching ReceiveBody. The event types are sibling subclasses of PlanEvent, so
         * at most one branch of each instanceof chain matches, and the order of the branches does
         * not matter.
         */
        @Override
        protected PlanEvent doInBackground(PlanEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            PlanEvent event = params[0];
            // Stays empty, with no form fields added, when the event is none of the listed types.
            String cmd = "";

            if (event instanceof LoadBodyEvent) {
                cmd = "planner/body";
            } else if (event instanceof LoadInfoEvent) {
                cmd = "planner/info";
                builder.add("plan_no", ((LoadInfoEvent) event).mPlanNo);
            } else if (event instanceof AddRecipeEvent) {
                cmd = "planner_recipe/add";
                // Gson turns the payload into
                // {"recipes":[{"recipe_no":...,"to_plan_no":...,"to_plan_type":...}]}; cook_yn is
                // null and so is left out.
                builder.add("data", gson.toJson(((AddRecipeEvent) event).mSendData));
            } else if (event instanceof UpdateRecipeEvent) {
                cmd = "planner_recipe/update";
                builder.add("data", gson.toJson(((UpdateRecipeEvent) event).mSendData));
            } else if (event instanceof DelRecipeEvent) {
                cmd = "planner_recipe/del";
                // plan_no is optional: it is null after delRecipeList gets an empty list or a null
                // plan_no, and then only data is posted.
                if (((DelRecipeEvent) event).mPlanNo != null) {
                    builder.add("plan_no", ((DelRecipeEvent) event).mPlanNo);
                }
                builder.add("data", gson.toJson(((DelRecipeEvent) event).mSendData));
            }

            try {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd);
                Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), cmd, builder, false);

                // The body is read once as a string. An empty body is treated as failure with
                // status 3 and is never passed to Gson.
                String res_str = response.body().string();
                if (!StringUtils.isEmpty(res_str)) {
                    Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + res_str);
                    // Replaces the event's ReceiveBody. If Gson throws, the earlier value remains:
                    // an empty ReceiveBody for LoadBodyEvent and LoadInfoEvent, null for the three
                    // recipe events.
                    if (event instanceof LoadBodyEvent) {
                        ((LoadBodyEvent) event).mReceiveBody = gson.fromJson(res_str, LoadBodyEvent.ReceiveBody.class);
                    } else if (event instanceof LoadInfoEvent) {
                        ((LoadInfoEvent) event).mReceiveBody = gson.fromJson(res_str, LoadInfoEvent.ReceiveBody.class);
                    } else if (event instanceof AddRecipeEvent) {
                        ((AddRecipeEvent) event).mReceiveBody = gson.fromJson(res_str, AddRecipeEvent.ReceiveBody.class);
                    } else if (event instanceof DelRecipeEvent) {
                        ((DelRecipeEvent) event).mReceiveBody = gson.fromJson(res_str, DelRecipeEvent.ReceiveBody.class);
                    } else if (event instanceof UpdateRecipeEvent) {
                        ((UpdateRecipeEvent) event).mReceiveBody = gson.fromJson(res_str, UpdateRecipeEvent.ReceiveBody.class);
                    }
                    // Status 0 is set only after parsing succeeds. The handlers below set 4 for a
                    // JSON parse failure, 5 for an I/O failure and 6 for any other exception,
                    // including one thrown inside postManager.
                    event.setStatus(0);
                } else {
                    Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                }
            } catch (JsonParseException je) {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + je.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            // The event is returned even on failure, so onPostExecute still posts it and
            // subscribers can inspect its status.
            return event;
        }

        /**
         * Runs on the UI thread after doInBackground and posts the same object the request method
         * returned, so the caller's reference and the subscriber's copy are one event.
         */
        @Override
        protected void onPostExecute(PlanEvent event) {
            super.onPostExecute(event);

            if (event instanceof LoadBodyEvent) {
                EventBus.getDefault().post((LoadBodyEvent) event);
            } else if (event instanceof LoadInfoEvent) {
                EventBus.getDefault().post((LoadInfoEvent) event);
            } else if (event instanceof AddRecipeEvent) {
                EventBus.getDefault().post((AddRecipeEvent) event);
            } else if (event instanceof DelRecipeEvent) {
                EventBus.getDefault().post((DelRecipeEvent) event);
            } else if (event instanceof UpdateRecipeEvent) {
                EventBus.getDefault().post((UpdateRecipeEvent) event);
            }
        }
    }

    /*------------------------------------------
       Data Event Class
    ------------------------------------------*/
    public class PlanEvent extends Event {
        /**
         * As an inner class, every event is created through a PlannerManager instance and passes
         * that instance to the Event constructor.
         */
        public PlanEvent() {
            super(PlannerManager.this);
        }
    }

    public class LoadBodyEvent extends PlanEvent {
        /**
         * Gson shape of the planner/body reply: the current plan and a list of plans, added to the
         * common GaiaBody fields.
         */
        public class ReceiveBody extends GaiaBody {
            public Plan current_plan = null;
            public ArrayList<Plan> plans = null;
        }

        public ReceiveBody mReceiveBody = new ReceiveBody();

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    public class LoadInfoEvent extends PlanEvent {
        public class ReceiveBody extends GaiaBody {
            public Plan plan = null;
        }

        public String mPlanNo;
        public ReceiveBody mReceiveBody;

        /**
         * The body starts empty, so reading it after a failed request yields null fields instead
         * of a null body.
         */
        public LoadInfoEvent(String plan_no) {
            mPlanNo = plan_no;
            mReceiveBody = new ReceiveBody();
        }

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    public class AddRecipeEvent extends PlanEvent {
        public class ReceiveBody extends GaiaBody {
            public String current_planner_recipe_total_cnt;
        }

        /**
         * One entry of the add payload; cook_yn is never assigned here, so it is omitted from the
         * JSON.
         */
        public class Item {
            public String recipe_no;
            public String to_plan_no;
            public String to_plan_type;
            public String cook_yn;

            public Item(String recipe_no, String to_plan_no, String to_plan_type) {
                this.recipe_no = recipe_no;
                this.to_plan_no = to_plan_no;
                this.to_plan_type = to_plan_type;
            }
        }

        public class SendData {
            public ArrayList<Item> recipes = new ArrayList<Item>();
        }

        public String mPlanNo;
        public String mPlanType;

        public SendData mSendData = new SendData();
        public ReceiveBody mReceiveBody;

        /**
         * Each call appends an Item and overwrites mPlanNo and mPlanType, so after several calls
         * they hold the last target.
         */
        private AddRecipeEvent addContent(String recipe_no, String to_plan_no, String to_plan_type) {
            mPlanNo = to_plan_no;
            mPlanType = to_plan_type;
            mSendData.recipes.add(new Item(recipe_no, to_plan_no, to_plan_type));
            return this;
        }
    }

    public class DelRecipeEvent extends PlanEvent {
        public class ReceiveBody extends GaiaBody {
        }

        public class SendData {
            public ArrayList<String> recipe_nos = new ArrayList<String>();
        }

        public String mPlanNo;

        public SendData mSendData = new SendData();
        public ReceiveBody mReceiveBody;

        /**
         * Appends to recipe_nos and overwrites mPlanNo, so a batch built by repeated calls posts
         * the plan number given last.
         */
        private DelRecipeEvent addContent(String recipe_no, String plan_no) {
            mSendData.recipe_nos.add(recipe_no);
            mPlanNo = plan_no;
            return this;
        }
    }

    public class UpdateRecipeEvent extends PlanEvent {
        public class ReceiveBody extends GaiaBody {
        }

        public class SendData {
            public ArrayList<Recipe> recipes = new ArrayList<Recipe>();
        }

        public String mPlanNo;

        public SendData mSendData = new SendData();
        public ReceiveBody mReceiveBody;

        /**
         * Stores a reference to the caller's Recipe, not a copy, so changes made to it before the
         * background task serializes it end up in the request.
         */
        private UpdateRecipeEvent addContent(Recipe recipe) {
            mSendData.recipes.add(recipe);
            return this;
        }
    }
}

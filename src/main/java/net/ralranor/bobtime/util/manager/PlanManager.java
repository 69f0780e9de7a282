/*
 * Reads and edits a day-by-day meal planner on the server through events that PlanTask carries
 * out. Each public action builds a new event, fills it with its arguments (loads as plain fields,
 * edits as a SendData list that is serialised to JSON), starts one PlanTask and returns that event
 * at once. The task maps the event type to a dplanner path, posts the form, parses the JSON reply
 * into the event's ReceiveBody, sets a status code and posts the same instance on the default
 * EventBus from the main thread. The DayPlan, Plan, Cook, Recipe and related classes are plain
 * holders that Gson fills by matching their field names to the reply's JSON keys.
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

public class PlanManager extends GaiaManager {
    /**
     * Binds every planner event to this manager; PlanTask accepts only this type.
     */
    public class PlanEvent extends Event {
        public PlanEvent() {
            super(PlanManager.this);
        }
    }

    // 경로 받기
    public class LoadBodyEvent extends PlanEvent {
        public String mStartDay;
        public String mDays;

        // http 결과 데이터
        public class ReceiveBody extends GaiaBody {
            public DayPlan day_plan = null;
        }

        /**
         * Pre-built so getRecvData never returns null: after a failure subscribers get an empty
         * body whose day_plan is null, and a successful parse replaces it.
         */
        public LoadBodyEvent() {
            mReceiveBody = new ReceiveBody();
        }

        /**
         * A successful parse assigns a new object here, so a reference to the body taken before
         * the reply arrives still points at the empty one.
         */
        public ReceiveBody mReceiveBody;

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    /**
     * Reply shape for a date range: plans holds Plan entries, each tied to a day and holding its
     * Cook and TextItem lists.
     */
    public class DayPlan {
        public String plan_no;
        public int days;
        public int recipe_total_cnt;
        public String sday;
        public String eday;

        public ArrayList<Plan> plans = null;
    }

    public class Plan {
        public String day;
        public int weeknum;
        public ArrayList<Cook> cooks = null;
        public ArrayList<TextItem> text_items = null;
        public boolean mIsCurrent = false; // 현재 날짜와 같은지
        public int mTotalCalories = 0;
    }

    public class TextItem {
        public String plan_recipe_no;
        public String plan_day;
        public int plan_meal;
        public String noti_yn;

        /**
         * Reuses the add event's item type, so a loaded text item is read into the same shape that
         * was used when it was added.
         */
        public AddTextItemEvent.TextItem text_item;
    }

    public class Cook {
        public String plan_recipe_no;
        public String plan_day;
        public int plan_meal;
        public String noti_yn;
        public int cnt;
        public int weeknum;

        /**
         * Null when the reply has no such key; the same holds for the friends list.
         */
        public Recipe recipe = null;
        public ArrayList<Friend> friends = null;
    }

    public class Recipe {
        public String recipe_no;
        public String name;
        public String title;
        public int cookdt;
        public int meal;
        public String day; // 12.13(수)
        public String shoppinglist_yn;
        public String codi_name;

        public ArrayList<Image> imgs = null;
        public Nutrient nutrient;

        public ArrayList<Ingredient> ingredients = null;
    }

    public class Image {
        public String recipe_img_no;
        public String recipe_no;
        public String img_url;
        public String img_type;
        public String step_no;
        public String img_bgcolor;
    }

    public class Nutrient {
        public String calories;
        public String cholesterol;
    }

    public class Ingredient {
        public String ingredient_title;
        public String ingredient_no;
        public String ingredient_img_url;
        public String refrigerator_yn;
        public String shoppinglist_yn;
    }

    public class Friend {
        public String member_no;
        public String member_nick;
        public String member_pic;
    }

    // 쿡 페이지 데이터 가져오기
    public class LoadCooksEvent extends PlanEvent {
        /**
         * Sent as given in the day field; the inline note gives its expected format.
         */
        public String mDay; // yyyy.mm.dd
        public int mPage;
        public int mCount;

        public class ReceiveBody extends GaiaBody {
            public int page;
            public int total_page;
            public int total_count;
            public int count;
            public String member_no;

            public ArrayList<Cook> cooks = null;
        }

        /**
         * Same pre-built body as LoadBodyEvent, so after a failure the paging fields read 0 and
         * cooks is null.
         */
        public LoadCooksEvent() {
            mReceiveBody = new ReceiveBody();
        }

        public ReceiveBody mReceiveBody;

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    // 레시피 추가
    // 데이터 입력
    public class AddRecipeEvent extends PlanEvent {
        public class Item {
            public String recipe_no;
            /**
             * The constructor never sets this, and Gson skips null fields when serialising by
             * default, so the sent JSON leaves cook_yn out.
             */
            public String cook_yn; // N : 경로, Y : 쿡
            public String day; // yyyy.mm.dd
            public int meal;

            public Item(String recipe_no, String day, int meal) {
                super();
                this.recipe_no = recipe_no;
                this.day = day;
                this.meal = meal;
            }
        }

        public class SendData {
            public ArrayList<Item> recipes = new ArrayList<Item>();
        }

        public class ReceiveBody extends GaiaBody {
            public String current_planner_recipe_total_cnt; // 레시피 1 , 레시피 2, ...
            public String s_popup; // 팝업 알림
        }

        public AddRecipeEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public ReceiveBody mReceiveBody;

        /**
         * Private, yet PlanManager's methods can call it because an outer class may reach its
         * inner classes' private members. It appends one item and returns this. With recipe "12",
         * day d and meal 2, the serialised data carries one entry in recipes holding recipe_no
         * "12", day d and meal 2.
         */
        private AddRecipeEvent addContent(String recupe_no, String day, int meal) {
            mSendData.recipes.add(new Item(recupe_no, day, meal));
            return this;
        }
    }

    public class AddTextItemEvent extends PlanEvent {
        public class TextItem {
            public String title;
            public String text_item_no;
            public String img_url;
            public String day; // yyyy.mm.dd
            public int meal;

            public TextItem(String title, String day, int meal) {
                super();
                this.title = title;
                this.day = day;
                this.meal = meal;
            }
        }

        public class SendData {
            public ArrayList<TextItem> text_items = new ArrayList<TextItem>();
        }

        public class ReceiveBody extends GaiaBody {
            public String current_planner_recipe_total_cnt; // 레시피 1 , 레시피 2, ...
            public String s_popup; // 팝업 알림
        }

        public AddTextItemEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public ReceiveBody mReceiveBody;

        /**
         * Both add events post to the same dplanner/add path, so the payload itself, with
         * text_items and a title instead of recipes and a recipe number, is what differs.
         */
        private AddTextItemEvent addContent(String title, String day, int meal) {
            mSendData.text_items.add(new TextItem(title, day, meal));

            return this;
        }
    }

    /**
     * Sends its items under recipes to dplanner/recipe_update; only mSendData is serialised into
     * the form.
     */
    public class UpdateRecipeEvent extends PlanEvent {
        public class Item {
            public String recipe_no;
            public String noti_yn; // Y : 알림, N : 알림 안함
            public String day; // yyyy.mm.dd
            public int meal;

            public Item(String recipe_no, String day, int meal, String noti_yn) {
                super();
                this.recipe_no = recipe_no;
                this.day = day;
                this.meal = meal;
                this.noti_yn = noti_yn;
            }
        }

        public class SendData {
            public ArrayList<Item> recipes = new ArrayList<Item>();
        }

        public class ReceiveBody extends GaiaBody {
        }

        public UpdateRecipeEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public UpdateRecipeEvent.ReceiveBody mReceiveBody;
        public String mPlanNo = null;

        /**
         * Stores noti_yn as given; the inline note lists Y and N, and nothing here checks the
         * value.
         */
        private UpdateRecipeEvent addContent(String recupe_no, String day, int meal, String noti_yn) {
            mSendData.recipes.add(new Item(recupe_no, day, meal, noti_yn));

            return this;
        }
    }

    public class UpdateTextItemEvent extends PlanEvent {
        public class Item {
            public String text_item_no;
            public String noti_yn; // Y : 알림, N : 알림 안함
            public String day; // yyyy.mm.dd
            public int meal;

            public Item(String text_item_no, String day, int meal, String noti_yn) {
                super();
                this.text_item_no = text_item_no;
                this.day = day;
                this.meal = meal;
                this.noti_yn = noti_yn;
            }
        }

        public class SendData {
            public ArrayList<Item> text_items = new ArrayList<Item>();
        }

        public class ReceiveBody extends GaiaBody {
        }

        public UpdateTextItemEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public UpdateTextItemEvent.ReceiveBody mReceiveBody;

        private UpdateTextItemEvent addContent(String text_item_no, String day, int meal, String noti_yn) {
            mSendData.text_items.add(new Item(text_item_no, day, meal, noti_yn));

            return this;
        }
    }

    // 레시피 삭제
    // 데이터 입력
    public class DelRecipeEvent extends PlanEvent {
        public class Item {
            public String recipe_no;
            public String day; // yyyy.mm.dd
            /**
             * A string here, unlike the int meal of the other items, and addContent always fills
             * it with "0".
             */
            public String meal;

            public Item(String recipe_no, String day, String meal) {
                super();
                this.recipe_no = recipe_no;
                this.day = day;
                this.meal = meal;
            }
        }

        public class SendData {
            public ArrayList<Item> recipes = new ArrayList<Item>();
        }

        public class ReceiveBody extends GaiaBody {
        }

        public DelRecipeEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public DelRecipeEvent.ReceiveBody mReceiveBody;

        /**
         * Every item gets meal "0", so callers cannot choose a meal when deleting; an entry is
         * named by recipe number and day.
         */
        private DelRecipeEvent addContent(String recupe_no, String day) {
            mSendData.recipes.add(new Item(recupe_no, day, "0"));

            return this;
        }
    }

    public class DelTextItemEvent extends PlanEvent {
        public class Item {
            public String text_item_no;
            public String day; // yyyy.mm.dd
            public Item(String text_item_no, String day) {
                super();
                this.text_item_no = text_item_no;
                this.day = day;
            }
        }

        public class SendData {
            public ArrayList<Item> text_items = new ArrayList<Item>();
        }

        public class ReceiveBody extends GaiaBody {

        }

        public DelTextItemEvent() {
            mSendData = new SendData();
        }

        public SendData mSendData;
        public ReceiveBody mReceiveBody;

        /**
         * Text-item deletes carry no meal field at all, only the item number and the day.
         */
        private DelTextItemEvent addContent(String text_item_no, String day) {
            mSendData.text_items.add(new Item(text_item_no, day));

            return this;
        }
    }

    public PlanManager(Context context) {
        super(context);
    }

    public PlanManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);

        return this;
    }

    public PlanManager setFrom(String from) {
        mFrom = from;

        return this;
    }

    // 플랜 데이터 가져오기
    public Event loadBody(String a_start_day, String a_days) {
        LoadBodyEvent loadBodyEvent = new LoadBodyEvent();
        loadBodyEvent.mStartDay = a_start_day;
        loadBodyEvent.mDays = a_days;

        // Returns before the reply exists; subscribers receive this same instance once
        // onPostExecute posts it.
        new PlanTask().execute(loadBodyEvent);

        return loadBodyEvent;
    }

    // 쿡 페이지 데이터 가져오기
    public Event loadCooks(String day, int page, int count) {
        // page and count are sent as decimal strings, so page 2 and count 20 become "2" and "20".
        LoadCooksEvent loadCooksEvent = new LoadCooksEvent();
        loadCooksEvent.mDay = day;
        loadCooksEvent.mPage = page;
        loadCooksEvent.mCount = count;

        new PlanTask().execute(loadCooksEvent);

        return loadCooksEvent;
    }

    // 레시피 추가
    // recipe_no : 레시피 번호 ( requied )
    // day       : 드랍한 날자 ( requied )
    // meal      : 드랍한 끼니 ( not requied )
    public Event addRecipe(String recipe_no, String day, int meal) {
        // meal is an int, so it is always sent, even when the caller means no particular meal.
        AddRecipeEvent addRecipeEvent = new AddRecipeEvent();
        addRecipeEvent.addContent(recipe_no, day, meal);

        new PlanTask().execute(addRecipeEvent);

        return addRecipeEvent;
    }


    // 타입 아이템 추가
    public Event addTextItem(String title, String day, int meal) {
        AddTextItemEvent addTextItemEvent = new AddTextItemEvent();
        addTextItemEvent.addContent(title, day, meal);

        new PlanTask().execute(addTextItemEvent);

        return addTextItemEvent;
    }

    /**
     * Sends every number in wList, all for the same day, in one dplanner/recipe_del request rather
     * than one per recipe. Three numbers give three items, an empty list sends an empty recipes
     * array, and a null list throws NullPointerException in the calling thread before any task
     * starts.
     */
    public DelRecipeEvent delRecipeList(ArrayList<String> wList, String day) {
        DelRecipeEvent delEvent = new DelRecipeEvent();

        for (String no : wList) {
            delEvent.addContent(no, day);
        }
        new PlanTask().execute(delEvent);

        return delEvent;
    }

    // 레시피 삭제
    public Event delRecipe(String recipe_no, String day) {
        // Single-item form of delRecipeList, producing the same payload shape with one entry.
        DelRecipeEvent delRecipeEvent = new DelRecipeEvent();
        delRecipeEvent.addContent(recipe_no, day);

        new PlanTask().execute(delRecipeEvent);

        return delRecipeEvent;
    }

    // 타이틀 아이템 삭제
    public Event delTextItem(String text_item_no, String day) {
        DelTextItemEvent delTextItemEvent = new DelTextItemEvent();
        delTextItemEvent.addContent(text_item_no, day);

        new PlanTask().execute(delTextItemEvent);

        return delTextItemEvent;
    }

    // title 업데이트
    public Event updateTextItem(String text_item_no, String day, int meal, String noti_yn) {
        // One item per request; noti_yn is passed through unchanged.
        UpdateTextItemEvent updateTextItemEvent = new UpdateTextItemEvent();
        updateTextItemEvent.addContent(text_item_no, day, meal, noti_yn);

        new PlanTask().execute(updateTextItemEvent);

        return updateTextItemEvent;
    }

    // 레시피 업데이트
    public Event updateRecipe(String recipe_no, String day, int meal, String noti_yn) {
        UpdateRecipeEvent updateRecipeEvent = new UpdateRecipeEvent();
        updateRecipeEvent.addContent(recipe_no, day, meal, noti_yn);

        new PlanTask().execute(updateRecipeEvent);

        return updateRecipeEvent;
    }

    /*********************************************
     * PlanTask
     *********************************************/
    private class PlanTask extends AsyncTask<PlanEvent, Void, PlanEvent> {
        /**
         * Builds the form in two ways: load events send plain fields, and every edit event sends a
         * single data field holding its SendData as JSON.
         */
        @Override
        protected PlanEvent doInBackground(PlanEvent... params) {
            Gson g = new Gson();
            String cmd = "";

            FormEncodingBuilder formBuilder = new FormEncodingBuilder();

            // Only the first event is read; each caller in this class passes exactly one.
            PlanEvent event = params[0];
            if (event instanceof LoadBodyEvent) {
                cmd = "dplanner/body";

                // Only this event gets null checks; LoadCooksEvent's fields are added as they are.
                if (((LoadBodyEvent) event).mStartDay != null) {
                    formBuilder.add("sday", ((LoadBodyEvent) event).mStartDay);
                }
                if(((LoadBodyEvent) event).mDays != null) {
                    formBuilder.add("days", ((LoadBodyEvent) event).mDays);
                }
            } else if (event instanceof LoadCooksEvent) {
                cmd = "dplanner/cooks";
                formBuilder.add("day", ((LoadCooksEvent) event).mDay);
                formBuilder.add("page", "" + ((LoadCooksEvent) event).mPage);
                formBuilder.add("count", "" + ((LoadCooksEvent) event).mCount);
            } else if (event instanceof AddRecipeEvent) {
                cmd = "dplanner/add";
                formBuilder.add("data", g.toJson(((AddRecipeEvent) event).mSendData));
            } else if (event instanceof AddTextItemEvent) {
                cmd = "dplanner/add";
                formBuilder.add("data", g.toJson(((AddTextItemEvent) event).mSendData));
            } else if (event instanceof UpdateRecipeEvent) {
                cmd = "dplanner/recipe_update";
                formBuilder.add("data", g.toJson(((UpdateRecipeEvent) event).mSendData));
            } else if (event instanceof UpdateTextItemEvent) {
                cmd = "dplanner/text_item_update";
                formBuilder.add("data", g.toJson(((UpdateTextItemEvent) event).mSendData));
            } else if (event instanceof DelRecipeEvent) {
                cmd = "dplanner/recipe_del";
                formBuilder.add("data", g.toJson(((DelRecipeEvent) event).mSendData));
            } else if (event instanceof DelTextItemEvent) {
                cmd = "dplanner/text_item_del";
                formBuilder.add("data", g.toJson(((DelTextItemEvent) event).mSendData));
           }

            try {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd);

                // Unlike MallTask, cmd is the full path with no prefix, and no referral field is
                // added.
                Response res = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), cmd, formBuilder, false);
                String resData = res.body().string();
                // An empty body sets status 3 and leaves the pre-built or null ReceiveBody in
                // place.
                if (StringUtils.isEmpty(resData)) {
                    Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                } else {
                    Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + resData);
                    // Each branch parses into its own event's ReceiveBody type. The bodies of the
                    // update and delete events declare no fields of their own, so only what
                    // GaiaBody declares is read from those replies.
                    if (event instanceof LoadBodyEvent) {
                        ((LoadBodyEvent) event).mReceiveBody = g.fromJson(resData, LoadBodyEvent.ReceiveBody.class);
                    } else if (event instanceof LoadCooksEvent) {
                        ((LoadCooksEvent) event).mReceiveBody = g.fromJson(resData, LoadCooksEvent.ReceiveBody.class);
                    } else if (event instanceof AddRecipeEvent) {
                        ((AddRecipeEvent) event).mReceiveBody = g.fromJson(resData, AddRecipeEvent.ReceiveBody.class);
                    } else if (event instanceof AddTextItemEvent) {
                        ((AddTextItemEvent) event).mReceiveBody = g.fromJson(resData, AddTextItemEvent.ReceiveBody.class);
                    } else if (event instanceof DelRecipeEvent) {
                        ((DelRecipeEvent) event).mReceiveBody = g.fromJson(resData, DelRecipeEvent.ReceiveBody.class);
                    } else if(event instanceof DelTextItemEvent) {
                        ((DelTextItemEvent) event).mReceiveBody = g.fromJson(resData, DelTextItemEvent.ReceiveBody.class);
                    } else if(event instanceof UpdateRecipeEvent) {
                        ((UpdateRecipeEvent) event).mReceiveBody = g.fromJson(resData, UpdateRecipeEvent.ReceiveBody.class);
                    } else if(event instanceof UpdateTextItemEvent) {
                        ((UpdateTextItemEvent) event).mReceiveBody = g.fromJson(resData, UpdateTextItemEvent.ReceiveBody.class);
                    }

                    // Set only when the post, the read and the parse all complete without
                    // throwing.
                    event.setStatus(0);
                }
            } catch (JsonParseException e) {
                // Each failure kind gets its own status: 4 for bad JSON, 5 for I/O and 6 for
                // anything else, and the specific catches must stay above the general one.
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            return event;
        }

        @Override
        protected void onPostExecute(PlanEvent event) {
            super.onPostExecute(event);

            // Posts on the main thread after doInBackground returns, so subscribers see the filled
            // event; a PlanEvent of any other type is not posted.
            if (event instanceof LoadBodyEvent) {
                EventBus.getDefault().post((LoadBodyEvent) event);
            } else if (event instanceof LoadCooksEvent) {
                EventBus.getDefault().post((LoadCooksEvent) event);
            } else if (event instanceof AddRecipeEvent) {
                EventBus.getDefault().post((AddRecipeEvent) event);
            } else if (event instanceof AddTextItemEvent) {
                EventBus.getDefault().post((AddTextItemEvent) event);
            } else if (event instanceof DelRecipeEvent) {
                EventBus.getDefault().post((DelRecipeEvent) event);
            } else if (event instanceof DelTextItemEvent) {
                EventBus.getDefault().post((DelTextItemEvent) event);
            } else if (event instanceof UpdateRecipeEvent) {
                EventBus.getDefault().post((UpdateRecipeEvent) event);
            } else if (event instanceof UpdateTextItemEvent) {
                EventBus.getDefault().post((UpdateTextItemEvent) event);
            }
        }
    }
}

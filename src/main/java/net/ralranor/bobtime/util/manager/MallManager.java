/*
 * Fetches shop categories and goods from the server off the main thread and reports each result
 * through EventBus. loadCategories and loadGoods each fill a fresh event with their arguments,
 * start one MallTask with it and return that same event at once, before any reply exists. The task
 * posts a form to a path under mall/, parses the JSON reply into the event's ReceiveBody, records
 * a status code on the event and then posts that same instance on the default EventBus. A
 * subscriber can therefore match a posted event against the object its load call returned. The
 * setters return this so they can be chained before a load.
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

public class MallManager extends GaiaManager {
    /**
     * String forms of the Y/N flags; nothing in this class reads them.
     */
    public static final String NO = "N";
    public static final String YES = "Y";

    public class Category {
        public String goods_category_no;
        public String goods_category_title;
        public String goods_category_parent;
    }

    /**
     * Common base for both mall events, binding each to this manager; MallTask accepts only this
     * type.
     */
    public class MallEvent extends Event {
        public MallEvent() {
            super(MallManager.this);
        }
    }

    // 카테고리 가져오기
    public class LoadCategoriesEvent extends MallEvent {
        public String mParentNo;

        public class ReceiveBody extends GaiaBody {
            public ArrayList<Category> categories = null;
        }

        /**
         * Stays null until a reply body parses, so after an empty reply or any failure subscribers
         * see null here and must check the status first.
         */
        public LoadCategoriesEvent.ReceiveBody mReceiveBody;
    }

    // 상품 가져오기
    public class LoadGoodsEvent extends MallEvent {
        public String mParentNo;
        public String mCategoryNo;

        public class ReceiveBody extends GaiaBody {
            public ArrayList<BasketManager.Good> goods = null;
        }

        /**
         * Null on the same paths as the category body: it is set only when a non-empty reply
         * parses.
         */
        public LoadGoodsEvent.ReceiveBody mReceiveBody;
    }


    public MallManager(Context context) {
        super(context);
    }

    public MallManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);

        return this;
    }

    public MallManager setFrom(String from) {
        mFrom = from;

        return this;
    }

    /**
     * Must be chained before loadCategories or loadGoods, since the code is read when the load
     * builds its task, not when the task runs.
     */
    public MallManager setRfCode(String rfCode) {
        mRfCode = rfCode;

        return this;
    }

    // 마켓 카테고리 가져오기
    // parent_no : 부모 번호
    public Event loadCategories(String parent_no) {
        LoadCategoriesEvent loadCategoriesEvent = new LoadCategoriesEvent();
        loadCategoriesEvent.mParentNo = parent_no;

        // execute runs doInBackground on a worker thread and onPostExecute on the main thread, so
        // this method returns before the request is sent and the returned event is filled in
        // later.
        new MallTask().execute(loadCategoriesEvent);

        return loadCategoriesEvent;
    }

    // 마켓 상품 가져오기
    // parent_no : 부모 번호
    // catrgory_no : 카테고리 번호
    public Event loadGoods(String parent_no, String category_no) {
        LoadGoodsEvent loadGoodsEvent = new LoadGoodsEvent();
        loadGoodsEvent.mParentNo = parent_no;
        loadGoodsEvent.mCategoryNo = category_no;

        new MallTask().execute(loadGoodsEvent);

        return loadGoodsEvent;
    }

    /*********************************************
     * MallTask
     *********************************************/
    private class MallTask extends AsyncTask<MallEvent, Void, MallEvent> {
        /**
         * Prefixed to the command, giving mall/category or mall/goods as the posted path.
         */
        private final static String URL = "mall/";
        private final static String TAG = "MallTask";
        private final String mTaskRfCode = takeRfCode();

        @Override
        protected MallEvent doInBackground(MallEvent... params) {
            Gson g = new Gson();
            String cmd = null;

            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            // The referral code goes out with one request only. It is taken and cleared when the
            // task is created, so the first request made after setRfCode sends it and later ones
            // send none. A null or empty code adds no field.
            if (!StringUtils.isEmpty(mTaskRfCode)) {
                formBuilder.add("__rf", mTaskRfCode);
            }

            // Each execute call in this class passes exactly one event, so only the first vararg
            // is read.
            MallEvent event = params[0];
            if (event instanceof LoadCategoriesEvent) {
                cmd = "category";

                formBuilder.add("category_parent_no", ((LoadCategoriesEvent) event).mParentNo);
            } else if (event instanceof LoadGoodsEvent) {
                cmd = "goods";

                formBuilder.add("category_parent_no", ((LoadGoodsEvent) event).mParentNo);
                formBuilder.add("category_no", ((LoadGoodsEvent) event).mCategoryNo);

                Log.d("task", "MallTask" +
                        "category_parent_no " + ((LoadGoodsEvent) event).mParentNo +
                        ", category_no : " + ((LoadGoodsEvent) event).mCategoryNo);
            }

            // JsonParseException is unchecked, so it has to be caught above the general Exception
            // to get its own status; IOException from the post or from reading the body gets
            // another.
            try {
                Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd);

                Response res = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL + cmd, formBuilder, false);
                // Reads the whole body once as a string; an empty string is treated like a missing
                // reply and sets status 3 without parsing.
                String resData = res.body().string();
                if (StringUtils.isEmpty(resData)) {
                    Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                } else {
                    Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + resData);
                    if (event instanceof LoadCategoriesEvent) {
                        ((LoadCategoriesEvent) event).mReceiveBody = g.fromJson(resData, LoadCategoriesEvent.ReceiveBody.class);
                    } else if (event instanceof LoadGoodsEvent) {
                        ((LoadGoodsEvent) event).mReceiveBody = g.fromJson(resData, LoadGoodsEvent.ReceiveBody.class);
                    }

                    // Reached only when the body is non-empty and parsing threw nothing; a JSON
                    // literal null would still leave mReceiveBody null with this status.
                    event.setStatus(0);
                }
            } catch (JsonParseException e) {
                Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "MallTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            return event;
        }

        @Override
        protected void onPostExecute(MallEvent event) {
            super.onPostExecute(event);

            // Runs on the main thread, so subscribers get the event there; a MallEvent of any
            // other subtype would be returned but never posted.
            if (event instanceof LoadCategoriesEvent) {
                EventBus.getDefault().post((LoadCategoriesEvent) event);
            } else if (event instanceof LoadGoodsEvent) {
                EventBus.getDefault().post((LoadGoodsEvent) event);
            }
        }
    }
}

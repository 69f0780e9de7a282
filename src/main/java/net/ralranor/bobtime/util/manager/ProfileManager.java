/*
 * Client for the profile endpoints, built on the same pattern as PlannerManager. Each load method
 * fills a typed ProfileEvent with paging, tag or friend fields, runs it on a new ProfileTask and
 * returns the event immediately. The task prefixes the command with "profile/", posts the form
 * through GaiaUtil.postManager, parses the JSON reply with Gson into the event's ReceiveBody and
 * sets a numeric status. onPostExecute then posts the event to the default EventBus, where
 * subscribers read the result. The nested Profile, Summary, Level, WeeklyReview, Review, Bookmark
 * and Recipe classes mirror the reply JSON.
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
import net.ralranor.bobtime.util.manager.common.Writer;

import org.apache.commons.lang3.StringUtils;

public class ProfileManager extends GaiaManager {
    /**
     * The two flag strings used by the _yn fields below, such as shoppinglist_yn with its N and Y
     * values.
     */
    public static final String YES = "Y";
    public static final String NO = "N";

    public ProfileManager(Context context) {
        super(context);
    }

    /**
     * Stores obj under key in the inherited mAttachSet and returns this, so the call chains with
     * setFrom and a load method.
     */
    public ProfileManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);
        return this;
    }

    public ProfileManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * Posts profile/summary with no form fields; the event starts with an empty ReceiveBody, which
     * stays in place if the request fails.
     */
    public Event loadSummary() {
        LoadSummaryEvent event = new LoadSummaryEvent();

        ProfileTask task = new ProfileTask();
        task.execute(event);
        return event;
    }

    /**
     * page and count go out exactly as given: page "1" and count "20" post page=1&count=20 to
     * profile/myrecipes.
     */
    public Event loadMyRecipeList(String page, String count) {
        LoadMyRecipesEvent event = new LoadMyRecipesEvent();
        event.mPage = page;
        event.mCount = count;

        ProfileTask task = new ProfileTask();
        task.execute(event);
        return event;
    }

    /**
     * Paged like loadMyRecipeList, but against profile/myreviews.
     */
    public Event loadReviewList(String page, String count) {
        LoadMyReviewsEvent event = new LoadMyReviewsEvent();
        event.mPage = page;
        event.mCount = count;

        ProfileTask task = new ProfileTask();
        task.execute(event);
        return event;
    }

    /**
     * Adds a tag filter to the paged request; page, count and tag all go out as form fields to
     * profile/mybookmarks.
     */
    public Event loadBookmarkList(String page, String count, String tag) {
        LoadMyBookmarksEvent event = new LoadMyBookmarksEvent();
        event.mPage = page;
        event.mCount = count;
        event.mTag = tag;

        ProfileTask task = new ProfileTask();
        task.execute(event);
        return event;
    }

    /**
     * Requests another member's summary by friend_no from profile/friend_summary; the reply has
     * the same shape as the user's own summary.
     */
    public Event loadFriendSummary(String friend_no) {
        LoadFriendSummaryEvent event = new LoadFriendSummaryEvent();
        event.mFriendNo = friend_no;

        ProfileTask task = new ProfileTask();
        task.execute(event);
        return event;
    }

    /*------------------------------------------
       Nested Class
    ------------------------------------------*/
    public class Profile {
        public String email;
        public String nick;
        public String name;
        public String blog;
        public String pic;
    }

    /**
     * Counts arrive as integers, and current_level and next_level each carry a start_point to
     * end_point range with a title.
     */
    public class Summary {
        public int bookmark_recipe_cnt;
        public int mylevel;
        public int mypoint;
        public int review_recipe_cnt;
        public Level current_level;
        public Level next_level;

        public int reg_recipe_cnt;
        /**
         * One entry per week, each with its first and last day, weekday number of the first day,
         * and that week's review, recipe and point counts.
         */
        public ArrayList<WeeklyReview> week_reviews = null;
    }

    public class Level {
        public int start_point;
        public int end_point;
        public String title;
        public int level;
    }

    public class WeeklyReview {
        public String first_day;
        public String last_day;
        public int first_day_weeknum;
        public int review_cnt;
        public int recipe_cnt;
        public int mypoint;
    }

    /**
     * Entry of the summary's reviews list; regdt is a string here, and the reviewed recipe is
     * nested as a Recipe.
     */
    public class Review {
        public String recipe_comment_no;
        public String img_url;
        public String description;
        public String regdt;
        public Recipe recipe;
    }

    /**
     * regdt is a long here, unlike Review.regdt, so the two lists need different date handling.
     */
    public class Bookmark {
        public String plan_recipe_no;
        public String plan_no;
        public Recipe recipe;
        public long regdt;
        public boolean flag = false;
    }

    public class Recipe {

        /**
         * Typed as UploadRecipeManager.Recipe, so a reply can embed that manager's recipe shape
         * under data next to the flat fields below.
         */
        public UploadRecipeManager.Recipe data;

        public String recipe_no;            // 레시피 번호
        public Writer writer;              // 레시피 작성자
        public String title;                // 레시피 제목
        public String name;                // 등록한 사람의 닉네임
        public String iloveit_yn;        // 맛있어요 여부
        public int cookdt;        // 요리 시간
        public String loveit_count;      // 맛있어요 숫자
        public String view_cnt;            // 조회수
        public String ucc_open_yn;        // UCC 공개 여부
        public String ucc_data;            // UCC URL
        public String codi_name;          // 레시피 코디 이름
        public String shoppinglist_yn;    // 레시피 재료 장보기 등록 됬는지 유무 (N, Y)

        public String day;                // 요일
        public int meal;                  // 끼니
        public long regdt;                // 등록시간
        public String check_status;       // 답글 달았는지 여부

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
    private class ProfileTask extends AsyncTask<ProfileEvent, Void, ProfileEvent> {
        /**
         * Prefix joined to every command, giving paths such as profile/summary or
         * profile/mybookmarks.
         */
        private static final String URL = "profile/";

        /**
         * Same three phases as the planner task: choose command and fields, post, then parse into
         * the event's ReceiveBody. The load events are sibling subclasses of ProfileEvent, so one
         * branch per chain matches at most.
         */
        @Override
        protected ProfileEvent doInBackground(ProfileEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            ProfileEvent event = params[0];
            String cmd = "";

            if (event instanceof LoadSummaryEvent) {
                cmd = "summary";
            } else if (event instanceof LoadMyRecipesEvent) {
                cmd = "myrecipes";
                builder.add("page", ((LoadMyRecipesEvent) event).mPage);
                builder.add("count", ((LoadMyRecipesEvent) event).mCount);
            } else if (event instanceof LoadMyReviewsEvent) {
                cmd = "myreviews";
                builder.add("page", ((LoadMyReviewsEvent) event).mPage);
                builder.add("count", ((LoadMyReviewsEvent) event).mCount);
            } else if (event instanceof LoadMyBookmarksEvent) {
                cmd = "mybookmarks";
                builder.add("page", ((LoadMyBookmarksEvent) event).mPage);
                builder.add("count", ((LoadMyBookmarksEvent) event).mCount);
                builder.add("tag", ((LoadMyBookmarksEvent) event).mTag);
            } else if (event instanceof LoadFriendSummaryEvent) {
                cmd = "friend_summary";
                builder.add("friend_no", ((LoadFriendSummaryEvent) event).mFriendNo);
            }

            try {
                Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd);
                // URL + cmd forms the path; an event that matched no branch leaves cmd empty and
                // posts to the bare prefix.
                Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL + cmd, builder, false);

                // An empty body counts as failure with status 3 and never reaches Gson.
                String res_str = response.body().string();
                if (!StringUtils.isEmpty(res_str)) {
                    Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + res_str);
                    // Replaces mReceiveBody on success. After a failure, the two summary events
                    // keep their empty ReceiveBody while the three list events keep null, so check
                    // the status before reading.
                    if (event instanceof LoadSummaryEvent) {
                        ((LoadSummaryEvent) event).mReceiveBody = gson.fromJson(res_str, LoadSummaryEvent.ReceiveBody.class);
                    } else if (event instanceof LoadMyRecipesEvent) {
                        ((LoadMyRecipesEvent) event).mReceiveBody = gson.fromJson(res_str, LoadMyRecipesEvent.ReceiveBody.class);
                    } else if (event instanceof LoadMyReviewsEvent) {
                        ((LoadMyReviewsEvent) event).mReceiveBody = gson.fromJson(res_str, LoadMyReviewsEvent.ReceiveBody.class);
                    } else if (event instanceof LoadMyBookmarksEvent) {
                        ((LoadMyBookmarksEvent) event).mReceiveBody = gson.fromJson(res_str, LoadMyBookmarksEvent.ReceiveBody.class);
                    } else if (event instanceof LoadFriendSummaryEvent) {
                        ((LoadFriendSummaryEvent) event).mReceiveBody = gson.fromJson(res_str, LoadFriendSummaryEvent.ReceiveBody.class);
                    }
                    // Status 0 only after parsing succeeds; below, 4 marks a JSON parse failure, 5
                    // an I/O failure and 6 any other exception.
                    event.setStatus(0);
                } else {
                    Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                }
            } catch (JsonParseException je) {
                Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + je.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "ProfileTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            // Returned on every path, so the event is always posted and subscribers learn about
            // failures through its status.
            return event;
        }

        /**
         * Runs on the UI thread and posts the very object the load method returned to the default
         * EventBus.
         */
        @Override
        protected void onPostExecute(ProfileEvent event) {
            super.onPostExecute(event);

            if (event instanceof LoadSummaryEvent) {
                EventBus.getDefault().post((LoadSummaryEvent) event);
            } else if (event instanceof LoadMyRecipesEvent) {
                EventBus.getDefault().post((LoadMyRecipesEvent) event);
            } else if (event instanceof LoadMyReviewsEvent) {
                EventBus.getDefault().post((LoadMyReviewsEvent) event);
            } else if (event instanceof LoadMyBookmarksEvent) {
                EventBus.getDefault().post((LoadMyBookmarksEvent) event);
            } else if (event instanceof LoadFriendSummaryEvent) {
                EventBus.getDefault().post((LoadFriendSummaryEvent) event);
            }
        }
    }

    /*------------------------------------------
       Data Event Class
    ------------------------------------------*/
    public class ProfileEvent extends Event {
        /**
         * As an inner class, every event is created through a ProfileManager instance and passes
         * it to the Event constructor.
         */
        public ProfileEvent() {
            super(ProfileManager.this);
        }
    }

    public class LoadSummaryEvent extends ProfileEvent {
        /**
         * Reply of profile/summary: profile, summary totals and short recipe, review and bookmark
         * lists, each null when the JSON omits it.
         */
        public class ReceiveBody extends GaiaBody {
            public Profile profile = null;
            public Summary summary = null;
            public ArrayList<Recipe> recipes = null;
            public ArrayList<Review> reviews = null;
            public ArrayList<Bookmark> bookmarks = null;
        }

        public ReceiveBody mReceiveBody = new ReceiveBody();

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    public class LoadFriendSummaryEvent extends ProfileEvent {
        /**
         * Same fields as LoadSummaryEvent.ReceiveBody, but a separate event type, so a friend's
         * summary and the user's own arrive as different classes on the bus.
         */
        public class ReceiveBody extends GaiaBody {
            public Profile profile = null;
            public Summary summary = null;
            public ArrayList<Recipe> recipes = null;
            public ArrayList<Review> reviews = null;
            public ArrayList<Bookmark> bookmarks = null;
        }

        public String mFriendNo;
        public ReceiveBody mReceiveBody = new ReceiveBody();

        public ReceiveBody getRecvData() {
            return mReceiveBody;
        }
    }

    public class LoadMyRecipesEvent extends ProfileEvent {
        /**
         * Paging fields arrive as strings, so parse them before comparing page with total_page.
         */
        public class ReceiveBody extends GaiaBody {
            public String total_count;
            public String total_page;
            public String page;
            public String count;
            public List<Recipe> recipes;
        }

        /**
         * No getRecvData here; the field is null until a reply is parsed, so read it only when the
         * status is 0.
         */
        public ReceiveBody mReceiveBody;

        public String mPage;
        public String mCount;
    }

    public class LoadMyReviewsEvent extends ProfileEvent {
        public class ReceiveBody extends GaiaBody {
            public String total_count;
            public String total_page;
            public String page;
            public String count;
            /**
             * Uses the common Review type, not the nested Review, so this paged list and the
             * summary's reviews parse into different shapes.
             */
            public List<net.ralranor.bobtime.util.manager.common.Review> reviews;
        }

        public ReceiveBody mReceiveBody;

        public String mPage;
        public String mCount;
    }

    public class LoadMyBookmarksEvent extends ProfileEvent {
        public class ReceiveBody extends GaiaBody {
            public String total_count;
            public String total_page;
            public String page;
            public String count;
            public List<Bookmark> bookmarks;
        }

        public ReceiveBody mReceiveBody;

        public String mPage;
        public String mCount;
        /**
         * Sent as the tag form field alongside page and count.
         */
        public String mTag;
    }
}

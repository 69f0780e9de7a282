/*
 * Runs search, tag list and tag autocomplete requests against the server in background AsyncTasks
 * and delivers each result as an event on the default EventBus. Each request method builds an
 * event holding its parameters, starts a task and returns the event at once. The task posts a form
 * to search/<cmd> or autocomplete/tag, parses the JSON reply into the event's ReceiveBody, sets a
 * status and posts the event on the main thread. Ingredient, recipe and autocomplete requests also
 * append their trid to a per-kind list, so callers can ask for the trid of the latest request of
 * each kind.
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

public class SearchManager extends GaiaManager {
    /**
     * Trids of ingredient searches in call order, so the last entry is the newest request; the
     * list grows until clearSearchIngredientTrid empties it.
     */
    private List<Integer> mSearchIngredientTrids = new ArrayList<Integer>();
    /**
     * Trids of tag autocomplete requests in call order, cleared only by clearAutoCompleteTrid.
     */
    private List<Integer> mAutoCompleteTrids = new ArrayList<Integer>();
    /**
     * Trids of recipe searches in call order, cleared only by clearRecipeSearchTrid.
     */
    private List<Integer> mSearchRecipeTrids = new ArrayList<Integer>();


    public SearchManager(Context context) {
        super(context);
    }

    public SearchManager attachObject (String key, Object object) {
        mAttachSet.put(key, object);
        return this;
    }

    public SearchManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * Stored in the inherited mRfCode. Each SearchTask reads it through takeRfCode when the task
     * object is constructed inside a request method, so set it before that call; autocomplete
     * requests do not send it.
     */
    public SearchManager setRfCode(String rfCode) {
        mRfCode = rfCode;
        return this;
    }

    /**
     * The trid is recorded before the task starts, so getLastSearchIngredientTrid already returns
     * it when the reply arrives; for example, calls whose events get trids 7 and then 9 leave 9 as
     * the last.
     */
    public Event searchIngredient(int requestPage, int count, String searchWord) {
        IngredientSearchEvent event = new IngredientSearchEvent(requestPage, count, searchWord);
        mSearchIngredientTrids.add(event.getTrid());
        new SearchTask().execute(event);
        return event;
    }
    /**
     * searchWords is sent as Q and TextItem as page_0_text_item, next to page and count.
     */
    public Event searchRecipe(int requestPage, int count, String searchWords, String TextItem) {
        RecipeSearchEvent event = new RecipeSearchEvent();
        event.mRequestPage = requestPage;
        event.mCountPerPage = count;
        event.mSearchWords = searchWords;
        event.mTextItem = TextItem;
        mSearchRecipeTrids.add(event.getTrid());
        new SearchTask().execute(event);
        return event;
    }

    /**
     * lastCache is sent as the cache form field; unlike the other requests, no trid is recorded
     * for tag list requests.
     */
    public Event getTagList(long lastCache) {
        TagListEvent event = new TagListEvent();
        event.mCache = lastCache;
        new SearchTask().execute(event);
        return event;
    }

    /**
     * Uses AutoCompleteTask, so the request goes to autocomplete/tag rather than search/ and
     * carries no __rf field.
     */
    public Event getTagAutoComplete(String word){
        TagAutoCompleteEvent event = new TagAutoCompleteEvent();
        event.mWord = word;
        mAutoCompleteTrids.add(event.getTrid());
        new AutoCompleteTask().execute(event);
        return event;

    }

    /**
     * An empty list gives num = -1 and returns -1; otherwise it returns the most recently added
     * trid, e.g. [4, 8] gives 8.
     */
    public int getLastAutoCompleteTrid() {
        int num = mAutoCompleteTrids.size() -1;
        if (num < 0) {
            return -1;
        }

        return mAutoCompleteTrids.get(num);
    }

    public void clearAutoCompleteTrid() {
        mAutoCompleteTrids.clear();
    }

    /**
     * Same rule as getLastAutoCompleteTrid: -1 when no ingredient search is recorded, otherwise
     * the newest trid.
     */
    public int getLastSearchIngredientTrid() {
        int num = mSearchIngredientTrids.size() -1;
        if (num < 0) {
            return -1;
        }
        return mSearchIngredientTrids.get(num);
    }

    public void clearSearchIngredientTrid() {
        mSearchIngredientTrids.clear();
    }

    /**
     * Returns -1 when no recipe search is recorded, otherwise the trid of the latest searchRecipe
     * call.
     */
    public int getLastRecipeSearchTrid() {
        int num = mSearchRecipeTrids.size() -1;
        if (num < 0) {
            return -1;
        }

        return mSearchRecipeTrids.get(num);
    }

    public void clearRecipeSearchTrid() {
        mSearchRecipeTrids.clear();
    }

    public class SearchEvent extends Event {
        public SearchEvent() {
            super(SearchManager.this);
        }
    }

    public class IngredientSearchEvent extends SearchEvent {
        public int mRequestPage;
        public int mCountPerPage;
        public String mSearchWord;

        public ReceiveBody mReceiveBody;
        /**
         * Gson fills these fields by name from the JSON keys, so renaming a field leaves it
         * unfilled.
         */
        public class ReceiveBody extends GaiaBody {
            public int total_count;
            public int count;
            public ArrayList<EtcItem> items;
            public ArrayList<IngredientItem> ingredients;
        }

        /**
         * Starts with an empty ReceiveBody that a parsed reply replaces. After an empty reply or a
         * caught exception that empty body remains, whereas the other events keep a null body.
         */
        public IngredientSearchEvent(int requestPage, int count, String searchWord) {
            mRequestPage = requestPage;
            mCountPerPage = count;
            mSearchWord = searchWord;
            mReceiveBody = new ReceiveBody();
        }
    }

    public class RecipeSearchEvent extends SearchEvent {
        public int mRequestPage;
        public int mCountPerPage;
        public String mSearchWords;
        public String mTextItem;

        public ReceiveBody mReceiveBody;

        /**
         * Returns null until the task has parsed a non-empty reply.
         */
        public RecipeSearchEvent.ReceiveBody getRecvData() {return mReceiveBody;}

        public class ReceiveBody extends GaiaBody {
            public int total_page;
            public int total_count;
            public int count;
            public int page;
            public String notice_img_url;
            public String notice_link_url;
            public List<TextItem> text_items;
            public List<Recipe> recipes;
        }
    }

    /**
     * This class and the ones after it are plain Gson targets nested in the reply bodies; their
     * field names follow the server's JSON keys.
     */
    public class Image {
        public String img_url;
        public String img_bgcolor;
    }

    public class Tag {
        public String id;
        public String title;
        public String q;
        public String url;
    }
    public class TagList {
        public String title;
        public List<Tag> tags;

    }

    /**
     * mCache is sent as the cache field, and the reply carries server_cache alongside the tag
     * lists.
     */
    public class TagListEvent extends  SearchEvent {
        public long mCache;

        public ReceiveBody mReceiveBody;

        public class ReceiveBody extends GaiaBody {
            public List<TagList> taglist;
            public long server_cache;
        }

    }

    public class TagAutoCompleteEvent extends  SearchEvent {
        public String mWord;

        public ReceiveBody mReceiveBody;
        /**
         * Returns null until a non-empty autocomplete reply has been parsed.
         */
        public TagAutoCompleteEvent.ReceiveBody getRecvData() {return mReceiveBody;}

        public class ReceiveBody extends GaiaBody {

            public List<String> suggests;
        }
    }

    public class Writer{
        public String member_no;
        public String member_nick;
        public String member_pic;
    }

    public class Recipe{
        public String recipe_no;
        public String img_url;
        public List<Image> imgs;
        public List<Tag> tags;
        public String title;
        public String name;
        public int loveit_count;
        public String iloveit_yn;
        public String codi_name;
        public List<IngredientItem> ingredients;
        public Writer writer;
    }

    public class TextItem {
        public int text_item_no;
        public String title;
        public String img_url;
    }

    public class IngredientItem {
        public String ingredient_no;
        public String ingredient_img_url;
        public String ingredient_title;
        public int freshday;
    }

    public class EtcItem {
        public String shoppinglist_item_no;
        public String img_url;
        public String title;
    }



    /**
     * Serves IngredientSearchEvent, RecipeSearchEvent and TagListEvent. A new instance is needed
     * per request because an AsyncTask can be executed only once.
     */
    private class SearchTask extends AsyncTask<SearchEvent, Void, SearchEvent> {

        private static final String TAG = "SearchTask";

        /**
         * Initialised on the calling thread when the task is constructed, so the code taken
         * matches the manager state at request time rather than when doInBackground later runs on
         * a worker thread.
         */
        private final String mTaskRfCode = takeRfCode();

        @Override
        protected SearchEvent doInBackground(SearchEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            SearchEvent event = params[0];
            // Taken and cleared when the task is created, so only this one request carries the code.
            if (!StringUtils.isEmpty(mTaskRfCode)) {
                builder.add("__rf", mTaskRfCode);
            }

            // Stays empty for any other SearchEvent type, which gives the path search/ with only
            // the __rf field, if one is set.
            String cmd = "";

            if (event instanceof IngredientSearchEvent) {
                cmd = "ingredient";
                IngredientSearchEvent specificEvent = (IngredientSearchEvent) params[0];
                builder.add("page", String.valueOf(specificEvent.mRequestPage));
                builder.add("count", String.valueOf(specificEvent.mCountPerPage));
                builder.add("Q", specificEvent.mSearchWord);
            } else if (event instanceof RecipeSearchEvent) {
                cmd = "recipe";
                RecipeSearchEvent specificEvent = (RecipeSearchEvent) params[0];
                builder.add("page", String.valueOf(specificEvent.mRequestPage));
                builder.add("count", String.valueOf(specificEvent.mCountPerPage));
                builder.add("Q", specificEvent.mSearchWords);
                builder.add("page_0_text_item", specificEvent.mTextItem);
            } else if (event instanceof TagListEvent) {
                cmd = "taglist";
                TagListEvent specificEvent = (TagListEvent) params[0];
                builder.add("cache", String.valueOf(specificEvent.mCache));
            }

            try {
                Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd);
                // Takes trid from the event and member number, session key and callback from the
                // application object; the path is search/ plus cmd, e.g. search/recipe.
                Response response = GaiaUtil.postManager(mContext, event.getTrid(),
                        mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), "search/" + cmd, builder, false);
                String responseData = response.body().string();
                if (!StringUtils.isEmpty(responseData)) {
                    Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd + " Response + " + responseData);

                    if (event instanceof IngredientSearchEvent) {
                        IngredientSearchEvent specificEvent = (IngredientSearchEvent) event;
                        specificEvent.mReceiveBody = gson.fromJson(responseData, IngredientSearchEvent.ReceiveBody.class);
                    } else if (event instanceof RecipeSearchEvent) {
                        RecipeSearchEvent specificEvent = (RecipeSearchEvent) event;
                        specificEvent.mReceiveBody = gson.fromJson(responseData, RecipeSearchEvent.ReceiveBody.class);
                    } else if (event instanceof TagListEvent) {
                        TagListEvent specificEvent = (TagListEvent)event;
                        specificEvent.mReceiveBody = gson.fromJson(responseData, TagListEvent.ReceiveBody.class);
                    }

                    // Status 0 is set only after a non-empty body parsed without throwing; Gson
                    // leaves fields at their defaults when keys are missing, so 0 does not prove
                    // that every field is filled.
                    event.setStatus(0);

                } else {
                    Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : Response is null");
                    event.setStatus(3);
                }
            } catch (com.google.gson.JsonParseException e ) {
                Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "SearchTask | From : " + event.getFrom() + " CMD : " + cmd + " Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            return event;

        }

        @Override
        protected void onPostExecute(SearchEvent event) {
            Log.d("task", "SearchTask onPostExecute");
            super.onPostExecute(event);

            // Posts under the concrete type, so subscribers for IngredientSearchEvent,
            // RecipeSearchEvent or TagListEvent receive only their own kind; any other SearchEvent
            // is not posted.
            if (event instanceof IngredientSearchEvent) {
                EventBus.getDefault().post((IngredientSearchEvent) event);

            } else if (event instanceof RecipeSearchEvent) {
                EventBus.getDefault().post((RecipeSearchEvent) event);
            } else if (event instanceof TagListEvent) {
                EventBus.getDefault().post((TagListEvent) event);
            }
        }
    }

    /**
     * Handles only TagAutoCompleteEvent. It follows SearchTask's status scheme but uses its own
     * path and sends no __rf field.
     */
    private class AutoCompleteTask extends AsyncTask<SearchEvent, Void, SearchEvent> {

        private static final String TAG = "AutoCompleteTask";
        /**
         * Joined with cmd, this gives the path autocomplete/tag for a TagAutoCompleteEvent.
         */
        private static final String URL = "autocomplete/";

        @Override
        protected SearchEvent doInBackground(SearchEvent... params) {
            Gson gson = new Gson();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            SearchEvent event = params[0];

            // Stays empty for events other than TagAutoCompleteEvent, which would post to the bare
            // autocomplete/ path.
            String cmd = "";

            if (event instanceof TagAutoCompleteEvent) {
                cmd = "tag";
                TagAutoCompleteEvent specificEvent = (TagAutoCompleteEvent) params[0];
                builder.add("Q", specificEvent.mWord);
            }

            try {
                Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd);
                Response response = GaiaUtil.postManager(mContext, event.getTrid(),
                        mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL + cmd, builder, false);
                String responseData = response.body().string();
                if (!StringUtils.isEmpty(responseData)) {
                    Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + responseData);

                    if (event instanceof TagAutoCompleteEvent) {
                        TagAutoCompleteEvent specificEvent = (TagAutoCompleteEvent) event;
                        specificEvent.mReceiveBody = gson.fromJson(responseData, TagAutoCompleteEvent.ReceiveBody.class);
                    }

                    // As in SearchTask, 0 is set only for a non-empty reply that parsed; an empty
                    // body gives 3.
                    event.setStatus(0);
                } else {
                    Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
                    event.setStatus(3);
                }
            } catch (com.google.gson.JsonParseException e ) {
                Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "AutoCompleteTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }

            return event;
        }

        @Override
        protected void onPostExecute(SearchEvent event) {
            super.onPostExecute(event);

            // Only TagAutoCompleteEvent is posted, under its own type, so autocomplete subscribers
            // can compare its trid with getLastAutoCompleteTrid.
            if (event instanceof TagAutoCompleteEvent) {
                EventBus.getDefault().post((TagAutoCompleteEvent) event);

            }
        }
    }

}

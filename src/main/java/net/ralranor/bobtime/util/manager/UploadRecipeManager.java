/*
 * Sends recipe-editing commands to the server and hands each result back as an event. Every public
 * request method fills a fresh event subclass with its inputs, starts a new UploadRecipeTask with
 * it and returns that same event at once, before any reply exists. The task picks a command name
 * from the event's runtime class, posts form fields to "ucc_recipe/" plus that name, parses the
 * reply with Gson into the event's ReceiveBody and sets a numeric status. On the main thread the
 * finished event is then posted to the default EventBus, so results are read in a subscriber
 * rather than from the returned object.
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

public class UploadRecipeManager extends GaiaManager {


    public UploadRecipeManager(Context context) {
        super(context);
    }

    /**
     * Puts obj into the inherited attach set under key and returns this manager, so it can be
     * chained with setFrom before a request call.
     */
    public UploadRecipeManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);
        return this;
    }

    public UploadRecipeManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * The reply to the init command carries recipe_mode, recipe_no and recipe_body; the task
     * parses recipe_body a second time to fill the recipe field.
     */
    public Event initUplaod() {
        InitEvent _e = new InitEvent();
        // An AsyncTask instance can be executed only once, so every request builds its own task;
        // the returned event's mReceiveBody stays null until doInBackground has run.
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    /**
     * Same flow as initUplaod but sends force_init, and the reply is read only for recipe_no.
     */
    public Event forceInitUplaod() {
        ForceInitEvent _e = new ForceInitEvent();
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    public Event startUpload() {
        StartEvent _e = new StartEvent();
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    /**
     * Writes recipe_no into the caller's recipe before queuing, so that object is changed for the
     * caller too and must not be null. The server then gets recipe_no both as its own form field
     * and inside the JSON in data.
     */
    public Event updateRecipe(String recipe_no, Recipe recipe) {
        UpdateEvent _e = new UpdateEvent();
        _e.mRecipeNo = recipe_no;
        _e.mRecipe = recipe;
        _e.mRecipe.recipe_no = recipe_no;
        new UploadRecipeTask().execute(_e);
        return _e;
    }
    /**
     * Only recipe_no is sent; the reply's recipe data comes back in ucc_data as a plain string and
     * is not parsed further here.
     */
    public Event getRecipe(String recipe_no) {
        GetEvent _e = new GetEvent();
        _e.mRecipeNo = recipe_no;
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    /**
     * Like updateRecipe it stamps recipe_no into the recipe. msg is sent only when
     * StringUtils.isEmpty is false, so null and "" both leave it out, whereas addMessage always
     * adds it.
     */
    public Event uploadEndRecipe(String recipe_no, Recipe recipe, String msg) {
        EndEvent _e = new EndEvent();
        _e.mRecipeNo = recipe_no;
        _e.mMessage = msg;
        _e.mRecipe = recipe;
        _e.mRecipe.recipe_no = recipe_no;
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    public Event historyRecipe(String recipe_no) {
        HistoryEvent _e = new HistoryEvent();
        _e.mRecipeNo = recipe_no;
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    public Event addMessage(String recipe_no, String msg) {
        AddMsgEvent _e = new AddMsgEvent();
        _e.mRecipeNo = recipe_no;
        _e.mMessage = msg;
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    public Event saveRecipe(String recipe_no, Recipe recipe) {
        SaveEvent _e = new SaveEvent();
        _e.mRecipeNo = recipe_no;
        _e.mRecipe = recipe;
        _e.mRecipe.recipe_no = recipe_no;
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    /**
     * Takes ProfileManager's Recipe, not this class's, and sends only its recipe_no. The whole
     * object is kept in the attach set under the event's trid as a decimal string, e.g. trid 42
     * gives key "42".
     */
    public Event blindRecipe(ProfileManager.Recipe recipe) {
        BlindRecipeEvent _e = new BlindRecipeEvent();
        _e.mRecipeNo = recipe.recipe_no;
        attachObject(String.valueOf(_e.getTrid()), recipe);
        new UploadRecipeTask().execute(_e);
        return _e;
    }

    public static final String MODE_NEW = "N";
    public static final String MODE_ING = "M";


    /**
     * Non-static inner class, so each event is tied to this manager instance, which it hands to
     * the Event constructor.
     */
    public class UploadRecipeEvent extends Event {
        public UploadRecipeEvent() {
            super(UploadRecipeManager.this);
        }
    }

    public class BlindRecipeEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public ReceiveBody mReceiveBody;
        /**
         * The reply's res field is kept as a raw string.
         */
        public class ReceiveBody extends GaiaBody {
            public String res;
        }
    }

    public class SaveEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public Recipe mRecipe;
        public ReceiveBody mReceiveBody;
        /**
         * Empty ReceiveBody subclasses hold only what GaiaBody itself declares.
         */
        public class ReceiveBody extends GaiaBody {}
    }

    public class AddMsgEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public String mMessage;
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {}
    }

    public class HistoryEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public ReceiveBody mReceiveBody;
        /**
         * All paging values arrive as strings, so callers must parse them before doing any
         * arithmetic.
         */
        public class ReceiveBody extends GaiaBody {
            public String total_count;
            public List<History> histories;
            public String page;
            public String recipe_no;
            public String total_page;
            public String count;
        }
    }

    public class EndEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public String mMessage;
        public Recipe mRecipe;
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {}
    }

    public class GetEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {
            public String recipe_no;
            public String ucc_data;
            public String ucc_open_yn;
        }
    }

    public class UpdateEvent extends UploadRecipeEvent {
        public String mRecipeNo;
        public Recipe mRecipe;
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {}
    }

    public class StartEvent extends UploadRecipeEvent {
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {
            public String recipe_no;
            public Recipe recipe;
        }
    }

    public class ForceInitEvent extends UploadRecipeEvent {
        public ReceiveBody mReceiveBody;
        public class ReceiveBody extends GaiaBody {
            public String recipe_no;
        }
    }

    public class InitEvent extends UploadRecipeEvent {
        public ReceiveBody mReceiveBody;

        public class ReceiveBody extends GaiaBody {
            public String recipe_mode;
            public String recipe_no;
            public Recipe recipe;
            public String recipe_body;
        }
    }

    /**
     * Both callbacks dispatch with instanceof chains. Each event class extends UploadRecipeEvent
     * directly, so the branches never overlap; a new event type needs a branch in all three chains
     * or it goes out with a null command.
     */
    private class UploadRecipeTask extends AsyncTask<UploadRecipeEvent, Void, UploadRecipeEvent> {
        private static final String TAG = "UploadRecipeTask";
        /**
         * Relative path; the command name is appended, e.g. "ucc_recipe/" + "save" gives
         * "ucc_recipe/save".
         */
        private static final String URL  = "ucc_recipe/";

        @Override
        protected UploadRecipeEvent doInBackground(UploadRecipeEvent... params) {
            // A Gson instance is created per run and serves both for encoding recipes into the
            // data field and for decoding the reply.
            Gson mGson = new Gson();
            FormEncodingBuilder mFormBuilder = new FormEncodingBuilder();
            UploadRecipeEvent _event = params[0];

            // Step one picks the command and adds its form fields; init, force_init and start send
            // no fields of their own.
            String mCmd = null;
            if(_event instanceof InitEvent) {
                mCmd = "init";
            } else if(_event instanceof ForceInitEvent) {
                mCmd = "force_init";
            } else if(_event instanceof StartEvent) {
                mCmd = "start";
            } else if(_event instanceof UpdateEvent) {
                mCmd = "update";
                mFormBuilder.add("recipe_no", ((UpdateEvent)_event).mRecipeNo);
                mFormBuilder.add("data", mGson.toJson(((UpdateEvent) _event).mRecipe));
            } else if(_event instanceof GetEvent) {
                mCmd = "get";
                mFormBuilder.add("recipe_no", ((GetEvent)_event).mRecipeNo);
            } else if(_event instanceof EndEvent) {
                mCmd = "end";
                mFormBuilder.add("recipe_no", ((EndEvent)_event).mRecipeNo);
                if(!StringUtils.isEmpty(((EndEvent)_event).mMessage))
                    mFormBuilder.add("msg", ((EndEvent) _event).mMessage);
                mFormBuilder.add("data", mGson.toJson(((EndEvent) _event).mRecipe));
            } else if(_event instanceof HistoryEvent) {
                mCmd = "history";
                mFormBuilder.add("recipe_no", ((HistoryEvent)_event).mRecipeNo);
            } else if(_event instanceof AddMsgEvent) {
                mCmd = "add_msg";
                mFormBuilder.add("recipe_no", ((AddMsgEvent)_event).mRecipeNo);
                mFormBuilder.add("msg", ((AddMsgEvent) _event).mMessage);
            } else if(_event instanceof SaveEvent) {
                mCmd = "save";
                mFormBuilder.add("recipe_no", ((SaveEvent)_event).mRecipeNo);
                mFormBuilder.add("data", mGson.toJson(((SaveEvent) _event).mRecipe));
            } else if(_event instanceof BlindRecipeEvent) {
                mCmd = "blind";
                mFormBuilder.add("recipe_no", ((BlindRecipeEvent)_event).mRecipeNo);
            }

            try {
                Log.d("task", TAG + " | From : " +_event.getFrom() + " CMD : " + mCmd);
                // Runs synchronously on the background thread, so the reply body can be read right
                // after it returns.
                Response mResponse  = GaiaUtil.postManager(mContext, _event.getTrid(),
                        mApp.getMemberNo(), mApp.getSessionKey(),
                        mApp.getNotiCallback(),
                        URL + mCmd, mFormBuilder, false);

                String res = mResponse.body().string();
                // StringUtils.isEmpty treats null and "" alike, so both end in status 3 without
                // any parsing.
                if(!StringUtils.isEmpty(res)) {
                    Log.d("task", TAG + " | From : " +_event.getFrom() + " CMD : " + mCmd + "Response + " + res);
                    // Parses the reply into the ReceiveBody type matching the event's class; any
                    // malformed JSON throws JsonParseException and ends in status 4.
                    if (_event instanceof InitEvent) {
                        InitEvent _e = (InitEvent) _event;
                        _e.mReceiveBody = mGson.fromJson(res, InitEvent.ReceiveBody.class);
                        // the recipe itself arrives as a JSON string in recipe_body
                        _e.mReceiveBody.recipe = mGson.fromJson(_e.mReceiveBody.recipe_body, Recipe.class);
                    } else if (_event instanceof ForceInitEvent) {
                        ((ForceInitEvent) _event).mReceiveBody =
                                mGson.fromJson(res, ForceInitEvent.ReceiveBody.class);
                    } else if (_event instanceof StartEvent) {
                        ((StartEvent) _event).mReceiveBody =
                                mGson.fromJson(res, StartEvent.ReceiveBody.class);
                    } else if (_event instanceof UpdateEvent) {
                        ((UpdateEvent) _event).mReceiveBody =
                                mGson.fromJson(res, UpdateEvent.ReceiveBody.class);
                    } else if (_event instanceof GetEvent) {
                        ((GetEvent) _event).mReceiveBody =
                                mGson.fromJson(res, GetEvent.ReceiveBody.class);
                    } else if(_event instanceof EndEvent) {
                        ((EndEvent)_event).mReceiveBody =
                                mGson.fromJson(res, EndEvent.ReceiveBody.class);
                    } else if(_event instanceof HistoryEvent) {
                        ((HistoryEvent)_event).mReceiveBody =
                                mGson.fromJson(res, HistoryEvent.ReceiveBody.class);
                    } else if(_event instanceof AddMsgEvent) {
                        ((AddMsgEvent)_event).mReceiveBody =
                                mGson.fromJson(res, AddMsgEvent.ReceiveBody.class);
                    } else if(_event instanceof SaveEvent) {
                        ((SaveEvent)_event).mReceiveBody =
                                mGson.fromJson(res, SaveEvent.ReceiveBody.class);
                    } else if(_event instanceof BlindRecipeEvent) {
                        ((BlindRecipeEvent)_event).mReceiveBody =
                                mGson.fromJson(res, BlindRecipeEvent.ReceiveBody.class);
                    }
                    // Status 0 marks success and is set only after the matching parse completed
                    // without throwing.
                    _event.setStatus(0);
                } else {
                    Log.d("task", TAG + " | From : " + _event.getFrom() + " CMD : " + mCmd + "Error : Response is null" );
                    _event.setStatus(3);
                }
            } catch(JsonParseException e) {
                Log.d("task", TAG + " | From : " + _event.getFrom() + " CMD : " + mCmd + "Error : JsonParseException | " + e.getMessage());
                _event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", TAG + " | From : " +_event.getFrom() + " CMD : " + mCmd + "Error : IOException | " + e.getMessage());
                _event.setStatus(5);
            } catch(Exception e) {
                Log.d("task", "RecipeTask" + " | From : " +_event.getFrom() + " CMD : " + mCmd + "Error : Exception | " + e.getMessage());
                _event.setStatus(6);
            }

            return _event;
        }

        @Override
        protected void onPostExecute(UploadRecipeEvent event) {
            super.onPostExecute(event);
            if(event instanceof InitEvent) {
                EventBus.getDefault().post((InitEvent)event);
            } else if(event instanceof ForceInitEvent) {
                EventBus.getDefault().post((ForceInitEvent)event);
            } else if(event instanceof StartEvent) {
                EventBus.getDefault().post((StartEvent)event);
            } else if(event instanceof UpdateEvent) {
                EventBus.getDefault().post((UpdateEvent)event);
            } else if(event instanceof GetEvent) {
                EventBus.getDefault().post((GetEvent)event);
            } else if(event instanceof EndEvent) {
                EventBus.getDefault().post((EndEvent)event);
            } else if(event instanceof HistoryEvent) {
                EventBus.getDefault().post((HistoryEvent)event);
            } else if(event instanceof AddMsgEvent) {
                EventBus.getDefault().post((AddMsgEvent)event);
            } else if(event instanceof SaveEvent) {
                EventBus.getDefault().post((SaveEvent)event);
            } else if(event instanceof BlindRecipeEvent) {
                EventBus.getDefault().post((BlindRecipeEvent)event);
            }
        }
    }

    /**
     * Image, Step and Recipe are non-static inner classes that need an enclosing manager, so these
     * factory methods give callers a way to create them.
     */
    public Image getImageInstance(String key, String url) {
        Image img = new Image();
        img.key = key;
        img.url = url;
        return img;
    }
    public Step getStepInstance() { return new Step(); }

    public Recipe getRecipeInstance() { return new Recipe(); }

    /**
     * Entries of HistoryEvent's histories list; only ucc_history_regdt is numeric and is read as a
     * long.
     */
    public class History {
        public String recipe_no;
        public String ucc_recipe_history_no;
        public String ucc_history_type;
        public String ucc_recipe_description;
        public long ucc_history_regdt;
    }

    public class Image {
        public String key;
        public String url;
    }

    public class Step {
        public String ord_no;
        public String step_no;
        public List<Image> imgs;
        public String description;

        /**
         * Starts with an empty image list so that serializing a new step writes [] for imgs.
         */
        public Step() {
            imgs = new ArrayList<>();
        }
    }

    /**
     * Serialized whole into the data field by update, end and save, and rebuilt from recipe_body
     * after init.
     */
    public class Recipe {
        public List<Image> imgs;
        public String title;
        public String name;
        public String serving;
        public String cooking_time;
        public List<String> ingredients;
        public String cooking_tip;
        public String description;
        public String cooking_comment;
        public List<Step> steps;
        public List<String> tags;
        public String recipe_no;

        /**
         * Empty lists let the caller add items at once. Gson cannot call this constructor because
         * of the hidden outer-instance parameter, so any list missing from parsed JSON stays null.
         */
        public Recipe() {
            imgs = new ArrayList<>();
            ingredients = new ArrayList<>();
            tags = new ArrayList<>();
            steps = new ArrayList<>();
        }
    }
}

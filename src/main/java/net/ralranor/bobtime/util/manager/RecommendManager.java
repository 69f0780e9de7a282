/*
 * Sends recommendation, basket, log and ingredient queries to the server in the background and
 * delivers each result as an event on the default EventBus. Each public load method builds an
 * event object that carries its request parameters, hands it to a new RecommendTask and returns
 * that same object at once, before any data has arrived. In doInBackground the task picks the
 * command path and form fields by the event's class, posts the request through
 * GaiaUtil.postManager, parses the JSON reply with Gson into that event's ReceiveBody and records
 * a status code. onPostExecute then posts the filled event, so results are complete only when a
 * subscriber receives it. The nested model classes mirror the reply's JSON fields.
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

/**
 * The fluent setters change state held in GaiaManager and return this, so they can be chained
 * before a load method. Each load call starts its own task, so several requests can be in flight
 * at once.
 */
public class RecommendManager extends GaiaManager {

	public RecommendManager(Context context) {
		super(context);
	}

	/**
	 * Stores the pair in the inherited attach map. RecommendTask never reads this map.
	 */
	public RecommendManager attachObject(String key, Object value) {
		mAttachSet.put(key, value);
		return this;
	}

	public RecommendManager setFrom(String from) {
		mFrom = from;
		return this;
	}

	/**
	 * The task reads this value in a field initializer when it is constructed, so calling this
	 * after a load method has returned is too late for that request.
	 */
	public RecommendManager setRfCode(String rfCode) {
		mRfCode = rfCode;
		return this;
	}

	/**
	 * Returns immediately with an empty ReceiveBody. The parsed body replaces it on a background
	 * thread, and the event is posted on the main thread when the task is done.
	 */
	public Event loadBody() {
		LoadBodyEvent event = new LoadBodyEvent();
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * All four values are copied onto the event and later sent as text form fields. A null key,
	 * position or lasts value is sent as the string null, because the task joins each value to an
	 * empty string.
	 */
	public Event loadBobLog(String boblog_key, String boblog_pos, String boblog_lasts, int count) {
		LoadBobLogEvent event = new LoadBobLogEvent();
		event.mBoblog_key = boblog_key;
		event.mBoblog_pos = boblog_pos;
		event.mBoblog_lasts = boblog_lasts;
		event.mCount = count;
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * Paging request: current and count go to basket/body as decimal text. For example, current 0
	 * and count 20 become the fields current=0 and count=20.
	 */
	public Event loadBasket(int current, int count) {
		LoadBasketEvent event = new LoadBasketEvent();
		event.mCurrent = current;
		event.mCount = count;
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * Each of the three strings is sent only when it is non-empty, so passing null or an empty
	 * string leaves that field out.
	 */
	public Event loadSubject(String key, String question_no, String answer_no) {
		LoadSubjectEvent event = new LoadSubjectEvent();
		event.rkey = key;
		event.question_no = question_no;
		event.answer_no = answer_no;
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * Unlike most load methods, this one returns the concrete event type, so getRecvData can be
	 * called without a cast.
	 */
	public LoadRecommendEvent loadRecommend(String key) {
		LoadRecommendEvent event = new LoadRecommendEvent();
		event.rkey = key;
		new RecommendTask().execute(event);
		return event;
	}

	public LoadRefriBodyEvent loadRefriBody() {
		LoadRefriBodyEvent event = new LoadRefriBodyEvent();
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * The keyword is added to the form without an emptiness check, unlike the subject fields.
	 */
	public LoadRefriRecommendEvent loadRefriRecommend(String keyword) {
		LoadRefriRecommendEvent event = new LoadRefriRecommendEvent();
		event.keyword = keyword;
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * This event type has no getRecvData, so the parsed ingredients are read from its mReceiveBody
	 * field directly.
	 */
	public Event loadRecommendIngredient() {
		LoadRecommendIngredientEvent event = new LoadRecommendIngredientEvent();
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * igd_type is joined to an empty string before it is sent, so a null value becomes the text
	 * null.
	 */
	public Event loadRecommendIngredient2(String igd_type) {
		LoadRecommendIngredient2Event event = new LoadRecommendIngredient2Event();
		event.igd_type = igd_type;
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * The resulting event's mReceiveBody starts as null and is set only when a non-empty reply
	 * parses, so subscribers must check it before use.
	 */
	public Event loadBobTimeContent() {
		LoadBobTimeContentEvent event = new LoadBobTimeContentEvent();
		new RecommendTask().execute(event);
		return event;
	}

	/**
	 * Common base for every request event here, binding the outer manager into Event. A subclass
	 * not listed in the task's instanceof chains gets an empty command and is never posted.
	 */
	public class RecommendEvent extends Event {
		public RecommendEvent() {
			super(RecommendManager.this);
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadBodyEvent
	// -----------------------------------------------------------------------------

	public class LoadBasketEvent extends RecommendEvent {
		/**
		 * Request paging values. The reply brings its own current, count and total_count fields in
		 * ReceiveBody.
		 */
		public int mCount;
		public int mCurrent;
		/**
		 * A pre-built empty body, so getRecvData returns non-null before the reply arrives. The
		 * task replaces it with the parsed instance on success and leaves it untouched on any
		 * error.
		 */
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		/**
		 * Gson fills the fields whose names match the JSON keys. baskets stays null when the reply
		 * has no baskets key.
		 */
		public class ReceiveBody extends GaiaBody {
			public String boblog_key;
			public int current;
			public int count;
			public int total_count;
			public ArrayList<Basket> baskets = null;
		}
	}

	public class LoadBobLogEvent extends RecommendEvent {
		public String mBoblog_key;
		public String mBoblog_pos;
		public String mBoblog_lasts;
		public int mCount;
		/**
		 * Follows the same rule as the basket event: replaced when a reply parses, otherwise kept
		 * as the empty instance.
		 */
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		public class ReceiveBody extends GaiaBody {
			public String boblog_key;
			public String boblog_pos;
			public String boblog_lasts;
			public int count;
			public ArrayList<BobLog> boblogs = null;
		}
	}

	public class LoadBodyEvent extends RecommendEvent {
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		public class ReceiveBody extends GaiaBody {
			public int basket_current;
			public int basket_count;
			public int basket_total_count;
			public ArrayList<Week> week_hots = null;
			public ArrayList<Basket> baskets = null;
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadRefriBodyEvent
	// -----------------------------------------------------------------------------

	public class LoadRefriBodyEvent extends RecommendEvent {
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		public class ReceiveBody extends GaiaBody {
			public ArrayList<Tab> tabs;
			public ArrayList<Option> ingredients;
			public String selected_tab;
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadRefriRecommendEvent
	// -----------------------------------------------------------------------------

	public class LoadRefriRecommendEvent extends RecommendEvent {
		public String keyword;
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		/**
		 * Has the same shape as LoadRecommendEvent.ReceiveBody but is a separate class, because
		 * the task picks the Gson target type from the event class.
		 */
		public class ReceiveBody extends GaiaBody {
			public String title;
			public ArrayList<Card> recommends;
			public int card_cnt;
			public boolean loading = false;
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadRecommendEvent
	// -----------------------------------------------------------------------------

	public class LoadRecommendEvent extends RecommendEvent {
		public String rkey;
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		public class ReceiveBody extends GaiaBody {
			public String title;
			public ArrayList<Card> recommends;
			public int card_cnt;
			public boolean loading = false;
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadSubjectEvent
	// -----------------------------------------------------------------------------

	public class LoadSubjectEvent extends RecommendEvent {
		public String rkey;
		public String question_no;
		public String answer_no;
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}

		public class ReceiveBody extends GaiaBody {
			public Subject subject;
		}
	}

	// -----------------------------------------------------------------------------
	// ### LoadRecommendIngredientEvent
	// -----------------------------------------------------------------------------

	public class LoadRecommendIngredientEvent extends RecommendEvent {
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public class ReceiveBody extends GaiaBody {
			public List<Ingredient> ingredients;
		}
	}

	public class LoadRecommendIngredient2Event extends RecommendEvent {
		public String igd_type;
		public ReceiveBody mReceiveBody = new ReceiveBody();

		public class ReceiveBody extends GaiaBody {
			public List<Category> categories;
		}
	}

	public class LoadBobTimeContentEvent extends RecommendEvent {
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody {
			public List<Recipe> recipes;
		}
	}

	// -----------------------------------------------------------------------------
	// ### RecommendTask
	// -----------------------------------------------------------------------------

	private class RecommendTask extends AsyncTask<RecommendEvent, Void, RecommendEvent> {
		/**
		 * Final, so a later setRfCode call cannot change what this task sends.
		 */
		private final String mTaskRfCode = takeRfCode();

		/**
		 * Runs on a background thread. It builds the form, makes one blocking POST and returns the
		 * same event with a status set, even after an exception is caught, so onPostExecute always
		 * receives it.
		 */
		@Override
		protected RecommendEvent doInBackground(RecommendEvent... events) {
			Gson gson = new Gson();
			String cmd = "";
			FormEncodingBuilder formBuilder = new FormEncodingBuilder();
			// Each load method passes exactly one event to execute, so only the first element is
			// used.
			RecommendEvent event = events[0];

			// the referral code is sent with the next request only
			if (!StringUtils.isEmpty(mTaskRfCode)) {
				// The field was taken and cleared when the task was created, on the caller's
				// thread, so the code goes to the first request made after setRfCode.
				formBuilder.add("__rf", mTaskRfCode);
			}

			// Chooses the command path and any extra form fields by runtime class. No event class
			// here extends another, so the order of the checks does not change which branch runs.
			if (event instanceof LoadBodyEvent) {
				cmd = "recommend/body";
			} else if (event instanceof LoadRefriBodyEvent) {
				cmd = "recommend/refri_body";
			} else if (event instanceof LoadRefriRecommendEvent) {
				formBuilder.add("keyword", ((LoadRefriRecommendEvent) event).keyword);
				cmd = "recommend/refri_get";
			} else if (event instanceof LoadSubjectEvent) {
				String key = ((LoadSubjectEvent) event).rkey;
				String question_no = ((LoadSubjectEvent) event).question_no;
				String answer_no = ((LoadSubjectEvent) event).answer_no;
				// Null or empty values are skipped, so the request carries only the parts of the
				// answer that were supplied.
				if (!StringUtils.isEmpty(key)) formBuilder.add("rkey", key);
				if (!StringUtils.isEmpty(question_no)) formBuilder.add("question_no", question_no);
				if (!StringUtils.isEmpty(answer_no)) formBuilder.add("answer_no", answer_no);
				cmd = "recommend/subject";
			} else if (event instanceof LoadRecommendEvent) {
				formBuilder.add("rkey", ((LoadRecommendEvent) event).rkey);
				// A fixed count of 60 goes with every recommend/get request, whatever the caller
				// passed.
				formBuilder.add("select_ingredient_count", "60");
				cmd = "recommend/get";
			} else if (event instanceof LoadBasketEvent) {
				formBuilder.add("current", "" + ((LoadBasketEvent) event).mCurrent);
				formBuilder.add("count", "" + ((LoadBasketEvent) event).mCount);
				cmd = "basket/body";
				// Writes the paging values to the debug log under the tag hana.
				Log.d("hana", "current:  " + ((LoadBasketEvent) event).mCurrent);
				Log.d("hana", "count:  " + ((LoadBasketEvent) event).mCount);
			} else if (event instanceof LoadBobLogEvent) {
				// Joining to an empty string turns null into the text null instead of dropping the
				// field.
				formBuilder.add("boblog_key", "" + ((LoadBobLogEvent) event).mBoblog_key);
				formBuilder.add("boblog_pos", "" + ((LoadBobLogEvent) event).mBoblog_pos);
				formBuilder.add("boblog_lasts", "" + ((LoadBobLogEvent) event).mBoblog_lasts);
				formBuilder.add("count", "" + ((LoadBobLogEvent) event).mCount);
				cmd = "recommend/boblog";
			} else if (event instanceof LoadRecommendIngredientEvent) {
				cmd = "recommend/ingredient";
			} else if (event instanceof LoadRecommendIngredient2Event) {
				formBuilder.add("igd_type", "" + ((LoadRecommendIngredient2Event) event).igd_type);
				cmd = "recommend/ingredient2";
			} else if (event instanceof LoadBobTimeContentEvent) {
				cmd = "bobtime";
			}

			try {
				Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd);
				// Blocking call on this background thread. Member number, session key and callback
				// are read from mApp when the request is sent, and the last argument is false for
				// every command here.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), cmd, formBuilder, false);
				// Reads the whole body into one string. A read failure here reaches the
				// IOException branch and gives status 5.
				String responseStr = response.body().string();
				// An empty body is treated as a failure with status 3 and is never handed to Gson.
				if (!StringUtils.isEmpty(responseStr)) {
					Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + responseStr);
					// The Gson target class must match the event class, so the assigned body has
					// the type that the event's field declares. A new event type needs a branch
					// here, in the request chain above and in onPostExecute.
					if (event instanceof LoadBodyEvent) {
						((LoadBodyEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadBodyEvent.ReceiveBody.class);
					} else if (event instanceof LoadRefriBodyEvent) {
						((LoadRefriBodyEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadRefriBodyEvent.ReceiveBody.class);
					} else if (event instanceof LoadRefriRecommendEvent) {
						((LoadRefriRecommendEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadRefriRecommendEvent.ReceiveBody.class);
					} else if (event instanceof LoadSubjectEvent) {
						((LoadSubjectEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadSubjectEvent.ReceiveBody.class);
					} else if (event instanceof LoadRecommendEvent) {
						((LoadRecommendEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadRecommendEvent.ReceiveBody.class);
					} else if (event instanceof LoadRecommendIngredientEvent) {
						((LoadRecommendIngredientEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadRecommendIngredientEvent.ReceiveBody.class);
					} else if (event instanceof LoadRecommendIngredient2Event) {
						((LoadRecommendIngredient2Event) event).mReceiveBody = gson.fromJson(responseStr, LoadRecommendIngredient2Event.ReceiveBody.class);
					} else if (event instanceof LoadBobLogEvent) {
						((LoadBobLogEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadBobLogEvent.ReceiveBody.class);
					} else if (event instanceof LoadBasketEvent) {
						((LoadBasketEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadBasketEvent.ReceiveBody.class);
					} else if (event instanceof LoadBobTimeContentEvent) {
						((LoadBobTimeContentEvent) event).mReceiveBody = gson.fromJson(responseStr, LoadBobTimeContentEvent.ReceiveBody.class);
					}
					event.setStatus(0);
				} else {
					Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
					event.setStatus(3);
				}
			} catch (JsonParseException e) {
				// Malformed JSON, or a JSON value of the wrong type for a field such as an int,
				// gives status 4. This catch must come before the general Exception catch, because
				// Java rejects a subclass catch placed after its superclass.
				Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			} catch (IOException e) {
				Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
            } catch (Exception e) {
                // Anything else thrown in the try block gives status 6, so the event is still
                // returned and posted.
                Log.d("task", "RecommendManager | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }
			return event;
		}

		/**
		 * Runs on the main thread after doInBackground and posts the event with its status and
		 * body already set.
		 */
		@Override
		protected void onPostExecute(RecommendEvent event) {
			super.onPostExecute(event);

			// EventBus routes by the object's runtime class. An event class missing from this
			// chain is never posted.
			if (event instanceof LoadBodyEvent) {
				EventBus.getDefault().post((LoadBodyEvent) event);
			} else if (event instanceof LoadRefriBodyEvent) {
				EventBus.getDefault().post((LoadRefriBodyEvent) event);
			} else if (event instanceof LoadRefriRecommendEvent) {
				EventBus.getDefault().post((LoadRefriRecommendEvent) event);
			} else if (event instanceof LoadSubjectEvent) {
				EventBus.getDefault().post((LoadSubjectEvent) event);
			} else if (event instanceof LoadRecommendEvent) {
				EventBus.getDefault().post((LoadRecommendEvent) event);
			} else if (event instanceof LoadRecommendIngredientEvent) {
				EventBus.getDefault().post((LoadRecommendIngredientEvent) event);
			} else if (event instanceof LoadRecommendIngredient2Event) {
				EventBus.getDefault().post((LoadRecommendIngredient2Event) event);
			} else if (event instanceof LoadBobLogEvent) {
				EventBus.getDefault().post((LoadBobLogEvent) event);
			} else if (event instanceof LoadBasketEvent) {
				EventBus.getDefault().post((LoadBasketEvent) event);
			} else if (event instanceof LoadBobTimeContentEvent) {
				EventBus.getDefault().post((LoadBobTimeContentEvent) event);
			}
		}
	}

	// -----------------------------------------------------------------------------
	// ### recommend/body
	// -----------------------------------------------------------------------------

	public class Basket {
		public String basket_no;
		public String basket_codi;
		public String basket_type;
		public String basket_title;
		public int basket_sort;
		public String tag_nos;
		public String native_ad_yn;
		public ImageBanner img_banner;
		public ArrayList<BobLog> boblogs = null;
		public ArrayList<Post> bobposts = null;
		public ArrayList<BasketManager.Good> bobgoods = null;
	}

	/**
	 * type arrives as text alongside the recipe, select and question objects. No code here checks
	 * which of them are set.
	 */
	public class Card {
		public String type;
		public Recipe recipe;
		public Select select;
		public Question question;
	}

	public class BobLog {
		public String boblog_type;
		public Friend friend;
		public Recipe recipe;
		public long boblogdt;
		public BobLogDesc boblog_desc;
	}

	public class Post {
		public String id;
		public String title;
		public String image_url;
		public String url;
		public String vingle_card_content_no;
	}

	public class BobLogDesc {
		public String var_no;
		public String description;
		public String img_url;
		public int friends_total_count = 0;
		public int talk_today_count = 0;
		public ArrayList<Friend> friends = null;
	}

	/**
	 * loveit_count is an int while view_cnt is a String. A non-numeric loveit_count in the reply
	 * makes Gson throw, which the task turns into status 4.
	 */
	public class Recipe {
		public String recipe_no;
		public String title;
		public String img_url;
		public String codi_name;
		public String iloveit_yn;
		public int loveit_count;
		public String name;
		public Writer writer;
		public long regdt;
		public String view_cnt;

		public ArrayList<Image> imgs = null;
		public ArrayList<Ingredient> ingredients = null;
	}

	public class Select {

		public String select_no;
		public String subject;
		public int column_cnt;
		public ArrayList<Option> option_sheets;
	}

	public class Question {

		public String question_no;
		public String question_type;
		public String subject;
		public int column_cnt;
		public ArrayList<Answer> answer_sheets;
	}

	public class Subject {

		public String rkey;
		public String title;
		public String value_type;
		public String value;
		public String img_url;
	}

	/**
	 * Entry of Question.answer_sheets.
	 */
	public class Answer {
		public String answer_sheet_no = "";
		public String subject = "";
		public String img_url = "";
		public int img_width = 0;
		public int img_height = 0;
	}

	public class Option {
		public String no = "";
		public String subject = "";
		public String img_url = "";
		public int img_width = 0;
		public int img_height = 0;
		public boolean isSelected = false;

		/**
		 * Sets only the subject and a fixed image address. The number, the image sizes and
		 * isSelected keep their field defaults.
		 */
		public Option(String subject) {
			this.subject = subject;
			this.img_url = "http://cdn.recipes.example/50x50/udata/ingredient/042/1242_20151117063616.png";
		}
	}

	public class Tab {
		public String keyword = "";
		public String display_name = "";
		public String display_comment;
		public String display_img_url;

		/**
		 * Builds a placeholder tab from one keyword. The keyword also serves as the display name
		 * and is placed, inside bold tags, into a fixed HTML-tagged comment.
		 */
		public Tab(String keyword) {
			this.keyword = keyword;
			this.display_name = keyword;
			this.display_comment = "<b>지호님</b>의 냉장고속 3개 재료를<br>활용한 <b>" + keyword + "</b> 메뉴를 찾고 있습니다";
			this.display_img_url = "http://cdn.recipes.example/50x50/udata/ingredient/042/1242_20151117063616.png";
		}
	}

	public class Writer {
		public String bfi;
		public String member_no;
		public String member_nick;
		public String member_pic;
	}

	public class Image {
		public String recipe_img_no;
		public String recipe_no;
		public String img_url;
		public String img_bgcolor;
		public String img_type;
		public String step_no;
	}

	public class Ingredient {
		public String ingredient_no;
		public String ingredient_title;
		public String essential_yn;
		public String shoppinglist_yn;
		public String refrigerator_yn;
		public String ingredient_img_url;
	}

	/**
	 * Groups ingredients under a title. The loadRecommendIngredient2 reply arrives as a list of
	 * these.
	 */
	public class Category {
		public String category_title;
		public String category_no;

		public ArrayList<Ingredient> ingredients = null;


	}

	/**
	 * Carries a recipe summary plus the hot_title, hot_description and hot_bg fields that Week
	 * also has.
	 */
	public class Content {
		public String recipe_no;
		public String title;
		public String codi_name;
		public String name;
		public String desc;
		public String iloveit_yn;
		public String hot_title;
		public String hot_description;
		public String hot_bg;
		public int loveit_count;
		public int today_cook_count;
        public Writer writer;

		public ArrayList<Image> imgs = null;
		public ArrayList<Ingredient> ingredients = null;
	}

	public class ImageBanner {
		public String action;
		public String target_id;
		public String img_url;
		public String link_url;
		public int width;
		public int height;
	}

	/**
	 * Has the same four fields as Writer but is a separate class.
	 */
	public class Friend {
		public String bfi;
		public String member_no;
		public String member_nick;
		public String member_pic;
	}

	/**
	 * Entry of the week_hots list in the LoadBodyEvent reply. day and current_planner_yn are kept
	 * as the strings the reply sends.
	 */
	public class Week {
		public String codi_name;
		public String title;
		public String name;
		public String desc;
		public String recipe_no;
		public String iloveit_yn;
		public int loveit_count;
		public int today_cook_count;
		public String hot_title;
		public String hot_description;
		public String hot_bg;
		public String day;
		public String current_planner_yn;
        public Writer writer;
        public Friend friend;
		public ArrayList<Image> imgs = null;
		public ArrayList<Ingredient> ingredients = null;
	}

}

/*
 * Loads baskets of content from the basket/ endpoints: a post basket, a goods basket, or one
 * basket by number. Chained setters fill shared GaiaManager fields, and each load method creates
 * an event, starts a BasketTask and returns the unfilled event. The task posts a form on a worker
 * thread, parses the JSON reply into the event's ReceiveBody, which holds one Basket, and sets a
 * status code. On the UI thread the finished event is posted to the default EventBus.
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

public class BasketManager extends GaiaManager {

	public static final String RES_DELETE = "DELETE";
    public static final String RES_BLIND = "BLIND";
    public static final String STEP_IMAGE_GIF = "G";
    public static final String STEP_IMAGE_DEFAULT = "D";
    public static final String YES = "Y";
    public static final String NO = "N";

	public BasketManager(Context context) {
		super(context);
	}

	public BasketManager attachObject(String key, Object value) {
		mAttachSet.put(key, value);
		return this;
	}

	public BasketManager setFrom(String from) {
		this.mFrom = from;
		return this;
	}

	/**
	 * Captured by the next BasketTask at construction, so it must be set before the load call it
	 * belongs to.
	 */
	public BasketManager setRfCode(String rfCode) {
		this.mRfCode = rfCode;
		return this;
	}

	/**
	 * Returns right away; mReceiveBody is still null here and is filled on the worker thread
	 * before EventBus delivery.
	 */
	public Event loadPosts() {
		LoadPostsEvent event = new LoadPostsEvent();

		new BasketTask().execute(event);

		return event;
	}

	public Event loadGoods() {
		LoadGoodsEvent event = new LoadGoodsEvent();

		new BasketTask().execute(event);

		return event;
	}

	/**
	 * basket_no is sent as given, together with a fixed count of 30.
	 */
	public Event loadBasket(String basket_no) {
		LoadBasketEvent event = new LoadBasketEvent();
		event.mBasketNo = basket_no;
		new BasketTask().execute(event);
		return event;
	}

	public class BasketEvent extends Event {
		public BasketEvent() {
			super(BasketManager.this);
		}
	}

	public class LoadPostsEvent extends BasketEvent {
		/**
		 * Null until a non-empty reply parses, so it stays null for status 3, 4 and 5; check
		 * status before reading.
		 */
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
			public Basket basket;
		}
	}

	public class LoadGoodsEvent extends BasketEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
			public Basket basket;
		}
	}

	public class LoadBasketEvent extends BasketEvent {
		public ReceiveBody mReceiveBody;
		public String mBasketNo;

		public class ReceiveBody extends GaiaBody {
			public Basket basket;
		}
	}

	/**
	 * Filled by Gson from field names; the three lists are null unless the reply carries them, so
	 * check before iterating.
	 */
	public class Basket {
		public String basket_no;
		public String basket_title;
		public String basket_codi;
		public int basket_sort;
		public String tag_nos;
		public String view_yn;
		public String basket_type;
		public ArrayList<RecommendManager.BobLog> boblogs = null;
		public ArrayList<Post> bobposts = null;
		public ArrayList<Good> bobgoods = null;
	}

	public class Post {
		public String vingle_card_content_no;
		public String id;
		public String title;
		public String image_url;
		public String url;
	}

	public class Good {
		public String goods_no;
		public String shop_no;
		public String goods_category_no;
		public String goods_category_title;
		public String goods_title;
		public String goods_price_title;
		public String goods_intro;
		public String goods_imgurl;
		public String goods_linkurl;
		public String goods_review_count;
		public String shop_title;
		public String shop_imgurl;
		public String goods_category_parent;
	}

	private class BasketTask extends AsyncTask<BasketEvent, Void, BasketEvent> {
		private static final String TAG = "RecipeTask";
		/**
		 * Prefix joined with cmd, giving basket/recipe_body or basket/bobtime_basket as the
		 * command path.
		 */
		private static final String URL = "basket/";
		/**
		 * Initialized on the calling thread when new BasketTask() runs, before execute, so each
		 * task holds its own rf code.
		 */
		private final String mTaskRfCode = takeRfCode();

		@Override
		protected BasketEvent doInBackground(BasketEvent... params) {

			Gson gson = new Gson();
			String cmd = null;
			FormEncodingBuilder formBuilder = new FormEncodingBuilder();
			// The rf code is attached to one request; the manager field was cleared when the task
			// was created.
			if(!StringUtils.isEmpty(mTaskRfCode)) {
				formBuilder.add("__rf", mTaskRfCode);
			}

			BasketEvent event = params[0];

			// Posts and goods use the same command and differ only in basket_type, V for posts and
			// G for goods.
			if(event instanceof LoadPostsEvent) {
				cmd = "recipe_body";
				formBuilder.add("basket_type", "V");
			} else if(event instanceof LoadGoodsEvent) {
				cmd = "recipe_body";
				formBuilder.add("basket_type", "G");
			} else if(event instanceof LoadBasketEvent) {
				cmd = "bobtime_basket";
				formBuilder.add("basket_no", ((LoadBasketEvent)event).mBasketNo);
				formBuilder.add("count", "30");
			}

			try {
				Log.d("task", "RecipeTask | From : "+event.getFrom()+" CMD : " + cmd);
				// Blocking call made off the UI thread; member number, session key and callback
				// come from mApp.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(),
						mApp.getMemberNo(),
						mApp.getSessionKey(),
						mApp.getNotiCallback(),
						URL+cmd, formBuilder, false);

                String strResponse = response.body().string();
                if (!StringUtils.isEmpty(strResponse)) {
                    Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + strResponse);
                    if(event instanceof LoadPostsEvent) {
                        ((LoadPostsEvent) event).mReceiveBody = gson.fromJson(strResponse, LoadPostsEvent.ReceiveBody.class);
                    } else if(event instanceof LoadGoodsEvent) {
                        ((LoadGoodsEvent) event).mReceiveBody = gson.fromJson(strResponse, LoadGoodsEvent.ReceiveBody.class);
                    } else if(event instanceof LoadBasketEvent) {
                        ((LoadBasketEvent) event).mReceiveBody = gson.fromJson(strResponse, LoadBasketEvent.ReceiveBody.class);
                    }
                    // 0 marks success; the failures use 3 for an empty body, 4 for bad JSON, 5 for
                    // I/O and 6 for anything else.
                    event.setStatus(0);

                } else {
                    Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd+"Error : Response is null");
                    event.setStatus(3);
                }
			} catch (JsonParseException e) {
				// JsonParseException and IOException must be caught before Exception, or the code
				// would not compile.
				Log.d("task", "RecipeTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			} catch (IOException e) {
				Log.d("task", "RecipeTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
			} catch(Exception e) {
				Log.d("task", "RecipeTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : Exception | " + e.getMessage());
				event.setStatus(6);
			}

			// Returned on every path, so subscribers see failures too and must read the status.
			return event;
		}

		@Override
		protected void onPostExecute(BasketEvent result) {
			// onPostExecute runs on the UI thread, so events reach EventBus from there; an unknown
			// subtype is not posted.
			super.onPostExecute(result);

			if(result instanceof LoadPostsEvent) {
				EventBus.getDefault().post((LoadPostsEvent)result);
			} else if(result instanceof LoadGoodsEvent) {
				EventBus.getDefault().post((LoadGoodsEvent)result);
			} else if(result instanceof LoadBasketEvent) {
				EventBus.getDefault().post((LoadBasketEvent)result);
			}
		}
	}
}

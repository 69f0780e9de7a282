/*
 * Fetches ad banners for three placements: recommendations, a recipe and a review. Chained setters
 * store a from value, extra objects and an rf code in fields inherited from GaiaManager. Each get
 * method then builds an event, starts an ADTask and returns the event at once, before any data
 * arrives. The task posts a form to "ad/get" on a worker thread, parses the JSON reply into the
 * event's ReceiveBody and records a status code. Back on the UI thread it posts the event on the
 * default EventBus.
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

public class ADManager extends GaiaManager {

	public ADManager(Context context) {
		super(context);
	}

	public ADManager attachObject(String key, Object value) {
		mAttachSet.put(key, value);
		return this;
	}

	public ADManager setFrom(String from) {
		this.mFrom = from;
		return this;
	}

	/**
	 * Read by the next ADTask when it is constructed, so set it before the get call it belongs to.
	 */
	public ADManager setRfCode(String rfCode) {
		this.mRfCode = rfCode;
		return this;
	}

	/**
	 * The returned event is the same object later posted on EventBus; its body is only filled once
	 * the task finishes.
	 */
	public Event getRecommendBanner() {
		GetRecommendBannerEvent event = new GetRecommendBannerEvent();
		new ADTask().execute(event);
		return event;
	}

	public Event getRecipeBanner(String RecipeNo) {
		GetRecipeBannerEvent event = new GetRecipeBannerEvent();
		event.mRecipeNo = RecipeNo;
		new ADTask().execute(event);
		return event;
	}

	public Event getReviewBanner(String RecipeNo, String ReviewNo) {
		GetReviewBannerEvent event = new GetReviewBannerEvent();
		event.mRecipeNo = RecipeNo;
        event.mReviewNo = ReviewNo;
		new ADTask().execute(event);
		return event;
	}

	public class ADEvent extends Event {
		public ADEvent() {
			super(ADManager.this);
		}
	}
	
	/**
	 * Gson fills these by field name, so each name must equal its JSON key.
	 */
	public class ImageBanner {
		public int height;
		public int width;
		public String target_id;
		public String action;
		public String link_url;
		public String img_url;
	}

	public class GetRecommendBannerEvent extends ADEvent {
		/**
		 * Starts as an empty body, so getRecvData returns an object even before a reply; a
		 * successful parse replaces it.
		 */
		public ReceiveBody mReceiveBody = new ReceiveBody();
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
			public ImageBanner img_banner;
		}
		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}
	}

	public class GetRecipeBannerEvent extends ADEvent {
		public ReceiveBody mReceiveBody = new ReceiveBody();
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
			public ImageBanner img_banner;
		}
		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}
	}

	public class GetReviewBannerEvent extends ADEvent {
		public ReceiveBody mReceiveBody = new ReceiveBody();
		public String mRecipeNo;
		public String mReviewNo;

		public class ReceiveBody extends GaiaBody {
			public ImageBanner img_banner;
		}
		public ReceiveBody getRecvData() {
			return mReceiveBody;
		}
	}

	private class ADTask extends AsyncTask<ADEvent, Void, ADEvent> {
		private static final String TAG = "task";
		/**
		 * A field initializer, so it runs on the calling thread when new ADTask() is evaluated,
		 * before execute hands work to the background.
		 */
		private final String mTaskRfCode = takeRfCode();

		@Override
		protected ADEvent doInBackground(ADEvent... params) {
			Gson gson = new Gson();
			String cmd = "";
			FormEncodingBuilder formBuilder = new FormEncodingBuilder();
			// The rf code is sent with the next request only. The shared field was cleared when
			// the task was created, which keeps later tasks from sending it again.
			if(!StringUtils.isEmpty(mTaskRfCode)) {
				formBuilder.add("__rf", mTaskRfCode);
			}

			ADEvent event = params[0];

			// Only one check matches, since the three event classes are siblings; each sets the
			// placement code sent to the same endpoint.
			if(event instanceof GetRecommendBannerEvent) {
				cmd = "ad/get";
				formBuilder.add("code", "recommend_body");
			}
			if(event instanceof GetRecipeBannerEvent) {
				cmd = "ad/get";
				formBuilder.add("code",  "recipe_body");
				formBuilder.add("recipe_no",  ((GetRecipeBannerEvent) event).mRecipeNo);
			}
			if(event instanceof GetReviewBannerEvent) {
				cmd = "ad/get";
				formBuilder.add("code", "recipe_review_body");
				// String concatenation turns a null number into the text "null" instead of passing
				// null to the form.
				formBuilder.add("recipe_no", ""+((GetReviewBannerEvent) event).mRecipeNo);
				formBuilder.add("review_no", ""+((GetReviewBannerEvent) event).mReviewNo);
			}

			try {
				Log.d(TAG, "PlanTask | From : "+event.getFrom()+" CMD : " + cmd);
				// doInBackground runs on a worker thread, so this blocking post and the body read
				// below stay off the UI thread.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(),
						mApp.getMemberNo(),
						mApp.getSessionKey(),
						mApp.getNotiCallback(),
						cmd, formBuilder, false);

				String strResponse = response.body().string();
				if (!StringUtils.isEmpty(strResponse)) {
					Log.d(TAG, "PlanTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + strResponse);
					if(event instanceof GetRecommendBannerEvent) {
						((GetRecommendBannerEvent) event).mReceiveBody = gson.fromJson(strResponse, GetRecommendBannerEvent.ReceiveBody.class);
					} else if(event instanceof GetRecipeBannerEvent) {
						((GetRecipeBannerEvent) event).mReceiveBody = gson.fromJson(strResponse, GetRecipeBannerEvent.ReceiveBody.class);
					} else if(event instanceof GetReviewBannerEvent) {
						((GetReviewBannerEvent) event).mReceiveBody = gson.fromJson(strResponse, GetReviewBannerEvent.ReceiveBody.class);
					}
					// Status codes used here: 0 parsed, 3 empty body, 4 bad JSON, 5 I/O failure, 6
					// any other exception.
					event.setStatus(0);

				} else {
					Log.d(TAG, "PlanTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : Response is null");
					event.setStatus(3);
				}
			} catch (JsonParseException e) {
				// Java requires these subclass catches to precede the catch of Exception;
				// reordering them would not compile.
				Log.d(TAG, "PlanTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			} catch (IOException e) {
				Log.d(TAG, "PlanTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
			} catch(Exception e) {
				Log.d(TAG, "PlanTask | From : "+event.getFrom()+" CMD : " + cmd  + "Error : Exception | " + e.getMessage());
				event.setStatus(6);
			}

			// The event is returned on every path, so listeners also receive failures and should
			// check the status first.
			return event;
		}

		@Override
		protected void onPostExecute(ADEvent result) {
			super.onPostExecute(result);

			if(result instanceof GetRecommendBannerEvent) {
				EventBus.getDefault().post((GetRecommendBannerEvent)result);
			} else if(result instanceof GetRecipeBannerEvent) {
				EventBus.getDefault().post((GetRecipeBannerEvent)result);
			} else if(result instanceof GetReviewBannerEvent) {
				EventBus.getDefault().post((GetReviewBannerEvent)result);
			}
		}
	}
}

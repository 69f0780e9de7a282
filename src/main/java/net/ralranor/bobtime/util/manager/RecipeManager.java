/*
 * Fetches a recipe's details from a server and likes or unlikes recipes there, off the UI thread.
 * Each public request method builds a typed event holding the recipe number, starts a RecipeTask
 * with it, and returns the event at once, before any reply arrives. The task picks a command from
 * the event's type and posts a form to "recipe/<cmd>". It parses the JSON reply with Gson into
 * that event's own ReceiveBody type, records a status code and posts the event on the default
 * EventBus. Chainable setters write shared manager state, so they must be called before the
 * request method that should use them.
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
import java.util.List;

import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.data.GaiaBody;
import net.ralranor.bobtime.util.manager.common.Comment;
import net.ralranor.bobtime.util.manager.common.Review;
import net.ralranor.bobtime.util.manager.common.Writer;

import org.apache.commons.lang3.StringUtils;

public class RecipeManager extends GaiaManager {
	public static final String NO = "N";
	public static final String YES = "Y";
	
	/**
	 * Values expected in Image.img_prop: "D" marks a step's default image and "G" its preview
	 * image.
	 */
	public static final String STEP_IMAGE_DEFAULT = "D";
	public static final String STEP_IMAGE_GIF = "G";
	
	public static final String RES_BLIND = "BLIND"; // 차단된 레시피
	public static final String RES_DELETE = "DELETE"; // 삭제된 레시피
	
	public RecipeManager(Context context) {
		super(context);
	}
	
	/**
	 * Common base for every event this manager emits, bound to this manager instance through the
	 * superclass constructor.
	 */
	public class RecipeEvent extends Event {
		public RecipeEvent() {
			super(RecipeManager.this);
		}
	}
	/**
	 * Attach the object with detailed info to the event by trid
	 */
	public RecipeManager attachObject(String trid, Object attach) {
		mAttachSet.put(trid, attach);
		return this;
	}
	/**
	 * Each setter returns this so calls chain, e.g. setRfCode("x").loadRecipe("7"); the code must
	 * be set before the request method, because the task reads it when it is constructed.
	 */
	public RecipeManager setFrom(String from) {
		mFrom = from;
		return this;
	}
	public RecipeManager setRfCode(String code) {
		mRfCode = code;
		return this;
	}

	/**
	 * Returns immediately; the same event object is later filled with the parsed body and status,
	 * then posted on the EventBus, so callers can match the posted event against this return
	 * value.
	 */
	public Event loadRecipe(String recipe_no) {
		LoadRecipeEvent event = new LoadRecipeEvent();
		event.mRecipeNo = recipe_no;

		new RecipeTask().execute(event);

		return event;
	}
	
	/**
	 * 레시피 좋아요 버튼을 누를때 처리한다.
	 */
	public Event likeRecipe(String recipe_no) {
		LikeEvent event = new LikeEvent();
		event.mRecipeNo = recipe_no;

		new RecipeTask().execute(event);

		return event;
	}
	
	/**
	 * 레시피 상세화면에서 좋아요를 누른 경우
	 */
	public Event likeRecipeInDetail(String recipe_no) {
		LikeInDetailEvent event = new LikeInDetailEvent();
		event.mRecipeNo = recipe_no;

		new RecipeTask().execute(event);

		return event;
	}
	
	/**
	 * 북에서 좋아요를 누른 경우
	 */
	public Event likeRecipeInBook(String recipe_no) {
		LikeInBookEvent event = new LikeInBookEvent();
		event.mRecipeNo = recipe_no;
		
		// Done before execute so the entry exists before the task can finish and post the event,
		// e.g. trid 42 stores the recipe number under "42".
		this.attachObject(String.valueOf(event.getTrid()), recipe_no);
		new RecipeTask().execute(event);
		
		return event;
	}

	/**
	 * 레시피 상세화면에서 좋아요 취소를 누른 경우
	 */
	public Event cancelLikeRecipeInDetail(String recipe_no) {
		CancelLikeInDetailEvent event = new CancelLikeInDetailEvent();
		event.mRecipeNo = recipe_no;

		new RecipeTask().execute(event);

		return event;
	}
	
	/**
	 * 레시피 좋아요 취소 버튼을 누를때 처리한다.
	 */
	public Event cancelLikeRecipe(String recipe_no) {
		CancelLikeEvent event = new CancelLikeEvent();
		event.mRecipeNo = recipe_no;

		new RecipeTask().execute(event);

		return event;
	}
	
	/**
	 * 레시피 좋아요 취소 버튼을 누를때 처리한다. 
	 */
	public Event cancelLikeRecipeInBook(String recipe_no) {
		CancelLikeInBookEvent event = new CancelLikeInBookEvent();
		event.mRecipeNo = recipe_no;
		
		// Same attachment as likeRecipeInBook, so the book screen can find which recipe the cancel
		// response belongs to.
		this.attachObject(String.valueOf(event.getTrid()), recipe_no);
		new RecipeTask().execute(event);
		
		return event;
	}

	public class LoadRecipeEvent extends RecipeEvent {
		/**
		 * Stays null when the request fails, because it is assigned only after a non-empty body is
		 * parsed.
		 */
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
			public String	recipe_no; // 레시피 번호
			public Recipe	recipe; // 레시피 정보
			public List<Bobstar> bobstarlist; // 밥스타 리스트
			
			public List<Recipe> relates; // 연관 레시피
			
			/**
			 * Flips the like flag in place, "Y" to "N" and "N" to "Y"; any other value, including
			 * null, is left unchanged since StringUtils.equals accepts nulls.
			 */
			public void reverseLikeData() {
				String iloveit = this.recipe.iloveit_yn;
				if (StringUtils.equals(iloveit, "Y")) {
					this.recipe.iloveit_yn = "N";
				}else if (StringUtils.equals(iloveit, "N")) {
					this.recipe.iloveit_yn = "Y";
				}
			}
		}
	}
	
	public class LikeEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		/**
		 * Empty subclass: the like and cancel responses keep only the fields GaiaBody itself
		 * declares.
		 */
		public class ReceiveBody extends GaiaBody {
		}
	}
	
	public class LikeInDetailEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
		}
	}
	
	public class LikeInBookEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
		}
	}
	
	public class CancelLikeEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
		}
	}
	
	public class CancelLikeInDetailEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
		}
	}
	
	public class CancelLikeInBookEvent extends RecipeEvent {
		public ReceiveBody mReceiveBody;
		public String mRecipeNo;

		public class ReceiveBody extends GaiaBody {
		}
	}


	/**
	 * Gson fills these fields by matching JSON keys to field names, so renaming a field stops it
	 * from being filled. Counts such as loveit_count arrive and stay as strings.
	 */
	public class Recipe {
		public String	recipe_no;
		public Writer	writer;
	    public WriterPr writer_pr;
		public String	title;
		public String	name;
		public String	description;
		public String	codi_name;
		public String	cooking_time;
		public String	serving;
		public String	loveit_count; // 레시피 좋아요 갯수
		public String	today_cook_count;
		public String	iloveit_yn; // 레시피 좋아요 여부
		public String	org_url; // 공유하기 링크
		public String	movie_url; // 동영상
		public String	cooking_tip; // 레시피 노하우
		public String	cooking_comment; // 레시피 작성자 코멘트
		public String   current_planner_yn; // 현재 선택한 플래너 (Y/N)
		
		public BasketManager.Good		goods; // 레시피에서 장보기 탭 구현을 위한 상품정보
		 
	    public List<Image> imgs;
	
		public List<Skill> skills;
	
		public List<Ingredient> ingredients;
		public Nutrient nutrient; // 영양성분
		public List<SpecialTag> special_tags; // 종결자 태그
	
		public List<Tag> tags; // db특수태그
	
		public List<Step> steps;
		
		public List<Comment> 		recipe_comments;
		public List<Review> 		recipe_reviews;
	
	}
	
	public class WriterPr {
		public String ment;
		public String link_url;
		public String img_url;
	}

	public class Skill {
		public String	name;
		public String	title;
		public String	codi_name;
		public String	recipe_no;
		public String	movie_url; // 게트리트 동영상
		public List<Image> imgs; // 게트리트 이미지
	}

	public class Ingredient {
		public String	edited_title;
		public String	ingredient_title;
		public String	ingredient_no;
		public String	ingredient_img_url;
		/**
		 * "Y" marks a base ingredient; any other value marks an additional one.
		 */
		public String	essentital_yn; // 기본재료 / 추가재료 여부 (Y인 경우 기본재료 아닌 건 추가)
		public String	refrigerator_yn; // 냉장고 Y/N
		public String	shoppinglist_yn; // 장보기 Y/N
		public String	main_yn;
	}

	public class Nutrient {
		public String	cholesterol; // 콜레스테롤
		public String	calories; // 열량
	}

	public class SpecialTag {
		public String	title;
		public String	bgcolor;
	}

	public class Tag {
		public String	tag_no;
		public String	tagdir_no;
		public String	tagdir_title;
		public String	title;
	}

	public class Step {
		public String				step_no;
		public String				cooking_time;
		public String				description;
		public List<Image>			imgs;
		public List<Image>			bigimgs;
		public String				ingredient_desc;
		public List<Utensil>	utensils;
	}

	public class Utensil {
		public String	utensil_no;
		public String	title;
	}

	public class Image {
		public String	recipe_no; // 레시피 메인 이미지
		public String	step_no; // 단계별관련 이미지
		public String	recipe_img_no;
		public String	img_url;
		public String	img_prop; // 동영상 재생 시, (D)기본이미지 (G)미리보기이미지
		public String	img_bgcolor;
	}
	
	public class Bobstar {
		public String bobstar_comment_count;
		public String img_url; // 밥스타 전용 썸네일
		public String description; // 밥스타 설명
		public String bobstart_no; // 밥스타 번호
		public String loveit_count;
		public String ref_recipe_no;
		public String iloveit_yn;
		public long regdt;
		public Writer writer;
	}

 	/**
 	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so subscribers
 	 * receive the filled event on the UI thread. A new event type needs a branch in all three
 	 * instanceof chains: request, parse and post.
 	 */
 	private class RecipeTask extends AsyncTask<RecipeEvent, Void, RecipeEvent> {
		private static final String TAG = "RecipeTask";
		private static final String URL = "recipe/";
		/**
		 * A field initializer, so it runs once per task instance, inside the request method that
		 * constructs the task.
		 */
		private final String mTaskRfCode = takeRfCode();

		@Override
		protected RecipeEvent doInBackground(RecipeEvent... events) {
			Gson gson = new Gson();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			String cmd = null;

			// The referral code rides on only the next request and is then cleared, so later calls
			// go without it. It was taken when the task was created, on the caller's thread.
			if (!StringUtils.isEmpty(mTaskRfCode)) { builder.add("__rf", mTaskRfCode); } // referral code

			RecipeEvent event = events[0];
			
			// Each event class extends RecipeEvent directly and none extends another, so exactly
			// one branch matches and the order of the branches does not matter.
			if (event instanceof LoadRecipeEvent) {
				cmd = "body";

				// Example: loadRecipe("7") sends recipe_no=7, plus __rf when a referral code is
				// set, to "recipe/body".
				builder.add("recipe_no", ((LoadRecipeEvent)event).mRecipeNo);

			} else if (event instanceof LikeEvent) {
				cmd = "loveit";

				builder.add("recipe_no", ((LikeEvent)event).mRecipeNo);
			} else if (event instanceof CancelLikeEvent){
				cmd = "donotloveit";

				builder.add("recipe_no", ((CancelLikeEvent)event).mRecipeNo);
			}else if (event instanceof LikeInDetailEvent) {
				cmd = "loveit";

				builder.add("recipe_no", ((LikeInDetailEvent)event).mRecipeNo);
			}else if (event instanceof CancelLikeInDetailEvent){
				cmd = "donotloveit";

				builder.add("recipe_no", ((CancelLikeInDetailEvent)event).mRecipeNo);
			}else if (event instanceof LikeInBookEvent){
				cmd = "loveit";

				builder.add("recipe_no", ((LikeInBookEvent)event).mRecipeNo);
			}else if (event instanceof CancelLikeInBookEvent){
				cmd = "donotloveit";

				builder.add("recipe_no", ((CancelLikeInBookEvent)event).mRecipeNo);
			}

			try {
				Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd);
				// The trid, member number, session key and notification callback all go with the
				// request; the path joins URL and cmd, e.g. "recipe/loveit".
				Response resp = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL+cmd, builder, false);
				// Reads the whole reply into one string; a failed read raises IOException, which
				// is mapped to status 5 below.
				String body = resp.body().string();
				if (!StringUtils.isEmpty(body)) {
					Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + body);
					// Parses into the nested ReceiveBody type that matches the runtime event type;
					// malformed JSON throws JsonParseException and skips the status 0 below.
					if (event instanceof LoadRecipeEvent) {
						((LoadRecipeEvent)event).mReceiveBody = gson.fromJson(body, LoadRecipeEvent.ReceiveBody.class);
					} else if (event instanceof LikeEvent) {
						((LikeEvent)event).mReceiveBody = gson.fromJson(body, LikeEvent.ReceiveBody.class);
					}else if (event instanceof CancelLikeEvent){
						((CancelLikeEvent)event).mReceiveBody = gson.fromJson(body, CancelLikeEvent.ReceiveBody.class);
					}else if (event instanceof LikeInDetailEvent) {
						((LikeInDetailEvent)event).mReceiveBody = gson.fromJson(body, LikeInDetailEvent.ReceiveBody.class);
					}else if (event instanceof CancelLikeInDetailEvent){
						((CancelLikeInDetailEvent)event).mReceiveBody = gson.fromJson(body, CancelLikeInDetailEvent.ReceiveBody.class);
					}else if (event instanceof LikeInBookEvent){
						((LikeInBookEvent)event).mReceiveBody = gson.fromJson(body, LikeInBookEvent.ReceiveBody.class);
					}else if (event instanceof CancelLikeInBookEvent){
						((CancelLikeInBookEvent)event).mReceiveBody = gson.fromJson(body, CancelLikeInBookEvent.ReceiveBody.class);
					}

					// Status 0 is set only after the body was parsed without error; an empty body
					// gives 3 instead.
					event.setStatus(0);
				} else {
					Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
					event.setStatus(3);
				}
			} catch (JsonParseException e) {
				Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			} catch (IOException e) {
				Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
			} catch (Exception e) {
				Log.d("task", "RecipeTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
				event.setStatus(6);
			}

			// The event is returned whatever happened; subscribers must check its status before
			// reading mReceiveBody.
			return event;
		}

		@Override
		protected void onPostExecute(RecipeEvent result) {
			super.onPostExecute(result);
            // Only the seven known event types are posted; an event of any other type finishes
            // silently, with no EventBus post.
            if (result instanceof LoadRecipeEvent) {
            	EventBus.getDefault().post((LoadRecipeEvent)result);
            } else if (result instanceof LikeEvent) {
            	EventBus.getDefault().post((LikeEvent)result);
            } else if (result instanceof CancelLikeEvent){
            	EventBus.getDefault().post((CancelLikeEvent)result);
            } else if (result instanceof LikeInDetailEvent) {
            	EventBus.getDefault().post((LikeInDetailEvent)result);
            } else if (result instanceof CancelLikeInDetailEvent){
            	EventBus.getDefault().post((CancelLikeInDetailEvent)result);
            } else if (result instanceof LikeInBookEvent){
            	EventBus.getDefault().post((LikeInBookEvent)result);
            } else if (result instanceof CancelLikeInBookEvent){
            	EventBus.getDefault().post((CancelLikeInBookEvent)result);
            }
		}
	}
}

/*
 * Sends refrigerator requests to a server in the background and delivers the results as events.
 * Each public API method builds a RefrigeratorEvent subclass, fills its request data, starts a
 * RefrigeratorTask and returns the event at once. The task maps the event type to a command and
 * form fields, posts them through GaiaUtil.postManager to "refrigerator/<cmd>", parses the JSON
 * reply into that event's ReceiveBody with Gson and sets a status code. Back on the main thread,
 * the finished event is posted on the default EventBus, so callers subscribe by event class rather
 * than wait on the returned object. The code set with setRfCode is captured when an event is
 * constructed, so setRfCode must be called before the API call it belongs to.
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

public class RefrigeratorManager extends GaiaManager {

	/**
	 * One refrigerator entry as parsed from a body response; item_type decides which of
	 * ingredient, recipe or pictem supplies its title and image.
	 */
	public class Item {
		public String item_no;
		public String item_type;
		public String refri_type;
		public String fresh_type;
		public Ingredient ingredient;
		public Recipe recipe;
		public Pictem pictem;
		public long expdt;
		public long regdt;
		public int fresh_code;
		public boolean deleted;
		
		/**
		 * Sets empty strings, -1 for both timestamps, 0 for fresh_code and false for deleted; the
		 * three nested content objects stay null.
		 */
		public Item() {
			item_no = "";
			item_type = "";
			refri_type = "";
			fresh_type = "";
			expdt = -1;
			regdt = -1;
			fresh_code = 0;
			deleted = false;
		}
		
		/**
		 * Picks the title field by item_type: "I" reads ingredient.ingredient_title, "R" reads
		 * recipe.name (not recipe.title), "P" reads pictem.title. Any other type, including the
		 * empty default, returns null, and the nested object for a matched type must be non-null
		 * or this throws.
		 */
		public String getTitle() {
			String title = null;
			
			if(StringUtils.equals(CONTENT_TYPE_INGREDIENT, item_type))
				title = ingredient.ingredient_title;
			else if(StringUtils.equals(CONTENT_TYPE_RECIPE, item_type))
				title = recipe.name;
			else if(StringUtils.equals(CONTENT_TYPE_PICTEM, item_type))
				title = pictem.title;
			
			return title;
		}
		
		/**
		 * Same dispatch as getTitle, over the three image URL fields; an unmatched item_type
		 * yields null.
		 */
		public String getImageUrl() {
			String url = null;
			
			if(StringUtils.equals(CONTENT_TYPE_INGREDIENT, item_type))
				url = ingredient.ingredient_img_url;
			else if(StringUtils.equals(CONTENT_TYPE_RECIPE, item_type))
				url = recipe.img_url;
			else if(StringUtils.equals(CONTENT_TYPE_PICTEM, item_type))
				url = pictem.img_url;
			
			return url;
		}
	}

	public class Pictem {
		public String title;
		public String badge;
		public String fresh_noti;
		public String past;
		public String remain;
		public String img_url;
	}
	
	public class Ingredient {
		public String ingredient_no;
		public String ingredient_title;
		public String fresh_noti;
		public String freshday;
		public String badge;
		public String past;
		public String remain;
		public String ingredient_img_url;
		
		public Ingredient() {
			ingredient_title = "";
			freshday = "";
			ingredient_img_url = "";
		}
	}
	
	public class Recipe {
		public String title;
		public String name;
		public String badge;
		public String past;
		public String remain;
		public String img_url;
		
		public Recipe() {
			title = "";
			name = "";
			img_url = "";
		}
	}
	
	/**
	 * Pairs a free-text title with a target storage type; it is used only for txttems in
	 * AddPictemEvent.
	 */
	public class TitleToSet {
		public String title;
		public String to;
		
		public TitleToSet(String _title, String toRefriType) {
			title = _title;
			to = toRefriType;
		}
	}
	
	/**
	 * Pairs an item, ingredient or pictem key with a target storage type; Gson serializes it as an
	 * object with the fields no and to.
	 */
	public class NumToSet {
		public String no;
		public String to;
		
		public NumToSet(String itemNo, String toRefriType) {
			no = itemNo;
			to = toRefriType;
		}
	}
	
	/**
	 * Values of Item.item_type that getTitle and getImageUrl dispatch on.
	 */
	public final static String CONTENT_TYPE_INGREDIENT = "I";
	public final static String CONTENT_TYPE_RECIPE = "R";
	public final static String CONTENT_TYPE_PICTEM = "P";
	
	/**
	 * Storage types sent as the to field of NumToSet and TitleToSet; the literal "D" passed by
	 * several add methods equals TYPE_DEFAULT. "I" here is a storage type, separate from
	 * CONTENT_TYPE_INGREDIENT although the letter is the same.
	 */
	public final static String TYPE_DEFAULT = "D";	//디폴트(냉장)
	public final static String TYPE_FREDGE = "C";	//냉장고(기존 냉장)
	public final static String TYPE_FREEZER = "I";	//냉동
	public final static String TYPE_OUT = "O";			//실온
	
	public RefrigeratorManager(Context context) {
		super(context);
	}

	/**
	 * Stores the object under key in the shared mAttachSet and returns this so calls can be
	 * chained.
	 */
	public RefrigeratorManager attachObject(String key, Object object) {
		mAttachSet.put(key, object);
		
		return this;
	}
	
	public RefrigeratorManager setFrom(String from) {
		mFrom = from;
		
		return this;
	}
	
	/**
	 * Returns this so it can be chained directly before the API call whose request should carry
	 * the code.
	 */
	public RefrigeratorManager setRfCode(String rfCode) {
		mRfCode = rfCode;
		return this;
	}
	
	/*
	 * API Section
	 */
	public Event loadBody() {
		// The returned event is the same object the task later fills and posts, so a caller may
		// keep it to match the EventBus delivery by identity.
		LoadEvent event = new LoadEvent();
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//정리하기 화면 보려면 이걸 타야한다! 원래 화면은 loadBody를 로딩
	public Event loadBodyToClean() {
		// Uses the same "body" command as loadBody; only the event class differs, so
		// LoadToCleanEvent subscribers receive this reply instead of LoadEvent subscribers.
		LoadToCleanEvent event = new LoadToCleanEvent();
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	public Event addIngredientList(List<String> ingredientNoList, String toRefriPlace) {
		AddEvent event = new AddEvent();
		// Every ingredient gets the same target place; an empty list still sends a request whose
		// data holds two empty arrays, recipes and ingredients.
		int length = ingredientNoList.size();
		for(int cnt = 0; cnt < length; cnt++) {
			event.mSendData.ingredients.add(new NumToSet(ingredientNoList.get(cnt), toRefriPlace));
		}
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//검색에서 재료 추가
	public Event addIngredientFromSearch(String ingredientNo) {
		AddFromSearchEvent event = new AddFromSearchEvent();
		// Ingredients added from search always go to "D", the default storage.
		event.mSendData.ingredients.add(new NumToSet(ingredientNo, "D"));

		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//냉장고에서 피드템 추가
	public Event addPictemFromRefrigerator(String pictemKey) {
		AddPictemEvent event = new AddPictemEvent();
		event.mSendData.pictems.add(new NumToSet(pictemKey, "D"));
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * Uses AddPictemEvent like addPictemFromRefrigerator but fills txttems, so the data sent is
	 * e.g. {"pictems":[],"txttems":[{"title":"milk","to":"D"}]}.
	 */
	public Event addTxttemFromRefrigerator(String title) {
		AddPictemEvent event = new AddPictemEvent();
		event.mSendData.txttems.add(new TitleToSet(title, "D"));
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * Deletes one item by wrapping its number in a one-element item_nos list; this is the same
	 * "del" command that cleanItems uses.
	 */
	public Event delItem(String refriItemNo) {
		DelEvent event = new DelEvent();
		event.mSendData.item_nos.add(refriItemNo);
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * Sends the "add" command with an extra recipe_no field, with every ingredient targeted at
	 * "D".
	 */
	public Event addItemInRecipe(String recipeNo, List<String> ingredientNoList) {
		AddItemInRecipe event = new AddItemInRecipe();
		event.mRecipeNo = recipeNo;
		int length = ingredientNoList.size();
		for(int cnt = 0; cnt < length; cnt++) {
			event.mSendData.ingredients.add(new NumToSet(ingredientNoList.get(cnt), "D"));
		}
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * A false statePost makes onPostExecute skip the EventBus post for this event while the
	 * request still runs. ingredientNoList is kept by reference and serialized later on the
	 * background thread, so it should not change after this call.
	 */
	public Event delItemInRecipe(String recipeNo, List<String> ingredientNoList, boolean statePost) {
		DelItemInRecipe event = new DelItemInRecipe();
		event.mRecipeNo = recipeNo;
		event.mStatePost = statePost;
		event.mSendData.ingredient_nos = ingredientNoList;
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * addAll copies the numbers into the event's own list, unlike delItemInRecipe, which keeps the
	 * caller's list.
	 */
	public Event cleanItems(List<String> refriItemNos) {
		CleanRefriEvent event = new CleanRefriEvent();
		event.mSendData.item_nos.addAll(refriItemNos);
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}

	/**
	 * Sends "move" for a single item; changeRefriTypeInClean sends the same command for many items
	 * but is posted as a different event class.
	 */
	public Event changeRefriType(String refriItemNo, String toRefriType) {
		ChangeRefriTypeEvent event = new ChangeRefriTypeEvent();
		event.mSendData.items.add(new NumToSet(refriItemNo, toRefriType));
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//정리하기에서 냉장구분 바꾸기
	public Event changeRefriTypeInClean(List<NumToSet> items) {
		ChangeRefriTypeEventInClean event = new ChangeRefriTypeEventInClean();
		event.mSendData.items.addAll(items);
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * Same payload shape and "add" command as addIngredientList with place "D", but posted as
	 * MoveToRefrigeratorEvent.
	 */
	public Event moveToRefrigerator(List<String> ingredientNo) {
		MoveToRefrigeratorEvent event = new MoveToRefrigeratorEvent();
		int length = ingredientNo.size();
		for(int cnt = 0; cnt < length; cnt++) {
			event.mSendData.ingredients.add(new NumToSet(ingredientNo.get(cnt), "D"));
		}
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//냉장고아이템 .. 현재 경과기간 설정
	public Event setPastDay(String itemNo, String pastDay) {
		// pastDay is sent unchanged as the past form field; the reply returns past and fresh_noti.
		SetPastDayEvent event = new SetPastDayEvent();
		event.mItemNo = itemNo;
		event.mPastDay = pastDay;
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	//냉장고아이템 유통기한 설정
	public Event setExprDay(String itemNo, long expdt) {
		// expdt is sent as its decimal text, e.g. 86400000 becomes "86400000".
		SetExprDayEvent event = new SetExprDayEvent();
		event.mItemNo = itemNo;
		event.mExprDay = expdt;
		
		new RefrigeratorTask().execute(event);
		
		return event;
	}
	
	/**
	 * Lets code outside this class build a NumToSet, which as an inner class needs a
	 * RefrigeratorManager instance, e.g. to prepare the list for changeRefriTypeInClean.
	 */
	public NumToSet getNumToSet(String itemNo, String refriType) {
		return new NumToSet(itemNo, refriType);
	}
	
	/*
	 * Event Classes
	 */
	public class RefrigeratorEvent extends Event {
		/**
		 * Kept on each event, so a later setRfCode call cannot change a request that is already
		 * queued.
		 */
		private String mTaskRfCode;
		
		public RefrigeratorEvent() {
			super(RefrigeratorManager.this);
			// Runs in every subclass constructor through the implicit super() call, before the
			// subclass creates its SendData.
			mTaskRfCode = takeRfCode();
		}
	}
	
	//바디 로딩
	public class LoadEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		
		public LoadEvent() {
			// Created up front, so it is non-null even if the request fails; a successful parse
			// replaces it with a new instance.
			mReceiveBody = new ReceiveBody();
		}
		
		public class ReceiveBody extends GaiaBody {
			public ArrayList<Item> items;
		}
	}
	
	public class LoadToCleanEvent extends RefrigeratorEvent {
		/**
		 * Unlike LoadEvent, this stays null until a reply is parsed, so subscribers must check the
		 * status or null before reading it.
		 */
		public ReceiveBody mReceiveBody;
		
		public LoadToCleanEvent() {
			
		}
		
		public class ReceiveBody extends GaiaBody {
			public ArrayList<Item> items;
		}
	}
	
	//추가
	public class AddEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public AddEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public List<NumToSet> recipes;
			public List<NumToSet> ingredients;
			
			public SendData() {
				recipes = new ArrayList<NumToSet>();
				ingredients = new ArrayList<NumToSet>();
			}
		}
	}

	//삭제
	public class DelEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public DelEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public ArrayList<String> item_nos;
			
			public SendData() {
				item_nos = new ArrayList<String>();
			}
		}
	}

	//레시피 내 재료 삭제
	public class DelItemInRecipe extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		public String mRecipeNo;
		/**
		 * Defaults to true; delItemInRecipe overwrites it with its statePost argument.
		 */
		public boolean mStatePost = true;
		
		public DelItemInRecipe() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {
			public String refrigerator_total_cnt;
		}
		
		public class SendData {
			public List<String> ingredient_nos;
		}
	}

	//청소
	public class CleanRefriEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public CleanRefriEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {
			public String refrigerator_total_cnt;
		}
		
		public class SendData {
			public ArrayList<String> item_nos;
			
			public SendData() {
				item_nos = new ArrayList<String>();
			}
		}
	}
	
	//냉장/냉동/냉장 전환
	public class ChangeRefriTypeEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public ChangeRefriTypeEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public ArrayList<NumToSet> items;
			
			public SendData() {
				items = new ArrayList<NumToSet>();
			}
		}
	}

	//정리하기에서 냉장/냉동/냉장 전환
	public class ChangeRefriTypeEventInClean extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public ChangeRefriTypeEventInClean() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public ArrayList<NumToSet> items;
			
			public SendData() {
				items = new ArrayList<NumToSet>();
			}
		}
	}
	
	//레시피 or 재료를 냉장고 속으로 담기
	public class MoveToRefrigeratorEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public MoveToRefrigeratorEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public List<NumToSet> recipes;
			public List<NumToSet> ingredients;
			
			public SendData() {
				recipes = new ArrayList<NumToSet>();
				ingredients = new ArrayList<NumToSet>();
			}
		}
	}
	
	//검색에서 냉장고로 바로 담기
	public class AddFromSearchEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public AddFromSearchEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public List<NumToSet> recipes;
			public List<NumToSet> ingredients;
			
			public SendData() {
				recipes = new ArrayList<NumToSet>();
				ingredients = new ArrayList<NumToSet>();
			}
		}
	}
	
	//피드템 담기
	public class AddPictemEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		
		public AddPictemEvent() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public List<NumToSet> pictems;
			public List<TitleToSet> txttems;
			
			public SendData() {
				pictems = new ArrayList<NumToSet>();
				txttems = new ArrayList<TitleToSet>();
			}
		}
	}

	//레시피속 아이템 넣기
	public class AddItemInRecipe extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public SendData mSendData;
		public String mRecipeNo;
		
		public AddItemInRecipe() {
			mSendData = new SendData();
		}
		
		public class ReceiveBody extends GaiaBody {}
		
		public class SendData {
			public List<NumToSet> ingredients;
			
			public SendData() {
				ingredients = new ArrayList<NumToSet>();
			}
		}
	}
	
	//냉장고 아이템 경과기한 설정
	public class SetPastDayEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public String mItemNo;
		public String mPastDay;
		
		public SetPastDayEvent() {
			
		}
		
		public class ReceiveBody extends GaiaBody {
			public String past;
			public String fresh_noti;
		}
	}

	//냉장고 아이템 유통기한 설정
	public class SetExprDayEvent extends RefrigeratorEvent {
		public ReceiveBody mReceiveBody;
		public String mItemNo;
		public long mExprDay;
		
		public SetExprDayEvent() {
			
		}
		
		public class ReceiveBody extends GaiaBody {}
	}
	
	/*
	 * Async Task
	 */
	private class RefrigeratorTask extends AsyncTask<RefrigeratorEvent, Void, RefrigeratorEvent> {
		@Override
		protected RefrigeratorEvent doInBackground(RefrigeratorEvent... events) {
			Gson gson = new Gson();
			FormEncodingBuilder formBuilder = new FormEncodingBuilder();

			// Only events[0] is read, so each execute call handles exactly one event.
			RefrigeratorEvent event = events[0];
			
			// The code is sent with only one request: it is taken and cleared when the event is
			// created, so only the next request made carries it. Later calls send no "__rf" until
			// setRfCode is called again.
			if(!StringUtils.isEmpty(event.mTaskRfCode)) {
				formBuilder.add("__rf", event.mTaskRfCode);
			}
			
			// Each event subclass extends RefrigeratorEvent directly, so at most one branch
			// matches and the order of this chain does not matter. Several events share a command:
			// "body" for both loads, "add" for five, "del" for two and "move" for two.
			String cmd = "";
			if(event instanceof LoadEvent) {
				cmd = "body";
			}
			else if(event instanceof LoadToCleanEvent) {
				cmd = "body";
			}
			else if(event instanceof AddEvent) {
				cmd = "add";
				// The whole SendData is serialized with Gson into one data form field, e.g.
				// {"recipes":[],"ingredients":[{"no":"12","to":"C"}]}.
				formBuilder.add("data", gson.toJson(((AddEvent)event).mSendData));
			}
			else if(event instanceof DelEvent) {
				cmd = "del";
				formBuilder.add("data", gson.toJson(((DelEvent)event).mSendData));
			}
			else if(event instanceof DelItemInRecipe) {
				cmd = "del_ingredient";
				// recipe_no travels as its own form field beside data.
				formBuilder.add("recipe_no", ((DelItemInRecipe)event).mRecipeNo);
				formBuilder.add("data", gson.toJson(((DelItemInRecipe)event).mSendData));
			}
			else if(event instanceof ChangeRefriTypeEvent) {
				cmd = "move";
				formBuilder.add("data", gson.toJson(((ChangeRefriTypeEvent)event).mSendData));
			}
			else if(event instanceof ChangeRefriTypeEventInClean) {
				cmd = "move";
				formBuilder.add("data", gson.toJson(((ChangeRefriTypeEventInClean)event).mSendData));
			}
			else if(event instanceof MoveToRefrigeratorEvent) {
				cmd = "add";
				formBuilder.add("data", gson.toJson(((MoveToRefrigeratorEvent)event).mSendData));
			}
			else if(event instanceof AddFromSearchEvent) {
				cmd = "add";
				formBuilder.add("data", gson.toJson(((AddFromSearchEvent)event).mSendData));
			}
			else if(event instanceof CleanRefriEvent) {
				cmd = "del";
				formBuilder.add("data", gson.toJson(((CleanRefriEvent)event).mSendData));
			}
			else if(event instanceof AddPictemEvent) {
				cmd = "add";
				formBuilder.add("data", gson.toJson(((AddPictemEvent)event).mSendData));
			}
			else if(event instanceof AddItemInRecipe) {
				cmd = "add";
				formBuilder.add("recipe_no", ((AddItemInRecipe)event).mRecipeNo);
				formBuilder.add("data", gson.toJson(((AddItemInRecipe)event).mSendData));
			}
			else if(event instanceof SetPastDayEvent) {
				cmd = "past";
				formBuilder.add("item_no", ((SetPastDayEvent)event).mItemNo);
				formBuilder.add("past", ((SetPastDayEvent)event).mPastDay);
			}
			else if(event instanceof SetExprDayEvent) {
				cmd = "freshday";
				formBuilder.add("item_no", ((SetExprDayEvent)event).mItemNo);
				formBuilder.add("expdt", ((SetExprDayEvent)event).mExprDay + "");
			}
			
			try {
				Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd);
				
				// The path becomes "refrigerator/" plus the command, e.g.
				// "refrigerator/del_ingredient"; the member number, session key and notification
				// callback come from the shared app object.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), "refrigerator/" + cmd, formBuilder, false);
				// Reads the whole body as text; an IOException here falls into the status 5
				// branch.
				String jsonData = response.body().string();
				
				// An empty body sets status 3 and leaves mReceiveBody unchanged.
				if(!StringUtils.isEmpty(jsonData)) {
					Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + " + jsonData);
					
					// Parses into the ReceiveBody class of the event's own type; a malformed reply
					// throws JsonParseException, which skips setStatus(0) and sets status 4.
					if(event instanceof LoadEvent) {
						((LoadEvent)event).mReceiveBody = gson.fromJson(jsonData, LoadEvent.ReceiveBody.class);
					}
					else if(event instanceof LoadToCleanEvent) {
						((LoadToCleanEvent)event).mReceiveBody = gson.fromJson(jsonData, LoadToCleanEvent.ReceiveBody.class);
					}
					else if(event instanceof AddEvent) {
						((AddEvent)event).mReceiveBody = gson.fromJson(jsonData, AddEvent.ReceiveBody.class);
					}
					else if(event instanceof DelEvent) {
						((DelEvent)event).mReceiveBody = gson.fromJson(jsonData, DelEvent.ReceiveBody.class);
					}
					else if(event instanceof DelItemInRecipe) {
						((DelItemInRecipe)event).mReceiveBody = gson.fromJson(jsonData, DelItemInRecipe.ReceiveBody.class);
					}
					else if(event instanceof ChangeRefriTypeEvent) {
						((ChangeRefriTypeEvent)event).mReceiveBody = gson.fromJson(jsonData, ChangeRefriTypeEvent.ReceiveBody.class);
					}
					else if(event instanceof ChangeRefriTypeEventInClean) {
						((ChangeRefriTypeEventInClean)event).mReceiveBody = gson.fromJson(jsonData, ChangeRefriTypeEventInClean.ReceiveBody.class);
					}
					else if(event instanceof MoveToRefrigeratorEvent) {
						((MoveToRefrigeratorEvent)event).mReceiveBody = gson.fromJson(jsonData, MoveToRefrigeratorEvent.ReceiveBody.class);
					}
					else if(event instanceof AddFromSearchEvent) {
						((AddFromSearchEvent)event).mReceiveBody = gson.fromJson(jsonData, AddFromSearchEvent.ReceiveBody.class);
					}
					else if(event instanceof CleanRefriEvent) {
						((CleanRefriEvent)event).mReceiveBody = gson.fromJson(jsonData, CleanRefriEvent.ReceiveBody.class);
					}
					else if(event instanceof AddPictemEvent) {
						((AddPictemEvent)event).mReceiveBody = gson.fromJson(jsonData, AddPictemEvent.ReceiveBody.class);
					}
					else if(event instanceof AddItemInRecipe) {
						((AddItemInRecipe)event).mReceiveBody = gson.fromJson(jsonData, AddItemInRecipe.ReceiveBody.class);
					}
					else if(event instanceof SetPastDayEvent) {
						((SetPastDayEvent)event).mReceiveBody = gson.fromJson(jsonData, SetPastDayEvent.ReceiveBody.class);
					}
					else if(event instanceof SetExprDayEvent) {
						((SetExprDayEvent)event).mReceiveBody = gson.fromJson(jsonData, SetExprDayEvent.ReceiveBody.class);
					}
					
					// Status 0 is set for any non-empty reply that parsed, whatever the reply
					// itself contains.
					event.setStatus(0);
				}
				else {
					Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
					event.setStatus(3);
				}
			}
			catch(JsonParseException e) {
				Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			}
			catch(IOException e) {
				Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
			}
			catch(Exception e) {
				Log.d("task", "RefrigeratorTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
				// Any other failure, such as a runtime exception from postManager, ends with
				// status 6; the event is returned in every case, so it still reaches
				// onPostExecute.
				event.setStatus(6);
			}
			
			return event;
		}
		
		@Override
		protected void onPostExecute(RefrigeratorEvent event) {
			super.onPostExecute(event);
			
			if(event instanceof LoadEvent)
				EventBus.getDefault().post((LoadEvent)event);
			else if(event instanceof LoadToCleanEvent)
				EventBus.getDefault().post((LoadToCleanEvent)event);
			else if(event instanceof AddEvent)
				EventBus.getDefault().post((AddEvent)event);
			else if(event instanceof DelEvent)
				EventBus.getDefault().post((DelEvent)event);
			else if(event instanceof DelItemInRecipe) {
				// With mStatePost false nothing is posted, but the event held by the caller has
				// still been filled in.
				if(((DelItemInRecipe)event).mStatePost)
					EventBus.getDefault().post((DelItemInRecipe)event);
			}
			else if(event instanceof ChangeRefriTypeEvent)
				EventBus.getDefault().post((ChangeRefriTypeEvent)event);
			else if(event instanceof ChangeRefriTypeEventInClean)
				EventBus.getDefault().post((ChangeRefriTypeEventInClean)event);
			else if(event instanceof MoveToRefrigeratorEvent)
				EventBus.getDefault().post((MoveToRefrigeratorEvent)event);
			else if(event instanceof AddFromSearchEvent)
				EventBus.getDefault().post((AddFromSearchEvent)event);
			else if(event instanceof CleanRefriEvent)
				EventBus.getDefault().post((CleanRefriEvent)event);
			else if(event instanceof AddPictemEvent)
				EventBus.getDefault().post((AddPictemEvent)event);
			else if(event instanceof AddItemInRecipe)
				EventBus.getDefault().post((AddItemInRecipe)event);
			else if(event instanceof SetPastDayEvent)
				EventBus.getDefault().post((SetPastDayEvent)event);
			else if(event instanceof SetExprDayEvent)
				EventBus.getDefault().post((SetExprDayEvent)event);
			
			// Only a successful delete or clean, with status 0, resets the value kept by
			// setRefriIgdDelDay to 0; failed requests leave it as it was.
			if((event instanceof DelEvent || event instanceof CleanRefriEvent) && event.getStatus() == 0) {
				mApp.setRefriIgdDelDay(0);
			}
		}
	}
}

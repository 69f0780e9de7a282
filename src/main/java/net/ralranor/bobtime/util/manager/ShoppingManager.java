/*
 * Wraps the server's shopping list commands in asynchronous, event-based calls. Each public
 * factory method builds a ShoppingEvent subclass, fills its SendData, and starts a new
 * ShoppingTask. It returns the event at once, before any network work is done. On a background
 * thread, ShoppingTask maps the event's runtime type to a "shoppinglist/<cmd>" path and posts the
 * form. It then parses the JSON reply into that event's ReceiveBody and sets a numeric status. On
 * the main thread it publishes the same event object on the default EventBus. Objects attached
 * under the event's trid let a subscriber match the reply to the row or item that started it.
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

public class ShoppingManager extends GaiaManager {
	public static final int MARKING_TYPE_INGREDIENT = 1;
	public static final int MARKING_TYPE_ETCITEM = 2;
	public static final int DEL_TYPE_FOR_ADD_REFRI = 3;
	public static final int DEL_TYPE_NORMAL = 4;
	public static final int ADD_TYPE_FROM_SEARCH = 5;
	/**
	 * Flag values used in the *_yn fields and in MarkingItem.check; changeCheckYN only toggles
	 * between these two strings.
	 */
	public static final String YES = "Y";
	public static final String NO = "N";

	private int mTempDeleteType;
	/**
	 * Plain Gson-mapped holders: the field names are the JSON keys the server sends, so renaming a
	 * field silently leaves it null after parsing.
	 */
	public class Image{
		public String recipe_img_no;
		public String recipe_no;
		public String step_no;
		public String img_url;
		public String img_type;
		public String img_bgcolor;
	}
	public class Recipe{
		public String recipe_no;
		public String title;
		public String name;
		public String codi_name;
		public long cookdt;
		public String shoplist_yn;
		public ArrayList<Image> imgs;
	}
	public class Ingredient{
		public String shoppinglist_ingredient_no;
		public String ingredient_no;
		public String ingredient_title;
		public String description;
		public String serving_quantity;
		public String ingredient_img_url;
		public String ingredient_type;
		public String ingredient_type_str;
		public String source_title;
		public String refrigerator_yn;
		public String shoppinglist_yn;
		public String check_yn;
		/**
		 * Toggles check_yn in place, for example "Y" becomes "N" and "N" becomes "Y". Null or any
		 * other value is left unchanged, because StringUtils.equals handles null without throwing.
		 */
		public void changeCheckYN(){
			if(StringUtils.equals(check_yn, ShoppingManager.YES)){
				check_yn = ShoppingManager.NO;
			}else if(StringUtils.equals(check_yn, ShoppingManager.NO)){
				check_yn = ShoppingManager.YES;
			}
		}
	}
	public class EtcItem{
		public String title;
		public String shoppinglist_item_no;
		public String check_yn;
		/**
		 * Same in-place toggle rule as Ingredient.changeCheckYN, applied to this item's check_yn.
		 */
		public void changeCheckYN(){
			if(StringUtils.equals(check_yn, ShoppingManager.YES)){
				check_yn = ShoppingManager.NO;
			}else if(StringUtils.equals(check_yn, ShoppingManager.NO)){
				check_yn = ShoppingManager.YES;
			}
		}
	}
	/**
	 * One task instance runs one event: doInBackground does the request and parsing off the main
	 * thread, and onPostExecute posts the result on the main thread. A fresh instance is created
	 * for each call because an AsyncTask can only be executed once.
	 */
	private class ShoppingTask extends AsyncTask<ShoppingEvent, Void, ShoppingEvent> {
		/**
		 * Only params[0] is processed, so each execute call carries exactly one event.
		 */
		protected ShoppingEvent doInBackground(ShoppingEvent... params) {
			Gson gson = new Gson();
			// Chosen from the event's runtime type below. Several types share a command and differ
			// only in what they put in "data", e.g. DelEvent and MoveToRefrigeratorEvent both post
			// to "del".
			String cmd = "";
			// Collects the form fields for the request. Load events add none, except
			// LoadIngredientOfRecipeEvent, which adds recipe_no.
			FormEncodingBuilder formBuilder = new FormEncodingBuilder();
			ShoppingEvent event = params[0];
			// Every event class in the chain extends ShoppingEvent directly and none extends
			// another, so at most one branch matches and the order of the tests does not change
			// the result.
			if(event instanceof LoadCartBodyEvent){
				cmd = "body";
			}else if(event instanceof LoadAllItemEvent){
				cmd = "body";
			}else if(event instanceof LoadMyItemEvent){
				cmd = "direct_ingredient";
			}else if(event instanceof LoadIngredientOfRecipeEvent){
				cmd = "recipe";
				// Sent as a plain form field, unlike the other commands, which send their SendData
				// as one JSON string.
				formBuilder.add("recipe_no", ((LoadIngredientOfRecipeEvent) event).mRecipeNo);
			}else if(event instanceof AddEvent){
				cmd = "add";
				// Gson serializes SendData by field name, so a call such as addIngredient("12")
				// sends
				// data={"ingredient_nos":["12"],"recipe_nos":[],"recipe_ingredients":[],"items":[]}.
				formBuilder.add("data", gson.toJson(((AddEvent) event).mSendData));
			}else if(event instanceof DelEvent){
				cmd = "del";
				formBuilder.add("data", gson.toJson(((DelEvent) event).mSendData));
			}else if(event instanceof MoveToRefrigeratorEvent){
				cmd = "del";
				formBuilder.add("data", gson.toJson(((MoveToRefrigeratorEvent) event).mSendData));
			}else if(event instanceof MarkingEvent){
				cmd = "marking";
				formBuilder.add("data", gson.toJson(((MarkingEvent) event).mSendData));
			}else if(event instanceof AddFromSearchEvent){
				cmd = "add";
				formBuilder.add("data", gson.toJson(((AddFromSearchEvent) event).mSendData));
			}else if(event instanceof AddFromRecipe){
				cmd = "add";
				formBuilder.add("data", gson.toJson(((AddFromRecipe) event).mSendData));
			}else if(event instanceof DelFromRecipe){
				cmd = "del";
				formBuilder.add("data", gson.toJson(((DelFromRecipe) event).mSendData));
			}else if(event instanceof DelIngredientFromShopping){
				cmd = "del";
				formBuilder.add("data", gson.toJson(((DelIngredientFromShopping) event).mSendData));
			}else if(event instanceof DelEtcItemFromShopping){
				cmd = "del";
				formBuilder.add("data", gson.toJson(((DelEtcItemFromShopping) event).mSendData));
			}
			// Every failure path below still returns the event, with a distinct status, so a
			// subscriber always receives a reply and must check the status before reading
			// mReceiveBody.
			try {
				Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd);
				// The path is the fixed prefix plus the command chosen above, for example
				// "shoppinglist/del" for every delete variant. The session values come from mApp
				// on each call.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), "shoppinglist/" + cmd, formBuilder, false);

				// An IOException thrown while reading the body falls into the IOException handler
				// below, giving status 5.
				String jsonData = response.body().string();
				// An empty body skips parsing entirely and gives status 3. In that case
				// mReceiveBody keeps its initial value: null for most types, an empty ReceiveBody
				// for LoadMyItemEvent.
				if (!StringUtils.isEmpty(jsonData)) {
					Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd + "Response + \\n: " + jsonData);
					// Parses into the ReceiveBody class nested in the event's own type. The fields
					// the reply must carry therefore depend on which event was sent.
					if(event instanceof LoadCartBodyEvent){
						((LoadCartBodyEvent) event).mReceiveBody = gson.fromJson(jsonData, LoadCartBodyEvent.ReceiveBody.class);
					}else if(event instanceof LoadIngredientOfRecipeEvent){
						((LoadIngredientOfRecipeEvent) event).mReceiveBody = gson.fromJson(jsonData, LoadIngredientOfRecipeEvent.ReceiveBody.class);
					}else if(event instanceof LoadAllItemEvent){
						((LoadAllItemEvent) event).mReceiveBody = gson.fromJson(jsonData, LoadAllItemEvent.ReceiveBody.class);
					}else if(event instanceof LoadMyItemEvent){
						((LoadMyItemEvent) event).mReceiveBody = gson.fromJson(jsonData, LoadMyItemEvent.ReceiveBody.class);
					}else if(event instanceof AddEvent){
						((AddEvent) event).mReceiveBody = gson.fromJson(jsonData, AddEvent.ReceiveBody.class);
					}else if(event instanceof DelEvent){
						((DelEvent) event).mReceiveBody = gson.fromJson(jsonData, DelEvent.ReceiveBody.class);
					}else if(event instanceof MoveToRefrigeratorEvent){
						((MoveToRefrigeratorEvent) event).mReceiveBody = gson.fromJson(jsonData, MoveToRefrigeratorEvent.ReceiveBody.class);
					}else if(event instanceof MarkingEvent){
						((MarkingEvent) event).mReceiveBody = gson.fromJson(jsonData, MarkingEvent.ReceiveBody.class);
					}else if(event instanceof AddFromSearchEvent){
						((AddFromSearchEvent) event).mReceiveBody = gson.fromJson(jsonData, AddFromSearchEvent.ReceiveBody.class);
					}else if(event instanceof AddFromRecipe){
						((AddFromRecipe) event).mReceiveBody = gson.fromJson(jsonData, AddFromRecipe.ReceiveBody.class);
					}else if(event instanceof DelFromRecipe){
						((DelFromRecipe) event).mReceiveBody = gson.fromJson(jsonData, DelFromRecipe.ReceiveBody.class);
					}else if(event instanceof DelIngredientFromShopping){
						((DelIngredientFromShopping) event).mReceiveBody = gson.fromJson(jsonData, DelIngredientFromShopping.ReceiveBody.class);
					}else if(event instanceof DelEtcItemFromShopping){
						((DelEtcItemFromShopping) event).mReceiveBody = gson.fromJson(jsonData, DelEtcItemFromShopping.ReceiveBody.class);
					}
					// Status 0 is set only after the body was non-empty and parsing did not throw.
					event.setStatus(0);
				} else {
					Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
					event.setStatus(3);
				}
			} catch (JsonParseException e) {
				// JsonParseException is an unchecked exception, so it must be caught before the
				// general Exception handler or the more specific status 4 would never be set.
				Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(4);
			} catch (IOException e) {
				Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
				// Network or body-read failures from the call above end here.
				event.setStatus(5);
			} catch (Exception e) {
				Log.d("task", "ShoppingTask | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
				// Any other runtime failure is caught here, so doInBackground never throws and
				// onPostExecute always runs.
				event.setStatus(6);
			}
			// The same event object the caller got back from the factory method is returned, now
			// carrying status and parsed body.
			return event;
		}

		/**
		 * Runs on the main thread, so EventBus subscribers are called from the posting thread
		 * unless they ask for another. EventBus matches subscribers by the object's runtime class,
		 * so each subscriber receives only the event type it declared.
		 */
		@Override
		protected void onPostExecute(ShoppingEvent result) {
			super.onPostExecute(result);
			if(result instanceof LoadCartBodyEvent){
				EventBus.getDefault().post((LoadCartBodyEvent)result);
			}else if(result instanceof LoadIngredientOfRecipeEvent){
				EventBus.getDefault().post((LoadIngredientOfRecipeEvent)result);
			}else if(result instanceof LoadAllItemEvent){
				EventBus.getDefault().post((LoadAllItemEvent)result);
			}else if(result instanceof LoadMyItemEvent){
				EventBus.getDefault().post((LoadMyItemEvent)result);
			}else if(result instanceof AddEvent){
				EventBus.getDefault().post((AddEvent)result);
			}else if(result instanceof DelEvent){
				EventBus.getDefault().post((DelEvent)result);
			}else if(result instanceof MoveToRefrigeratorEvent){
				EventBus.getDefault().post((MoveToRefrigeratorEvent)result);
			}else if(result instanceof MarkingEvent){
				EventBus.getDefault().post((MarkingEvent)result);
			}else if(result instanceof AddFromSearchEvent){
				EventBus.getDefault().post((AddFromSearchEvent)result);
			}else if(result instanceof AddFromRecipe){
				EventBus.getDefault().post((AddFromRecipe)result);
			}else if(result instanceof DelFromRecipe){
				EventBus.getDefault().post((DelFromRecipe)result);
			}else if(result instanceof DelIngredientFromShopping){
				EventBus.getDefault().post((DelIngredientFromShopping) result);
			}else if(result instanceof DelEtcItemFromShopping){
				EventBus.getDefault().post((DelEtcItemFromShopping) result);
			}
		}
	}
	public ShoppingManager(Context context) {
		super(context);
	}
	/**
	 * Stores obj in the manager's attach set under key and returns this for chaining. The delete
	 * and marking methods use the event's trid as the key.
	 */
	public ShoppingManager attachObject(String key, Object obj) {
		mAttachSet.put(key, obj);
		return this;
	}
	/**
	 * Returns this so the caller can chain it before a factory call; the value is what the task's
	 * log lines show through getFrom().
	 */
	public ShoppingManager setFrom(String from) {
		mFrom = from;
		return this;
	}
	/**
	 * Being an inner class, each event is bound to the ShoppingManager that created it and passes
	 * it to the Event constructor.
	 */
	public class ShoppingEvent extends Event {
		public ShoppingEvent() {
			super(ShoppingManager.this);
		}
	}
	/**
	 * Reply of the "body" command, holding recipes, ingredients and extra items together.
	 * LoadAllItemEvent uses the same command and the same shape.
	 */
	public class LoadCartBodyEvent extends ShoppingEvent{
		public class ShoppingList{
			public ArrayList<Recipe> recipes;
			public ArrayList<Ingredient> ingredients;
			public ArrayList<EtcItem> items;
		}
		public class ReceiveBody extends GaiaBody{
			public ShoppingList shoppinglist;
		}
		public ReceiveBody mReceiveBody;
	}
	public class LoadIngredientOfRecipeEvent extends ShoppingEvent{
		public class ShoppingList{
			public Recipe recipe;
			public ArrayList<Ingredient> ingredients;
		}
		public class ReceiveBody extends GaiaBody{
			public ShoppingList shoppinglist;
		}
		public String mRecipeNo;
		public ReceiveBody mReceiveBody;
	}
	public class LoadAllItemEvent extends ShoppingEvent{
		public class ShoppingList{
			public ArrayList<Recipe> recipes;
			public ArrayList<Ingredient> ingredients;
			public ArrayList<EtcItem> items;
		}
		public class ReceiveBody extends GaiaBody{
			public ShoppingList shoppinglist;
		}
		public ReceiveBody mReceiveBody;
	}
	public class LoadMyItemEvent extends ShoppingEvent{
		public class ShoppingList{
			public List<Ingredient> ingredients;
			public List<EtcItem> items;
		}
		public class ReceiveBody extends GaiaBody{
			public ShoppingList shoppinglist;
		}
		/**
		 * Initialized unlike the other events, so after a failed or empty reply a subscriber sees
		 * a body whose lists are null rather than a null body.
		 */
		public ReceiveBody mReceiveBody = new ReceiveBody();
	}
	public class AddEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> items = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		/**
		 * Every list starts empty, so the fields a caller leaves untouched are still sent as empty
		 * JSON arrays rather than omitted.
		 */
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelIngredientFromAllEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelRecipeEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelIngredientFromMyEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class MoveToRefrigeratorEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{
		}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	/**
	 * One marking entry; Gson sends it as {"no":..., "check":...}, and check is passed through
	 * unchanged from the caller.
	 */
	public class MarkingItem{
		public String no;
		public String check;
		public MarkingItem(String no, String check) {
			this.no = no;
			this.check = check;
		}
	}
	public class MarkingEvent extends ShoppingEvent{
		public class SendData{
			public List<MarkingItem> ingredients = new ArrayList<MarkingItem>();
			public List<MarkingItem> items = new ArrayList<MarkingItem>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	/**
	 * Pairs one recipe with the ingredient numbers chosen from it. The list is stored by
	 * reference, so later changes by the caller show up until the task serializes it.
	 */
	public class IngredientOfRecipe{
		public String recipe_no;
		public List<String> ingredient_nos;
		public IngredientOfRecipe(String recipe_no, List<String> ingredient_nos) {
			this.recipe_no = recipe_no;
			this.ingredient_nos = ingredient_nos;
		}
	}
	public class AddFromSearchEvent extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
			public List<String> recipe_nos = new ArrayList<String>();
			public List<IngredientOfRecipe> recipe_ingredients = new ArrayList<>();
			public List<String> items = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	/**
	 * Carries only ingredient_nos, so its "data" JSON has a single key, unlike AddEvent, which
	 * sends four lists to the same "add" command.
	 */
	public class AddFromRecipe extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelFromRecipe extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelIngredientFromShopping extends ShoppingEvent{
		public class SendData{
			public List<String> ingredient_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}
	public class DelEtcItemFromShopping extends ShoppingEvent{
		public class SendData{
			public List<String> item_nos = new ArrayList<String>();
		}
		public class ReceiveBody extends GaiaBody{}
		public SendData mSendData = new SendData();
		public ReceiveBody mReceiveBody;
	}

	/**
	 * The returned event is the one later posted on EventBus, so the caller can keep it, or its
	 * trid, to recognize its own reply.
	 */
	public Event loadCartBody(){
		LoadCartBodyEvent event = new LoadCartBodyEvent();
		new ShoppingTask().execute(event);
		return event;
	}
	public Event loadIngredientOfRecipe(String recipeNo){
		LoadIngredientOfRecipeEvent event = new LoadIngredientOfRecipeEvent();
		event.mRecipeNo = recipeNo;
		new ShoppingTask().execute(event);
		return event;
	}
	public Event loadAllItem(){
		LoadAllItemEvent event = new LoadAllItemEvent();
		new ShoppingTask().execute(event);
		return event;
	}
	public Event loadMyItem(){
		LoadMyItemEvent event = new LoadMyItemEvent();
		new ShoppingTask().execute(event);
		return event;
	}

	/**
	 * Replaces the default empty list with the caller's list itself rather than copying it, so
	 * changes made before the task serializes it are sent too.
	 */
	public Event addRecipeList(List<String> recipeList){
		AddEvent event = new AddEvent();
		event.mSendData.recipe_nos = recipeList;
		new ShoppingTask().execute(event);
		return event;
	}
	public Event addIngredient(String ingredientNo){
		AddEvent event = new AddEvent();
		event.mSendData.ingredient_nos.add(ingredientNo);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event addEtcItem(String etcItemTitle){
		AddEvent event = new AddEvent();
		event.mSendData.items.add(etcItemTitle);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event addIngredientFromSearch(String ingredientNo){
		AddFromSearchEvent event = new AddFromSearchEvent();
		event.mSendData.ingredient_nos.add(ingredientNo);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event addEtcItemFromSearch(String etcItemTitle){
		AddFromSearchEvent event = new AddFromSearchEvent();
		event.mSendData.items.add(etcItemTitle);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event addIngredientFromRecipe(String ingredientNo){
		AddFromRecipe event = new AddFromRecipe();
		event.mSendData.ingredient_nos.add(ingredientNo);
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * Copies the elements into the event's own list; a null argument throws NullPointerException
	 * before any task starts.
	 */
	public Event addIngredientFromRecipe(List<String> ingredientNoList){
		AddFromRecipe event = new AddFromRecipe();
		event.mSendData.ingredient_nos.addAll(ingredientNoList);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event delIngredientFromRecipe(String ingredientNo){
		DelFromRecipe event = new DelFromRecipe();
		event.mSendData.ingredient_nos.add(ingredientNo);
		new ShoppingTask().execute(event);
		return event;
	}
	public Event delIngredientsFromRecipe(List<String> removeList){
		DelFromRecipe event = new DelFromRecipe();
		event.mSendData.ingredient_nos.addAll(removeList);
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * The ingredient is attached under the trid before the task starts, so it is already present
	 * when the reply is posted. Only ingredient_no is sent, not shoppinglist_ingredient_no.
	 */
	public Event delIngredientFromShopping(Ingredient ingredient){
		DelIngredientFromShopping event = new DelIngredientFromShopping();
		attachObject(String.valueOf(event.getTrid()), ingredient);
		event.mSendData.ingredient_nos.add(ingredient.ingredient_no);
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * Same pattern as delIngredientFromShopping, for an extra item: it attaches the EtcItem and
	 * sends its shoppinglist_item_no.
	 */
	public Event delEtcItemFroShopping(EtcItem etcItem){
		DelEtcItemFromShopping event = new DelEtcItemFromShopping();
		attachObject(String.valueOf(event.getTrid()), etcItem);
		event.mSendData.item_nos.add(etcItem.shoppinglist_item_no);
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * Either list may be null and is then skipped, leaving that JSON array empty. The request goes
	 * to the same "del" command as DelEvent, and only the event type differs for subscribers.
	 */
	public Event moveToRefrigerator(ArrayList<String> ingredientList, ArrayList<String> itemList){
		MoveToRefrigeratorEvent event = new MoveToRefrigeratorEvent();
		if(ingredientList != null){
			event.mSendData.ingredient_nos.addAll(ingredientList);
		}
		if(itemList != null){
			event.mSendData.item_nos.addAll(itemList);
		}
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * Sends a single ingredient entry; the items list stays empty in the JSON.
	 */
	public Event markingIngredient(String no, String check, Object row){
		MarkingEvent event = new MarkingEvent();
		event.mSendData.ingredients.add(new MarkingItem(no, check));
		// Stores the row under the trid so the subscriber can find it again, wherever it has
		// moved by then. The check value is sent as passed and is not toggled here.
		attachObject(String.valueOf(event.getTrid()), row);
		new ShoppingTask().execute(event);
		return event;
	}
	/**
	 * Same as markingIngredient but fills the items list, leaving ingredients empty, and attaches
	 * the row under the trid.
	 */
	public Event markingEtcItem(String no, String check, Object row){
		MarkingEvent event = new MarkingEvent();
		event.mSendData.items.add(new MarkingItem(no, check));
		attachObject(String.valueOf(event.getTrid()), row);
		new ShoppingTask().execute(event);
		return event;
	}
}

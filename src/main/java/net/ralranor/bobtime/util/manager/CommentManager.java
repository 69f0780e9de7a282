/*
 * Sends recipe comment and review requests to a remote service in the background and delivers each
 * result through the default EventBus. Each public request method builds a typed CommentEvent,
 * fills in its request fields, starts a CommentTask and returns the event at once, before any
 * response exists. The task picks a command from the event's concrete type and posts a form to
 * "recipe_comment/" plus that command. It then parses the JSON reply into the event's own
 * ReceiveBody, sets a status code and posts the same event object on the main thread. attachObject
 * and setFrom write to mAttachSet and mFrom, which are inherited from GaiaManager and shared by
 * every request on this manager.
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

public class CommentManager extends GaiaManager
{
	/**
	 * Sent as the "comment_type" form value. Comment events default to "C" and review events
	 * default to "R", which lets the shared "list" and "add" commands tell the two kinds apart.
	 */
	public static final String TYPE_RECIPE = "C";
	public static final String TYPE_REVIEW = "R";


	public CommentManager(Context context)
	{
		super(context);
	}


	/**
	 * Stores an object in the inherited mAttachSet under a caller-chosen key, replacing any
	 * earlier value for that key. It returns this so calls can be chained.
	 */
	public CommentManager attachObject(String key, Object object)
	{
		mAttachSet.put(key, object);
		return this;
	}


	/**
	 * Sets the inherited mFrom and returns this for chaining; the task logs each event's getFrom()
	 * with every request.
	 */
	public CommentManager setFrom(String from)
	{
		this.mFrom = from;
		return this;
	}


	/**
	 * Page and count stay strings here and are sent as given, unlike loadRecipeCommentLoveIt,
	 * which takes ints. The reply arrives later as this same event on EventBus, so subscribers can
	 * match it to the returned reference.
	 */
	public Event loadRecipeComment(String recipeNo, String page, String count)
	{
		LoadRecipeCommentEvent event = new LoadRecipeCommentEvent();
		event.mRecipeNo = recipeNo;
		event.mPage = page;
		event.mCount = count;

		new CommentTask().execute(event);

		return event;
	}

	public Event loadRecipeFriendList(String recipeNo)
	{
		LoadRecipeFriendListEvent event = new LoadRecipeFriendListEvent();
		event.mRecipeNo = recipeNo;

		new CommentTask().execute(event);

		return event;
	}

	/**
	 * The tag Comment is kept in mAttachSet under the event's trid. This lets a subscriber find
	 * the local object that belongs to this request once the reply is posted.
	 */
	public Event addRecipeComment(String recipeNo, String description, String imageKey, Comment tag)
	{
		AddRecipeCommentEvent event = new AddRecipeCommentEvent();
		event.mRecipeNo = recipeNo;
		event.mDescription = description;
		event.mImageKey = imageKey;

		// Attaching before execute() means the entry already exists when the task posts the
		// finished event. For example, a trid of 17 is stored under the key "17".
		attachObject(String.valueOf(event.getTrid()), tag);

		new CommentTask().execute(event);

		return event;
	}

	public Event loadRecipeReview(String recipeNo, String page, String count)
	{
		LoadRecipeReviewEvent event = new LoadRecipeReviewEvent();
		event.mRecipeNo = recipeNo;
		event.mPage = page;
		event.mCount = count;

		new CommentTask().execute(event);

		return event;
	}

	/**
	 * Unlike addRecipeComment, nothing is attached here, so the posted event carries only the
	 * request fields and the parsed reply.
	 */
	public Event addRecipeReview(String recipeNo, String description, String imageKey)
	{
		AddRecipeReviewEvent event = new AddRecipeReviewEvent();
		event.mRecipeNo = recipeNo;
		event.mDescription = description;
		event.mImageKey = imageKey;

		new CommentTask().execute(event);

		return event;
	}

	/**
	 * recipeCommentNo is sent as "recipe_comment_no". The image key is sent only when it is
	 * neither null nor empty, so passing an empty key leaves that field out of the update.
	 */
	public Event updateRecipeReview(String recipeNo, String description, String imageKey, String recipeCommentNo)
	{
		UpdateRecipeReviewEvent event = new UpdateRecipeReviewEvent();
		event.mRecipeNo = recipeNo;
		event.mDescription = description;
		event.mImageKey = imageKey;
		event.mReviewNo = recipeCommentNo;

		new CommentTask().execute(event);

		return event;
	}

	public Event getReview(String recipeCommentNo)
	{
		GetRecipeReviewEvent event = new GetRecipeReviewEvent();
		event.mReviewNo = recipeCommentNo;

		new CommentTask().execute(event);

		return event;
	}

	/**
	 * Sends the same "del" form as delReviewInMy. The difference is that subscribers receive a
	 * DelRecipeReviewEvent and no Review is attached.
	 */
	public Event delReview(String recipeCommentNo)
	{
		DelRecipeReviewEvent event = new DelRecipeReviewEvent();
		event.mRecipeCommentNo = recipeCommentNo;

		new CommentTask().execute(event);

		return event;
	}
	
	/**
	 * Takes the comment number from review.recipe_comment_no, so review must not be null. The
	 * Review itself is attached under the event's trid so a subscriber can remove it locally after
	 * the delete reply arrives.
	 */
	public Event delReviewInMy(Review review)
	{
		DelReviewInMy event = new DelReviewInMy();
		event.mRecipeCommentNo = review.recipe_comment_no;

		attachObject(String.valueOf(event.getTrid()), review);

		new CommentTask().execute(event);

		return event;
	}


	/**
	 * page and count are ints here and are turned into decimal strings when the form is built; for
	 * example, page 2 is sent as "2".
	 */
	public Event loadRecipeCommentLoveIt(String recipeCommentNo, int page, int count)
	{
		LoadRecipeCommentLoveItEvent event = new LoadRecipeCommentLoveItEvent();
		event.mRecipeCommentNo = recipeCommentNo;
		event.mPage = page;
		event.mCount = count;

		new CommentTask().execute(event);

		return event;
	}

	public Event doRecipeCommentLoveIt(String recipeCommentNo, String loveItType)
	{
		DoRecipeCommentLoveItEvent event = new DoRecipeCommentLoveItEvent();
		event.mRecipeCommentNo = recipeCommentNo;
		event.mLoveItType = loveItType;

		new CommentTask().execute(event);

		return event;
	}

	public Event cancelRecipeCommentLoveIt(String recipeCommentNo)
	{
		CancelRecipeCommentLoveItEvent event = new CancelRecipeCommentLoveItEvent();
		event.mRecipeCommentNo = recipeCommentNo;

		new CommentTask().execute(event);

		return event;
	}


	/**
	 * Pre-fills writer with an empty Writer so callers can set the writer's fields on the new
	 * Comment without a null check.
	 */
	public Comment getRecipeCommentInstance()
	{
		Comment comment = new Comment();
		comment.writer = new Writer();

		return comment;
	}


	/**
	 * Runs on AsyncTask: doInBackground does the network call and parsing off the main thread, and
	 * onPostExecute posts the result on the main thread. Every event type needs a branch in all
	 * three instanceof chains, for request fields, reply parsing and posting, or that step is
	 * skipped for it.
	 */
	private class CommentTask extends AsyncTask<CommentEvent, Void, CommentEvent>
	{
		private static final String TAG = "RecipeCommentTask";
		/**
		 * Each command name is appended to this prefix; for example, "list" is posted to
		 * "recipe_comment/list".
		 */
		private static final String URL = "recipe_comment/";


		@Override
		protected CommentEvent doInBackground(CommentEvent... param)
		{
			Gson gson = new Gson();
			FormEncodingBuilder feb = new FormEncodingBuilder();
			// Only the first argument is used, because every caller in this class passes exactly
			// one event to execute().
			CommentEvent event = param[0];
			String cmd = null;

			// Each event class extends CommentEvent directly, so at most one branch of this chain
			// matches and the order of the branches does not decide the outcome.
			if (event instanceof LoadRecipeCommentEvent)
			{
				LoadRecipeCommentEvent e = (LoadRecipeCommentEvent) event;

				cmd = "list";
				feb.add("comment_type", e.mType);
				feb.add("recipe_no", e.mRecipeNo);
				feb.add("page", e.mPage);
				feb.add("count", e.mCount);
			}
			else if (event instanceof LoadRecipeFriendListEvent)
			{
				LoadRecipeFriendListEvent e = (LoadRecipeFriendListEvent) event;

				cmd = "friend_list";
				feb.add("recipe_no", e.mRecipeNo);
			}
			else if (event instanceof AddRecipeCommentEvent)
			{
				AddRecipeCommentEvent e = (AddRecipeCommentEvent) event;

				cmd = "add";
				feb.add("comment_type", e.mType);
				feb.add("recipe_no", e.mRecipeNo);
				feb.add("description", e.mDescription);

				feb.add("img_url_key", e.mImageKey);
			}
			else if (event instanceof LoadRecipeReviewEvent)
			{
				LoadRecipeReviewEvent e = (LoadRecipeReviewEvent) event;

				// Shares the "list" command with recipe comments; only the "comment_type" value,
				// "R" here and "C" there, separates reviews from comments.
				cmd = "list";
				feb.add("comment_type", e.mType);
				feb.add("recipe_no", e.mRecipeNo);
				feb.add("page", e.mPage);
				feb.add("count", e.mCount);
			}
			else if (event instanceof AddRecipeReviewEvent)
			{
				AddRecipeReviewEvent e = (AddRecipeReviewEvent) event;

				cmd = "add";
				feb.add("comment_type", e.mType);
				feb.add("recipe_no", e.mRecipeNo);
				feb.add("description", e.mDescription);

				feb.add("img_url_key", e.mImageKey);
			}
			else if (event instanceof UpdateRecipeReviewEvent)
			{
				UpdateRecipeReviewEvent e = (UpdateRecipeReviewEvent) event;

				cmd = "update";
				feb.add("comment_type", e.mType);
				feb.add("recipe_no", e.mRecipeNo);
				feb.add("description", e.mDescription);
				feb.add("recipe_comment_no", e.mReviewNo);
				if (!StringUtils.isEmpty(e.mImageKey))
				{
					feb.add("img_url_key", e.mImageKey);
				}
			}
			else if (event instanceof GetRecipeReviewEvent)
			{
				cmd = "get";
				feb.add("recipe_comment_no", ((GetRecipeReviewEvent) event).mReviewNo);
			}
			else if (event instanceof DelReviewInMy)
			{
				DelReviewInMy e = (DelReviewInMy) event;

				// Builds the same form as the DelRecipeReviewEvent branch below; only the event
				// class, and so the subscribers it reaches, differs.
				cmd = "del";
				feb.add("comment_type", e.mCommentType);
				feb.add("recipe_comment_no", e.mRecipeCommentNo);
			}
			else if (event instanceof DelRecipeReviewEvent)
			{
				DelRecipeReviewEvent e = (DelRecipeReviewEvent) event;
				cmd = "del";
				feb.add("comment_type", e.mCommentType);
				feb.add("recipe_comment_no", e.mRecipeCommentNo);
			}
			else if (event instanceof DoRecipeCommentLoveItEvent)
			{
				DoRecipeCommentLoveItEvent e = (DoRecipeCommentLoveItEvent) event;

				cmd = "loveit";
				feb.add("recipe_comment_no", e.mRecipeCommentNo);
				feb.add("loveit_type", e.mLoveItType);
			}
			else if (event instanceof CancelRecipeCommentLoveItEvent)
			{
				CancelRecipeCommentLoveItEvent e = (CancelRecipeCommentLoveItEvent) event;

				cmd = "loveit_cancel";
				feb.add("recipe_comment_no", e.mRecipeCommentNo);
			}
			else if (event instanceof LoadRecipeCommentLoveItEvent)
			{
				LoadRecipeCommentLoveItEvent e = (LoadRecipeCommentLoveItEvent) event;

				cmd = "loveit_list";
				feb.add("recipe_comment_no", e.mRecipeCommentNo);
				// The int fields are converted because the form builder takes string values.
				feb.add("page", String.valueOf(e.mPage));
				feb.add("count", String.valueOf(e.mCount));
			}

			// Every outcome in this block ends with a status set on the event, so subscribers can
			// always read a status. The codes are 0 for a parsed reply, 3 for an empty body, 4 for
			// bad JSON, 5 for an I/O failure and 6 for any other exception.
			try
			{
				Log.d("task", TAG + " | " + "From : " + event.getFrom() + " " + "CMD : " + cmd);

				// The request sends the stored member number, session key and notification
				// callback from mApp along with the event's trid. The response body is then read
				// completely into a string.
				Response response = GaiaUtil.postManager(mContext, event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL + cmd, feb, false);
				String data = response.body().string();

				// A null or empty body is treated as an error (status 3) and is never handed to
				// Gson.
				if (!StringUtils.isEmpty(data))
				{
					Log.d("task", TAG + " | " + "From : " + event.getFrom() + " " + "CMD : " + cmd + "Response + " + data);

					if (event instanceof LoadRecipeCommentEvent)
					{
						((LoadRecipeCommentEvent) event).mReceiveBody = gson.fromJson(data, LoadRecipeCommentEvent.ReceiveBody.class);
					}
					else if (event instanceof LoadRecipeFriendListEvent)
					{
						((LoadRecipeFriendListEvent) event).mReceiveBody = gson.fromJson(data, LoadRecipeFriendListEvent.ReceiveBody.class);
					}
					else if (event instanceof AddRecipeCommentEvent)
					{
						((AddRecipeCommentEvent) event).mReceiveBody = gson.fromJson(data, AddRecipeCommentEvent.ReceiveBody.class);
					}
					else if (event instanceof LoadRecipeReviewEvent)
					{
						((LoadRecipeReviewEvent) event).mReceiveBody = gson.fromJson(data, LoadRecipeReviewEvent.ReceiveBody.class);
					}
					else if (event instanceof AddRecipeReviewEvent)
					{
						((AddRecipeReviewEvent) event).mReceiveBody = gson.fromJson(data, AddRecipeReviewEvent.ReceiveBody.class);
					}
					else if (event instanceof UpdateRecipeReviewEvent)
					{
						((UpdateRecipeReviewEvent) event).mReceiveBody = gson.fromJson(data, UpdateRecipeReviewEvent.ReceiveBody.class);
					}
					else if (event instanceof GetRecipeReviewEvent)
					{
						((GetRecipeReviewEvent) event).mReceiveBody = gson.fromJson(data, GetRecipeReviewEvent.ReceiveBody.class);
					}
					else if (event instanceof DelReviewInMy)
					{
						((DelReviewInMy) event).mReceiveBody = gson.fromJson(data, DelReviewInMy.ReceiveBody.class);
					}
					else if (event instanceof DelRecipeReviewEvent)
					{
						((DelRecipeReviewEvent) event).mReceiveBody = gson.fromJson(data, DelRecipeReviewEvent.ReceiveBody.class);
					}
					else if (event instanceof DoRecipeCommentLoveItEvent)
					{
						((DoRecipeCommentLoveItEvent) event).mReceiveBody = gson.fromJson(data, DoRecipeCommentLoveItEvent.ReceiveBody.class);
					}
					else if (event instanceof CancelRecipeCommentLoveItEvent)
					{
						((CancelRecipeCommentLoveItEvent) event).mReceiveBody = gson.fromJson(data, CancelRecipeCommentLoveItEvent.ReceiveBody.class);
					}
					else if (event instanceof LoadRecipeCommentLoveItEvent)
					{
						((LoadRecipeCommentLoveItEvent) event).mReceiveBody = gson.fromJson(data, LoadRecipeCommentLoveItEvent.ReceiveBody.class);
					}

					// Status 0 is set only after parsing succeeds, because a JsonParseException
					// thrown above skips this line and is recorded as status 4.
					event.setStatus(0);
				}
				else
				{
					Log.d("task", TAG + " | " + "From : " + event.getFrom() + " " + "CMD : " + cmd + "Error : Response is null");
					event.setStatus(3);
				}
			}
			catch (JsonParseException e)
			{
				Log.d("task", TAG + " | " + "From : " + event.getFrom() + " " + "CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				// The reply arrived but did not match the event's ReceiveBody shape. mReceiveBody
				// stays null, so subscribers must check the status before reading it.
				event.setStatus(4);
			}
			catch (IOException e)
			{
				Log.d("task", TAG + " | " + "From : " + event.getFrom() + " " + "CMD : " + cmd + "Error : IOException | " + e.getMessage());
				event.setStatus(5);
			}
			catch (Exception e)
			{
				Log.d("task", "RecipeTask | " + "From : " + event.getFrom() + " " + "CMD : " + cmd + "Error : Exception | " + e.getMessage());
				// This catch must stay after the two more specific catches; otherwise those
				// exception types would land here with status 6.
				event.setStatus(6);
			}

			return event;
		}


		@Override
		protected void onPostExecute(CommentEvent event)
		{
			super.onPostExecute(event);

			// EventBus delivers each event by its runtime class, so a subscriber listening for one
			// event type receives only that operation's results. An event type with no branch here
			// is never posted.
			if (event instanceof LoadRecipeCommentEvent)
			{
				EventBus.getDefault().post((LoadRecipeCommentEvent) event);
			}
			else if (event instanceof LoadRecipeFriendListEvent)
			{
				EventBus.getDefault().post((LoadRecipeFriendListEvent) event);
			}
			else if (event instanceof AddRecipeCommentEvent)
			{
				EventBus.getDefault().post((AddRecipeCommentEvent) event);
			}
			else if (event instanceof LoadRecipeReviewEvent)
			{
				EventBus.getDefault().post((LoadRecipeReviewEvent) event);
			}
			else if (event instanceof AddRecipeReviewEvent)
			{
				EventBus.getDefault().post((AddRecipeReviewEvent) event);
			}
			else if (event instanceof UpdateRecipeReviewEvent)
			{
				EventBus.getDefault().post((UpdateRecipeReviewEvent) event);
			}
			else if (event instanceof GetRecipeReviewEvent)
			{
				EventBus.getDefault().post((GetRecipeReviewEvent) event);
			}
			else if (event instanceof DelReviewInMy)
			{
				EventBus.getDefault().post((DelReviewInMy) event);
			}
			else if (event instanceof DelRecipeReviewEvent)
			{
				EventBus.getDefault().post((DelRecipeReviewEvent) event);
			}
			else if (event instanceof DoRecipeCommentLoveItEvent)
			{
				EventBus.getDefault().post((DoRecipeCommentLoveItEvent) event);
			}
			else if (event instanceof CancelRecipeCommentLoveItEvent)
			{
				EventBus.getDefault().post((CancelRecipeCommentLoveItEvent) event);
			}
			else if (event instanceof LoadRecipeCommentLoveItEvent)
			{
				EventBus.getDefault().post((LoadRecipeCommentLoveItEvent) event);
			}
		}
	}


	/**
	 * Declared as an inner class, so an event can only be created through a CommentManager
	 * instance. The base Event is given that owning manager.
	 */
	public class CommentEvent extends Event
	{
		public CommentEvent()
		{
			super(CommentManager.this);
		}
	}


	/**
	 * The fields prefixed with m are request inputs that the task copies into the form.
	 * mReceiveBody is filled from the JSON reply, and it stays null unless the status is 0.
	 */
	public class LoadRecipeCommentEvent extends CommentEvent
	{
		public String mType = TYPE_RECIPE;
		public String mRecipeNo;
		public String mPage;
		public String mCount;
		public ReceiveBody mReceiveBody;


		/**
		 * Field names match the JSON keys that Gson maps by name. A key missing from the reply
		 * leaves its field null.
		 */
		public class ReceiveBody extends GaiaBody
		{
			public String recipe_no;
			public String total_page;
			public String total_count;
			public String page;
			public String count;

			public List<Comment> recipe_comments;
			/**
			 * Filled only if the reply contains a "friends" key; otherwise it stays null.
			 */
			public List<Friend> friends = null;
			
			public ProfileManager.Recipe recipe;
		}
	}

	public class LoadRecipeFriendListEvent extends CommentEvent
	{
		public String mRecipeNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
			public String recipe_no;
			public List<Friend> friends = null;
		}
	}

	public class AddRecipeCommentEvent extends CommentEvent
	{
		public String mType = TYPE_RECIPE;
		public String mRecipeNo;
		public String mDescription;
		public String mImageUrl;
		public String mImageKey;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	public class UpdateRecipeCommentEvent extends CommentEvent
	{
		public String mType = TYPE_RECIPE;
		public String mRecipeNo;
		public String mDescription;
		public String mImageUrl;
		public String mImageKey;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	/**
	 * Has the same request shape as LoadRecipeCommentEvent but parses recipe_comments as Review
	 * objects rather than Comment objects.
	 */
	public class LoadRecipeReviewEvent extends CommentEvent
	{
		public String mType = TYPE_REVIEW;
		public String mRecipeNo;
		public String mPage;
		public String mCount;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
			public String recipe_no;
			public String total_page;
			public String total_count;
			public String page;
			public String count;

			public List<Review> recipe_comments;
		}
	}

	public class AddRecipeReviewEvent extends CommentEvent
	{
		public String mType = TYPE_REVIEW;
		public String mRecipeNo;
		public String mDescription;
		public String mImageUrl;
		public String mImageKey;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	public class UpdateRecipeReviewEvent extends CommentEvent
	{
		public String mType = TYPE_REVIEW;
		public String mRecipeNo;
		public String mDescription;
		public String mImageKey;
		public String mReviewNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	/**
	 * Sends only the review number and receives the single matching review in recipe_comment.
	 */
	public class GetRecipeReviewEvent extends CommentEvent
	{
		public String mReviewNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
			public Review recipe_comment;

		}
	}

	public class DelRecipeReviewEvent extends CommentEvent
	{
		public String mCommentType = TYPE_REVIEW;
		public String mRecipeCommentNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	/**
	 * Its only practical difference from DelRecipeReviewEvent is the Review that delReviewInMy
	 * attaches under the trid.
	 */
	public class DelReviewInMy extends CommentEvent
	{
		public String mCommentType = TYPE_REVIEW;
		public String mRecipeCommentNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	public class LoadRecipeCommentLoveItEvent extends CommentEvent
	{
		public String mRecipeCommentNo;
		public int mPage;
		public int mCount;
		public ReceiveBody mReceiveBody;


		/**
		 * Unlike the other paged bodies, the paging fields here are ints, so Gson has to read
		 * numeric values for them.
		 */
		public class ReceiveBody extends GaiaBody
		{
			public String recipe_comment_no;
			public int total_page;
			public int total_count;
			public int page;
			public int count;
			public List<LoveIt> loveits;
			/**
			 * Kept as the raw string from the reply; no conversion to a boolean happens here.
			 */
			public String i_loveit_yn;
		}
	}

	public class DoRecipeCommentLoveItEvent extends CommentEvent
	{
		public String mRecipeCommentNo;
		public String mLoveItType;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	public class CancelRecipeCommentLoveItEvent extends CommentEvent
	{
		public String mRecipeCommentNo;
		public ReceiveBody mReceiveBody;


		public class ReceiveBody extends GaiaBody
		{
		}
	}

	/**
	 * Plain data holder for one entry of a "friends" array, filled by Gson field by field.
	 */
	public class Friend
	{
		public String member_no;
		public String member_nick;
		public String member_pic;
		public String day;
		public int weeknum;
	}

	/**
	 * One entry of a "loveits" reply list. The writer is nested and is parsed into a Writer
	 * object.
	 */
	public class LoveIt
	{
		public String recipe_comment_loveit_no;
		public String loveit_type;
		public Writer writer;
		public long recipe_comment_loveit_regdt;
	}
}

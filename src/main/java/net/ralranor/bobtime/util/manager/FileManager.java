/*
 * Uploads a photo given by Uri to the server as a multipart form off the main thread, then
 * delivers the parsed reply through the default EventBus. Each up method fills a FileEvent
 * subclass with the Uri and a resizing size, starts a FileTask and returns the event as a handle.
 * The task picks the image conversion, the command path under upfile/ and the reply type by the
 * event's runtime class. It sends the converted file with its width and height, records an outcome
 * code on the event and posts the event on the main thread.
 */
package net.ralranor.bobtime.util.manager;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.ralranor.bobtime.util.GaiaUtil;
import net.ralranor.bobtime.util.ImageUtil;
import net.ralranor.bobtime.util.data.GaiaBody;

import org.apache.commons.lang3.StringUtils;

public class FileManager extends GaiaManager
{
	/**
	 * These are the resizing sizes handed to ImageUtil.getConvertedImageFile for each kind of
	 * upload; step photos use 1024 and every other kind uses 2048.
	 */
	private static final int SIZE_RECIPE_MAIN = 2048;
	private static final int SIZE_RECIPE_STEP = 1024;
	private static final int SIZE_PICTEM = 2048;
	private static final int SIZE_COMMENT = 2048;
	private static final int SIZE_REVIEW = 2048;
	private static final int SIZE_PROFILE = 2048;

	/**
	 * Hides the inherited mContext of the same name; the constructor sets both to the same
	 * context, and FileTask reads this one.
	 */
	private Context mContext;

	public FileManager(Context context)
	{
		super(context);

		mContext = context;
	}

	//===========================================================================
	// File Params
	//===========================================================================

	public FileManager attachObject(String id,Object object)
	{
		// Entries live on the manager, not the event, so every event from this manager shares them
		// until getAttach removes one.
		mAttachSet.put(id, object);
		return this;
	}
	
	public FileManager setFrom(String from)
    {
        this.mFrom = from;
        return this;
    }

    //===========================================================================
	// File Event occur
	//===========================================================================

	public Event upRecipeMainPhoto(Uri mainPhotoUri)
	{
		// The event is returned at once as a handle; its status stays D_OK and mReceiveBody stays
		// null until the task finishes and posts it.
		UpRecipeMainPhotoEvent event = new UpRecipeMainPhotoEvent();
		event.mMainPhotoUri = mainPhotoUri;
        event.mResizingSize = SIZE_RECIPE_MAIN;

		new FileTask().execute(event);
		return event;
	}

	public Event upRecipeStepPhoto(Uri stepPhotoUri, Dialog dialog)
	{
		UpRecipeStepPhotoEvent event = new UpRecipeStepPhotoEvent();
		// Stored on the manager under "dialog" before the task starts, so a subscriber can take it
		// back with getAttach; a second step upload on this manager replaces it if the first reply
		// has not yet been handled.
		attachObject("dialog", dialog);

		event.mStepPhotoUri = stepPhotoUri;
        event.mResizingSize = SIZE_RECIPE_STEP;

		new FileTask().execute(event);
		return event;
	}

	public Event upPictemPhoto(Uri pictemPhotoUri, String title)
	{
		// Calls toString on the Uri, so a null pictemPhotoUri throws here on the caller's thread
		// before any task starts.
		Log.d("refri", String.format("upPictemPhoto mainPhotoUri=%s, title=%s", pictemPhotoUri.toString(), title));
		UpPictemEvent event = new UpPictemEvent();
		event.mMainPhotoUri = pictemPhotoUri;
        event.mResizingSize = SIZE_PICTEM;
		event.mTitle = title;
		new FileTask().execute(event);
		return event;
	}

	public Event upRecipeCommentPhoto(Uri commentPhotoUri)
	{
		UpRecipeCommentEvent event = new UpRecipeCommentEvent();
		event.mCommentPhotoUri = commentPhotoUri;
        event.mResizingSize = SIZE_COMMENT;

		new FileTask().execute(event);
		return event;
	}

	public Event upRecipeReviewPhoto(Uri reviewPhotoUri)
	{
		UpRecipeReviewPhotoEvent event = new UpRecipeReviewPhotoEvent();
		event.mReviewPhotoUri = reviewPhotoUri;
        event.mResizingSize = SIZE_REVIEW;

		new FileTask().execute(event);
		return event;
	}

	public Event upProfilePhoto(Uri profilePhotoUri)
	{
		UpProfilePhotoEvent event = new UpProfilePhotoEvent();
		event.mProfilePhotoUri = profilePhotoUri;
        event.mResizingSize = SIZE_PROFILE;

		new FileTask().execute(event);
		return event;
	}

	//===========================================================================
	// File Event Class
	//===========================================================================

	public class FileEvent extends Event
	{
		public FileEvent()
		{
			super(FileManager.this);
		}
	}

	/**
	 * All six upload events share this shape: the source Uri, the resizing size copied from the
	 * constants, and a reply that holds the key and url parsed from the server's JSON.
	 */
	public class UpRecipeMainPhotoEvent extends FileEvent
	{
		// Send Data
		public Uri mMainPhotoUri;
        public int mResizingSize;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	public class UpRecipeStepPhotoEvent extends FileEvent
	{
		// Send Data
		public Uri mStepPhotoUri;
        public int mResizingSize;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	/**
	 * Like the others, plus a title that is sent as its own form field.
	 */
	public class UpPictemEvent extends FileEvent
	{
		// Send Data
		public Uri mMainPhotoUri;
        public int mResizingSize;
		public String mTitle;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	public class UpRecipeCommentEvent extends FileEvent
	{
		// Send Data
		public Uri mCommentPhotoUri;
        public int mResizingSize;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	public class UpRecipeReviewPhotoEvent extends FileEvent
	{
		// Send Data
		public Uri mReviewPhotoUri;
        public int mResizingSize;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	public class UpProfilePhotoEvent extends FileEvent
	{
		// Send Data
		public Uri mProfilePhotoUri;
        public int mResizingSize;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String key;
			public String url;
		}
	}

	/**
	 * Handles one upload per execution; each call makes a new task because an AsyncTask instance
	 * can be executed only once.
	 */
	private class FileTask extends AsyncTask<FileEvent,Void,FileEvent>
	{
		private static final String URL = "upfile/";
		private static final String TAG = "FileTask";

		@Override
		protected FileEvent doInBackground( FileEvent ... events )
		{
			ImageUtil.ConvertedBitmapData bitmapData = null;
			Gson gson = new Gson();

			String cmd = null;
			MultipartBuilder builder = new MultipartBuilder();
			builder.type(MultipartBuilder.FORM);
			FileEvent event = events[0];

			// The branch sets the image and the command: an UpRecipeStepPhotoEvent, for example,
			// is resized with 1024 and sent to upfile/recipe_step. An event of none of these types
			// leaves bitmapData and cmd null.
			if(event instanceof UpRecipeMainPhotoEvent)
			{
				UpRecipeMainPhotoEvent e = (UpRecipeMainPhotoEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mMainPhotoUri,e.mResizingSize);
				cmd = "recipe_main";
			}
			else if(event instanceof UpRecipeStepPhotoEvent)
			{
				UpRecipeStepPhotoEvent e = (UpRecipeStepPhotoEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mStepPhotoUri,e.mResizingSize);
				cmd = "recipe_step";
			}
			else if(event instanceof UpPictemEvent)
			{
				UpPictemEvent e = (UpPictemEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mMainPhotoUri,e.mResizingSize);
				cmd = "pictem";

				// The title part is added before the file parts, so for this command it comes
				// first in the form.
				builder.addPart(
					Headers.of("Content-Disposition", "form-data; name=\"title\""),
					RequestBody.create(null, ((UpPictemEvent)event).mTitle)
				);
			}
			else if(event instanceof UpRecipeCommentEvent)
			{
				UpRecipeCommentEvent e = (UpRecipeCommentEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mCommentPhotoUri,e.mResizingSize);
				cmd = "recipe_comment";
			}
			else if(event instanceof UpRecipeReviewPhotoEvent)
			{
				UpRecipeReviewPhotoEvent e = (UpRecipeReviewPhotoEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mReviewPhotoUri,e.mResizingSize);
				cmd = "recipe_review";
			}
			else if(event instanceof UpProfilePhotoEvent)
			{
				UpProfilePhotoEvent e = (UpProfilePhotoEvent)event;
				bitmapData = ImageUtil.getConvertedImageFile(mContext,e.mProfilePhotoUri,e.mResizingSize);
				cmd = "profile";
			}

			// When conversion gives no data, the file, width and height fields are all left out,
			// and the request still goes out with only the parts added above.
			if(bitmapData != null)
			{
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + bitmapData.dImageFile.getName() + "\""),
						RequestBody.create(MediaType.parse("image/jpg"), bitmapData.dImageFile));

				// The value at index 0 goes in the width field and the one at index 1 in the
				// height field, as decimal text: a size of {1024, 768} sends "1024" and "768".
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\"width\""),
						RequestBody.create(null, String.valueOf(bitmapData.dSize[0])));
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\"height\""),
						RequestBody.create(null, String.valueOf(bitmapData.dSize[1])));
			}

			try
			{
				Log.d("task", TAG + " | From : " + event.getFrom() + ", CMD : " + cmd);

				// Runs on the background thread; the member number and session key are read from
				// the application at send time, while the trid was fixed when the event was made.
				Response response = GaiaUtil.postFile(mContext,event.getTrid(),mApp.getMemberNo(), mApp.getSessionKey(),URL + cmd,builder);
				String body = response.body().string();

				// isEmpty is true for null and for an empty string, so both give
				// D_JSON_NULL_EXCEPTION without any parsing.
				if(!StringUtils.isEmpty(body))
				{
					Log.d("task", TAG + " | From : " + event.getFrom() + ", CMD : " + cmd + ", Response : " + body);

					// Parses into the reply type that matches the event's class; D_OK is set only
					// after this finishes without throwing.
					if(event instanceof UpRecipeMainPhotoEvent)
					{
						((UpRecipeMainPhotoEvent)event).mReceiveBody = gson.fromJson(body,UpRecipeMainPhotoEvent.ReceiveBody.class);
					}
					else if(event instanceof UpRecipeStepPhotoEvent)
					{
						((UpRecipeStepPhotoEvent)event).mReceiveBody = gson.fromJson(body,UpRecipeStepPhotoEvent.ReceiveBody.class);
					}
					else if(event instanceof UpPictemEvent)
					{
						((UpPictemEvent)event).mReceiveBody = gson.fromJson(body,UpPictemEvent.ReceiveBody.class);
					}
					else if(event instanceof UpRecipeCommentEvent)
					{
						((UpRecipeCommentEvent)event).mReceiveBody = gson.fromJson(body,UpRecipeCommentEvent.ReceiveBody.class);
					}
					else if(event instanceof UpRecipeReviewPhotoEvent)
					{
						((UpRecipeReviewPhotoEvent)event).mReceiveBody = gson.fromJson(body,UpRecipeReviewPhotoEvent.ReceiveBody.class);
					}
					else if(event instanceof UpProfilePhotoEvent)
					{
						((UpProfilePhotoEvent)event).mReceiveBody = gson.fromJson(body,UpProfilePhotoEvent.ReceiveBody.class);
					}

					event.setStatus(Event.D_OK);
				}
				else
				{
					Log.d("task",TAG + " | From : " + event.getFrom() + " CMD : " + cmd + "Error : Response is null");
					event.setStatus(Event.D_JSON_NULL_EXCEPTION);
				}
			}
			catch (JsonParseException e)
			{
				// A malformed body makes Gson throw JsonParseException; it is caught here before
				// the general Exception handler below, which would otherwise take it.
				Log.d("task",TAG + " | From : " + event.getFrom() + " CMD : " + cmd + "Error : JsonParseException | " + e.getMessage());
				event.setStatus(Event.D_JSON_PARSE_EXCEPTION);
			}
			catch (IOException e)
			{
				Log.d("task",TAG + " | From : " + event.getFrom() + " CMD : " + cmd + "Error : IOException | " + e.getMessage());
				event.setStatus(Event.D_IO_EXCEPTION);
			}
			catch (Exception e)
			{
				// Any other failure inside the try, runtime errors included, becomes
				// D_ETC_EXCEPTION, so the event is still returned and posted.
				Log.d("task",TAG + " | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
				event.setStatus(Event.D_ETC_EXCEPTION);
			}

			return event;
		}

		@Override
		protected void onPostExecute(FileEvent event )
		{
			super.onPostExecute(event);

			// Runs on the main thread and posts whatever the status, so subscribers must check
			// getStatus; a FileEvent that is none of the six types is never posted.
			if(event instanceof UpRecipeMainPhotoEvent)
			{
				EventBus.getDefault().post((UpRecipeMainPhotoEvent)event);
			}
			else if(event instanceof UpRecipeStepPhotoEvent)
			{
				EventBus.getDefault().post((UpRecipeStepPhotoEvent)event);
			}
			else if(event instanceof UpPictemEvent)
			{
				EventBus.getDefault().post((UpPictemEvent)event);
			}
			else if(event instanceof UpRecipeCommentEvent)
			{
				EventBus.getDefault().post((UpRecipeCommentEvent)event);
			}
			else if(event instanceof UpRecipeReviewPhotoEvent)
			{
				EventBus.getDefault().post((UpRecipeReviewPhotoEvent)event);
			}
			else if(event instanceof UpProfilePhotoEvent)
			{
				EventBus.getDefault().post((UpProfilePhotoEvent)event);
			}
		}
	}
}

/*
 * Sends a form-encoded command to the server off the main thread and returns the parsed reply
 * through the default EventBus. noticeInRecipePage builds an event and starts a ConnectTask with
 * it. The task takes the command path and form from the event, lets the event parse the reply,
 * records an outcome code on it, and then has the event post itself.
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

public class ConnectManager extends GaiaManager
{

	public static final String STATUS_COOKING = "cooking";

	private Gson gson;
	
	public ConnectManager(Context context)
	{
		super(context);

		mContext = context;
		gson = new Gson();
	}
	
	/**
	 * Stores into the map held by the manager, replacing any earlier value under id; events read
	 * it back with getAttach, which removes it, or peekAttach, which keeps it.
	 */
	public ConnectManager attachObject(String id,Object object)
	{
		mAttachSet.put(id, object);
		return this;
	}
	
	public ConnectManager setFrom(String from)
	{
		// Events read this value when they are asked rather than copying it, so a later setFrom
		// changes what events still pending report.
		this.mFrom = from;
		return this;
	}
	
	public Event noticeInRecipePage(String recipeNo)
	{
		// The event is returned before the request runs: its status is still D_OK and mReceiveBody
		// null until the task finishes and the event is posted.
		RecipeConnectEvent event = new RecipeConnectEvent();
		event.mRecipeNo = recipeNo;

		new ConnectTask().execute(event);
		return event;
	}

	public abstract class ConnectEvent extends Event
	{
		public ConnectEvent()
		{
			super(ConnectManager.this);
		}

		abstract String getCmd();
		abstract FormEncodingBuilder getFormBuilder();
		abstract void post();
		abstract void receiveBody(String body);
	}

	public class RecipeConnectEvent extends ConnectEvent
	{
		public String mRecipeNo;

		// Receive Data
		public ReceiveBody mReceiveBody;

		public class ReceiveBody extends GaiaBody
		{
			public String status;
		}

		@Override
		String getCmd()
		{
			// Appended to the task's base path, giving the request path conn/at.
			return "at";
		}

		@Override
		FormEncodingBuilder getFormBuilder()
		{
			SendData data = new SendData();
			data.recipe_no = mRecipeNo;

			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("__rf","A04,B00,C00");
			// Gson writes SendData as JSON: a recipe number "42" gives {"recipe_no":"42"}, and a
			// null mRecipeNo is dropped, giving {}.
			builder.add("data",gson.toJson(data));
			return builder;
		}

		@Override
		public void post()
		{
			EventBus.getDefault().post(this);
		}

		@Override
		public void receiveBody(String body)
		{
			// A malformed body makes Gson throw JsonParseException, which the task turns into
			// D_JSON_PARSE_EXCEPTION; mReceiveBody then stays null.
			mReceiveBody = gson.fromJson(body,ReceiveBody.class);
		}

		public class SendData
		{
			public String recipe_no;
		}
	}

	private class ConnectTask extends AsyncTask<ConnectEvent,Void,ConnectEvent>
	{
		private static final String URL = "conn/";
		private static final String TAG = "ConnectTask";

		@Override
		protected ConnectEvent doInBackground( ConnectEvent ... events )
		{
			ConnectEvent event = events[0];

			String cmd = event.getCmd();
			FormEncodingBuilder builder = event.getFormBuilder();

			try
			{
				Log.d("task", TAG + " | From : " + event.getFrom() + ", CMD : " + cmd);

				Response response = GaiaUtil.postManager(mContext,event.getTrid(), mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(), URL + cmd,builder, false);
				String body = response.body().string();

				// isEmpty is true for both null and an empty string; D_OK is set only after
				// receiveBody has parsed without throwing.
				if(!StringUtils.isEmpty(body))
				{
					Log.d("task", TAG + " | From : " + event.getFrom() + ", CMD : " + cmd + ", Response : " + body);

					event.receiveBody(body);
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
				Log.d("task",TAG + " | From : " + event.getFrom() + " CMD : " + cmd + "Error : Exception | " + e.getMessage());
				event.setStatus(Event.D_ETC_EXCEPTION);
			}

			return event;
		}

		@Override
		protected void onPostExecute( ConnectEvent event )
		{
			super.onPostExecute(event);

			// Runs on the main thread and posts whatever the status, so subscribers must check
			// getStatus before using mReceiveBody.
			event.post();
		}
	}
}

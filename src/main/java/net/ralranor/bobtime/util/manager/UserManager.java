/*
 * Builds account requests (email join, email, Kakao and Facebook login, logout, withdrawal,
 * nickname and email checks, SNS check, profile edits and reads, push option updates, password
 * reset) as event objects, starts one new UserTask per request and returns the event to the caller
 * at once. On a background thread the task maps the event's runtime type to a "user/<command>"
 * form post sent through GaiaUtil.postManager along with the event's trid and the member number,
 * session key and callback read from mApp. It then parses the JSON reply with Gson into the
 * event's own ReceiveBody and sets a numeric status. On the main thread it posts that same event
 * object to the default EventBus, where subscribers read mReceiveBody and the status. Nickname and
 * email checks also record their trids, so a reply can be matched against the latest check issued.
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

public class UserManager extends GaiaManager {
    public UserManager(Context context) {
        super(context);
    }

    /**
     * Stores obj in the inherited mAttachSet under key and returns this, so it can be chained in
     * front of a request call such as attachObject(k, o).loginEmail(email, pw).
     */
    public UserManager attachObject(String key, Object obj) {
        mAttachSet.put(key, obj);
        return this;
    }

    /**
     * Sets the inherited mFrom and returns this for chaining in the same way as attachObject.
     */
    public UserManager setFrom(String from) {
        mFrom = from;
        return this;
    }

    /**
     * Every send field is filled in before the task starts, because doInBackground reads them on
     * another thread. The returned event has a null mReceiveBody until the task finishes and posts
     * it.
     */
    public Event joinEmail(String email, String password, String nick, String picKey, String picPath) {
        EmailJoinEvent event = new EmailJoinEvent();
        event.mEmail = email;
        event.mPassword = password;
        event.mNickName = nick;
        event.mProfilePhotoKey = picKey;
        event.mProfilePhotoPath = picPath;

        (new UserTask()).execute(event);
        // The caller gets the event before the post is sent; the result arrives later as this same
        // object on the EventBus.
        return event;
    }

    public Event loginEmail(String email, String password) {
        EmailLoginEvent event = new EmailLoginEvent();
        event.mEmail = email;
        event.mPassword = password;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Both tokens are posted as refresh_token and access_token next to the user fields under the
     * kakao_login command.
     */
    public Event loginKakao(String id, String name, String picKey, String picPath, String refTok, String accTok) {
        KakaoLoginEvent event = new KakaoLoginEvent();
        event.mID = id;
        event.mName = name;
        event.mProfilePhotoKey = picKey;
        event.mProfilePhotoPath = picPath;

        event.mRefreshToken = refTok;
        event.mAccessToken = accTok;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * The task posts the id, name, pic_key and pic fields from this event under the fb_login
     * command.
     */
    public Event loginFacebook(String id, String email, String name, String picKey, String picPath) {
        FacebookLoginEvent event = new FacebookLoginEvent();
        event.mID = id;
        event.mEmail = email;
        event.mName = name;
        event.mProfilePhotoKey = picKey;
        event.mProfilePhotoPath = picPath;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Carries no send fields; the task posts an empty form under the logout command, with the
     * credentials from mApp.
     */
    public Event logout() {
        LogoutEvent event = new LogoutEvent();
        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Like logout, this sends an empty form, here under the withdrawal command.
     */
    public Event withdraw() {
        WithdrawalEvent event = new WithdrawalEvent();
        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Trids of nickname and email checks, appended in call order. Entries are removed only by
     * cleanNickNameTrid and cleanEmailTrid.
     */
    private List<Integer> mCheckValidNickNameTridList = new ArrayList<>();
    private List<Integer> mCheckValidEmailTridList = new ArrayList<>();

    public Event checkValidNickName(String nickName) {
        CheckValidNickNameEvent event = new CheckValidNickNameEvent();
        event.mNickName = nickName;

        // The trid is recorded before the task is started, so the list already holds it by the
        // time onPostExecute posts the reply and a subscriber calls isValidNickNameTrid.
        mCheckValidNickNameTridList.add(event.getTrid());
        (new UserTask()).execute(event);
        return event;
    }

    public Event checkValidEmail(String email) {
        CheckValidEmailEvent event = new CheckValidEmailEvent();
        event.mEmail = email;

        mCheckValidEmailTridList.add(event.getTrid());
        (new UserTask()).execute(event);
        return event;
    }

    // Only the most recently issued check request counts as valid
    public boolean isValidNickNameTrid(Integer trid) {
        // Only the last entry is compared. Example: checks issued with trids 7 then 8 leave [7,
        // 8], so the reply for 7 gives false and the reply for 8 gives true. On an empty list, for
        // example right after cleanNickNameTrid, get(-1) throws IndexOutOfBoundsException, and a
        // null trid throws NullPointerException when it is unboxed for the comparison.
        int lastTrid = mCheckValidNickNameTridList.get(mCheckValidNickNameTridList.size() - 1);

        return (lastTrid == trid);
    }

    /**
     * After clearing, isValidNickNameTrid throws until another nickname check adds a trid.
     */
    public void cleanNickNameTrid() {
        mCheckValidNickNameTridList.clear();
    }

    public boolean isValidEmailTrid(Integer trid) {
        // Same last-entry rule as the nickname check. For example, [3, 5] accepts only 5, and an
        // empty list throws IndexOutOfBoundsException.
        int lastTrid = mCheckValidEmailTridList.get(mCheckValidEmailTridList.size() - 1);

        return (lastTrid == trid);
    }

    /**
     * After clearing, isValidEmailTrid throws until checkValidEmail adds a trid again.
     */
    public void cleanEmailTrid() {
        mCheckValidEmailTridList.clear();
    }

    /**
     * The login type string is posted unchanged as login_type, together with the id and both
     * tokens, under the sns_check command.
     */
    public Event checkRegisterSns(String id, String loginType, String refreshToken, String accessToken) {
        CheckRegisterSnsEvent event = new CheckRegisterSnsEvent();
        event.mId = id;
        event.mLoginType = loginType;
        event.mRefreshToken = refreshToken;
        event.mAccessToken = accessToken;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Posts pic_key and pic under edit_pic. The reply body declares no fields of its own beyond
     * GaiaBody.
     */
    public Event editProfilePhoto(String picKey, String photoPath) {
        EditProfilePhotoEvent event = new EditProfilePhotoEvent();
        event.mPhotoKey = picKey;
        event.mPhotoPath = photoPath;

        (new UserTask()).execute(event);
        return event;
    }

    public Event editNickName(String nickName) {
        EditNickNameEvent event = new EditNickNameEvent();
        event.mNickName = nickName;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Uses the same "user/profile" command as getProfile. Only the event class differs, so
     * subscribers can tell which call asked. Its reply parses only the profile.
     */
    public Event initProfile() {
        InitProfileEvent event = new InitProfileEvent();

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Same request as initProfile, but its ReceiveBody also picks up pushopts from the reply.
     */
    public Event getProfile() {
        GetProfileEvent event = new GetProfileEvent();

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Only device_token is set and pushopts stays null. Gson leaves null fields out by default, so
     * the posted data field is {"device_token":"<token>"}.
     */
    public Event updateGcmToken(String gcmToken) {
        UpdateGcmDataEvent event = new UpdateGcmDataEvent();
        event.sendData.device_token = gcmToken;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Only pushopts is set here, so the serialized data contains just the pushopts object and no
     * device_token.
     */
    public Event updatePushOption(PushOpt pushOptData) {
        UpdateGcmDataEvent event = new UpdateGcmDataEvent();
        event.sendData.pushopts = pushOptData;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Sends an empty form under mypushopts. The reply's pushopts lands in the event's ReceiveBody.
     */
    public Event getMyPushOpts() {
        MyPushOptsEvent event = new MyPushOptsEvent();

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * Posts the email under pw_reset. The reply type declares member_no, login_type and
     * session_key.
     */
    public Event passwordReset(String email) {
        PasswordResetEvent event = new PasswordResetEvent();
        event.mEmail = email;

        (new UserTask()).execute(event);
        return event;
    }

    /**
     * One-letter login type codes, each a distinct string.
     */
    public static final String LOGIN_TYPE_EMAIL = "e";
    public static final String LOGIN_TYPE_FACEBOOK = "f";
    public static final String LOGIN_TYPE_KAKAO = "k";
    public static final String LOGIN_TYPE_NONE = "n";

    /**
     * PushOpt is a non-static inner class and needs an enclosing UserManager. This factory lets
     * callers build one for updatePushOption without writing manager.new PushOpt().
     */
    public PushOpt getPushOptInstance() {
        return new PushOpt();
    }

    /* Event */
    public class UserEvent extends Event {
        /**
         * Passes the enclosing manager to the Event constructor, so every event subclass is tied
         * to the UserManager that created it.
         */
        public UserEvent() {
            super(UserManager.this);
        }
    }

    public class EmailJoinEvent extends UserEvent {
        //SendBody
        public String mEmail;
        public String mPassword;
        public String mNickName;
        public String mProfilePhotoKey;
        public String mProfilePhotoPath;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            /**
             * Gson fills ReceiveBody fields by exact JSON key name. A key the reply lacks leaves
             * its field null.
             */
            public String member_no;
            public String session_key;
        }
        /**
         * Stays null when the reply was empty or the request failed, that is for statuses 3 to 6.
         * Subscribers should check the status first.
         */
        public ReceiveBody mReceiveBody;
    }

    public class EmailLoginEvent extends UserEvent {
        //SendBody
        public String mEmail;
        public String mPassword;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String session_key;
            /**
             * The login reply types, unlike the join reply, also carry the user's push options.
             */
            public PushOpt pushopts;
        }
        public ReceiveBody mReceiveBody;
    }

    public class KakaoLoginEvent extends UserEvent {
        //SendBody
        public String mID;
        public String mName;
        public String mProfilePhotoKey;
        public String mProfilePhotoPath;

        public String mRefreshToken;
        public String mAccessToken;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String session_key;
            public PushOpt pushopts;
        }
        public ReceiveBody mReceiveBody;
    }

    public class FacebookLoginEvent extends UserEvent {
        //SendBody
        public String mID;
        public String mEmail;
        public String mName;
        public String mProfilePhotoKey;
        public String mProfilePhotoPath;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String session_key;
            public PushOpt pushopts;
        }
        public ReceiveBody mReceiveBody;
    }


    public class LogoutEvent extends UserEvent {
        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }

    public class WithdrawalEvent extends UserEvent {
        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            /**
             * Gson fills this field only from a reply key spelled exactly as the field name.
             */
            public String memeber_no;
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }


    public class CheckValidNickNameEvent extends UserEvent {
        //SendBody
        public String mNickName;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            /**
             * Both check reply types declare only session_key plus whatever GaiaBody provides.
             */
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }

    public class CheckValidEmailEvent extends UserEvent {
        //SendBody
        public String mEmail;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }

    public class CheckRegisterSnsEvent extends UserEvent {
        //SendBody
        public String mId;
        public String mLoginType;
        public String mRefreshToken;
        public String mAccessToken;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            /**
             * The server echoes login_type here along with member_no and session_key.
             */
            public String login_type;
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }

    public class EditProfilePhotoEvent extends UserEvent {
        //SendBody
        public String mPhotoKey;
        public String mPhotoPath;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
        }
        public ReceiveBody mReceiveBody;
    }

    public class EditNickNameEvent extends UserEvent {
        //SendBody
        public String mNickName;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
        }
        public ReceiveBody mReceiveBody;
    }

    public class InitProfileEvent extends UserEvent {
        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public Profile profile;
        }
        public ReceiveBody mReceiveBody;
    }

    public class GetProfileEvent extends UserEvent {
        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public Profile profile;
            public PushOpt pushopts;
        }
        public ReceiveBody mReceiveBody;
    }

    public class UpdateGcmDataEvent extends UserEvent {
        //SendBody
        public class SendData {
            public String device_token;
            public PushOpt pushopts;
        }
        /**
         * Created up front so updateGcmToken and updatePushOption can assign into it directly. The
         * whole object is serialized with Gson into the single form field data.
         */
        public SendData sendData = new SendData();

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
        }
        public ReceiveBody mReceiveBody;
    }

    public class MyPushOptsEvent extends UserEvent {
        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public PushOpt pushopts;
        }
        public ReceiveBody mReceiveBody;
    }

    public class PasswordResetEvent extends UserEvent {
        //SendBody
        public String mEmail;

        //ReceiveBody
        public class ReceiveBody extends GaiaBody {
            public String member_no;
            public String login_type;
            public String session_key;
        }
        public ReceiveBody mReceiveBody;
    }


    /* Data */
    public class PushOpt
    {
        /**
         * Each option is a string that Gson writes and reads under the same key name. Fields left
         * null are dropped from the JSON that updatePushOption sends.
         */
        public String push_yn;

        public String noti_yn;
        public String recipe_yn;
        public String refri_yn;
        public String plan_yn;
        public String weekplan_yn;
        public String talk_yn;
        public String love_review_yn;
        public String refri_clean_yn;
    }

    public class Profile
    {
        /**
         * Filled from the profile object of a "user/profile" reply, by key name.
         */
        public String name;
        public String email;
        public String nick;
        public String pic;
    }


    /* AsyncTask */
    private class UserTask extends AsyncTask<UserEvent, Void, UserEvent> {
        /**
         * Runs off the main thread. It builds the form for the event's type, posts it, parses the
         * reply into that type's ReceiveBody and records the outcome in the event's status.
         */
        @Override
        protected UserEvent doInBackground(UserEvent... events) {
            // Only the first argument is used; each request method passes exactly one event.
            UserEvent event = events[0];
            Gson gson = new Gson();
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();

            // Stays empty if the event type matches no branch, in which case the path becomes
            // "user/" with an empty form.
            String CMD = "";
            // Set true only for join and the three logins, then handed to postManager as its last
            // argument.
            boolean isEssentialBody = false;

            if (event instanceof EmailJoinEvent) {
                CMD = "join";
                isEssentialBody = true;
                EmailJoinEvent e = (EmailJoinEvent)event;
                formBuilder.add("email", e.mEmail);
                formBuilder.add("pw", e.mPassword);
                formBuilder.add("nick", e.mNickName);
                formBuilder.add("pic_key", e.mProfilePhotoKey);
                formBuilder.add("pic", e.mProfilePhotoPath);
            } else if(event instanceof EmailLoginEvent) {
                CMD = "email_login";
                isEssentialBody = true;
                EmailLoginEvent e = (EmailLoginEvent) event;
                formBuilder.add("email", e.mEmail);
                formBuilder.add("pw", e.mPassword);
            } else if (event instanceof KakaoLoginEvent) {
                CMD = "kakao_login";
                isEssentialBody = true;
                KakaoLoginEvent e = (KakaoLoginEvent) event;
                formBuilder.add("id", e.mID);
                formBuilder.add("name", e.mName);
                formBuilder.add("pic_key", e.mProfilePhotoKey);
                formBuilder.add("pic", e.mProfilePhotoPath);
                formBuilder.add("refresh_token", e.mRefreshToken);
                formBuilder.add("access_token", e.mAccessToken);
            } else if (event instanceof FacebookLoginEvent) {
                CMD = "fb_login";
                isEssentialBody =true;
                FacebookLoginEvent e = (FacebookLoginEvent) event;
                formBuilder.add("id", e.mID);
                formBuilder.add("name", e.mName);
                formBuilder.add("pic_key", e.mProfilePhotoKey);
                formBuilder.add("pic", e.mProfilePhotoPath);
            } else if (event instanceof CheckValidEmailEvent) {
                CMD = "allow_email";
                CheckValidEmailEvent e = (CheckValidEmailEvent) event;
                formBuilder.add("email", e.mEmail);
            }else if (event instanceof CheckValidNickNameEvent) {
                CMD = "allow_nick";
                CheckValidNickNameEvent e = (CheckValidNickNameEvent) event;
                formBuilder.add("nick", e.mNickName);
            }else if (event instanceof CheckRegisterSnsEvent) {
                CMD = "sns_check";
                CheckRegisterSnsEvent e = (CheckRegisterSnsEvent) event;
                formBuilder.add("id", e.mId);
                formBuilder.add("login_type", e.mLoginType);
                formBuilder.add("refresh_token", e.mRefreshToken);
                formBuilder.add("access_token", e.mAccessToken);
            } else if (event instanceof LogoutEvent) {
                CMD = "logout";
            } else if (event instanceof WithdrawalEvent) {
                CMD = "withdrawal";
            } else if (event instanceof InitProfileEvent) {
                CMD = "profile";
            } else if (event instanceof GetProfileEvent) {
                CMD = "profile";
            } else if (event instanceof EditProfilePhotoEvent) {
                CMD = "edit_pic";
                formBuilder.add("pic_key", (((EditProfilePhotoEvent)event).mPhotoKey));
                formBuilder.add("pic", (((EditProfilePhotoEvent)event).mPhotoPath));
            } else if (event instanceof EditNickNameEvent) {
                CMD = "edit_nick";
                formBuilder.add("nick", (((EditNickNameEvent)event).mNickName));

            } else if (event instanceof UpdateGcmDataEvent) {
                CMD = "opts";
                // The SendData object becomes one JSON string in the data field rather than
                // separate form fields.
                formBuilder.add("data", gson.toJson(((UpdateGcmDataEvent)event).sendData));
            } else if (event instanceof MyPushOptsEvent) {
                CMD = "mypushopts";
            } else if (event instanceof PasswordResetEvent) {
                CMD = "pw_reset";
                formBuilder.add("email", (((PasswordResetEvent)event).mEmail));
            }

            try {
                Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD);

                // The trid and the credentials from mApp go with every request. The command is
                // appended to "user/" to form the path, for example "user/email_login".
                Response response = GaiaUtil.postManager(mContext, event.getTrid(),
                                                         mApp.getMemberNo(), mApp.getSessionKey(), mApp.getNotiCallback(),
                                                         "user/"+CMD,
                                                         formBuilder, isEssentialBody);
                Log.d("debug", "code:"+response.code());
                // The OkHttp body can be read only once, so the whole reply is kept as a string
                // for logging and parsing.
                String responseString = response.body().string();
                // StringUtils.isEmpty is true for both null and "". Either case skips parsing and
                // ends with status 3.
                if (!StringUtils.isEmpty(responseString)) {

                    // The body may carry session keys, so only its length is logged
                    Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD + "Response length : " + responseString.length());

                    // Each branch parses into the ReceiveBody class of the event's own type. A
                    // malformed reply makes Gson throw a JsonParseException subclass, which the
                    // catch below turns into status 4.
                    if (event instanceof EmailJoinEvent) {
                        ((EmailJoinEvent)event).mReceiveBody = gson.fromJson(responseString, EmailJoinEvent.ReceiveBody.class);
                    } else if (event instanceof EmailLoginEvent) {
                        ((EmailLoginEvent)event).mReceiveBody = gson.fromJson(responseString, EmailLoginEvent.ReceiveBody.class);
                    } else if (event instanceof KakaoLoginEvent) {
                        ((KakaoLoginEvent)event).mReceiveBody = gson.fromJson(responseString, KakaoLoginEvent.ReceiveBody.class);
                    } else if (event instanceof FacebookLoginEvent) {
                        ((FacebookLoginEvent)event).mReceiveBody = gson.fromJson(responseString, FacebookLoginEvent.ReceiveBody.class);
                    } else if (event instanceof CheckValidEmailEvent) {
                        ((CheckValidEmailEvent)event).mReceiveBody = gson.fromJson(responseString, CheckValidEmailEvent.ReceiveBody.class);
                    }  else if (event instanceof CheckValidNickNameEvent) {
                        ((CheckValidNickNameEvent)event).mReceiveBody = gson.fromJson(responseString, CheckValidNickNameEvent.ReceiveBody.class);
                    } else if (event instanceof CheckRegisterSnsEvent) {
                        ((CheckRegisterSnsEvent)event).mReceiveBody = gson.fromJson(responseString, CheckRegisterSnsEvent.ReceiveBody.class);
                    } else if (event instanceof LogoutEvent) {
                        ((LogoutEvent)event).mReceiveBody = gson.fromJson(responseString, LogoutEvent.ReceiveBody.class);
                    } else if (event instanceof WithdrawalEvent) {
                        ((WithdrawalEvent)event).mReceiveBody = gson.fromJson(responseString, WithdrawalEvent.ReceiveBody.class);
                    } else if (event instanceof InitProfileEvent) {
                        ((InitProfileEvent)event).mReceiveBody = gson.fromJson(responseString, InitProfileEvent.ReceiveBody.class);
                    } else if (event instanceof GetProfileEvent) {
                        ((GetProfileEvent)event).mReceiveBody = gson.fromJson(responseString, GetProfileEvent.ReceiveBody.class);
                    } else if (event instanceof EditProfilePhotoEvent) {
                        ((EditProfilePhotoEvent)event).mReceiveBody = gson.fromJson(responseString, EditProfilePhotoEvent.ReceiveBody.class);
                    } else if (event instanceof EditNickNameEvent) {
                        ((EditNickNameEvent)event).mReceiveBody = gson.fromJson(responseString, EditNickNameEvent.ReceiveBody.class);
                    } else if (event instanceof UpdateGcmDataEvent) {
                        UpdateGcmDataEvent e = (UpdateGcmDataEvent) event;
                        e.mReceiveBody = gson.fromJson(responseString, UpdateGcmDataEvent.ReceiveBody.class);
                        // Logs which of the two pieces of data this update carried; one or both
                        // may be set.
                        if (!StringUtils.isEmpty(e.sendData.device_token)) {
                            Log.d("gcm", "update gcm token");
                        }
                        if (e.sendData.pushopts != null) {
                            Log.d("gcm", "update gcm push option");
                        }
                    } else if (event instanceof MyPushOptsEvent) {
                        ((MyPushOptsEvent)event).mReceiveBody = gson.fromJson(responseString, MyPushOptsEvent.ReceiveBody.class);
                    } else if (event instanceof PasswordResetEvent) {
                        ((PasswordResetEvent)event).mReceiveBody = gson.fromJson(responseString, PasswordResetEvent.ReceiveBody.class);
                    }

                    // Status 0 means a non-empty reply was parsed. Whatever result the server
                    // reports inside the body is left for subscribers to read.
                    event.setStatus(0);
                } else {
                    Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD + "Error : Response is null");
                    // Status 3 marks an empty or null response body; mReceiveBody is left null.
                    event.setStatus(3);
                }
            } catch (JsonParseException e) {
                Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD + "Error : JsonParseException | " + e.getMessage());
                event.setStatus(4);
            } catch (IOException e) {
                Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD + "Error : IOException | " + e.getMessage());
                event.setStatus(5);
            } catch (Exception e) {
                Log.d("task", "LoginTask | From : " + event.getFrom() + " CMD : " + CMD + "Error : Exception | " + e.getMessage());
                event.setStatus(6);
            }
            // Every path returns the same event, so onPostExecute always gets it back with a
            // status set.
            return event;
        }

        /**
         * Runs on the main thread after doInBackground. EventBus dispatches by the object's
         * runtime class, so each branch reaches the subscribers for that event type. An event of a
         * type not listed here is not posted.
         */
        protected void onPostExecute(UserEvent event) {
            super.onPostExecute(event);

            if (event instanceof EmailJoinEvent) {
                EventBus.getDefault().post((EmailJoinEvent)event);
            } else if (event instanceof EmailLoginEvent) {
                EventBus.getDefault().post((EmailLoginEvent)event);
            } else if (event instanceof KakaoLoginEvent) {
                EventBus.getDefault().post((KakaoLoginEvent)event);
            } else if (event instanceof FacebookLoginEvent) {
                EventBus.getDefault().post((FacebookLoginEvent)event);
            } else if (event instanceof CheckValidEmailEvent) {
                EventBus.getDefault().post((CheckValidEmailEvent)event);
            } else if (event instanceof CheckValidNickNameEvent) {
                EventBus.getDefault().post((CheckValidNickNameEvent)event);
            } else if (event instanceof CheckRegisterSnsEvent) {
                EventBus.getDefault().post((CheckRegisterSnsEvent)event);
            } else if (event instanceof LogoutEvent) {
                EventBus.getDefault().post((LogoutEvent)event);
            } else if (event instanceof WithdrawalEvent) {
                EventBus.getDefault().post((WithdrawalEvent)event);
            } else if (event instanceof InitProfileEvent) {
                EventBus.getDefault().post((InitProfileEvent)event);
            } else if (event instanceof GetProfileEvent) {
                EventBus.getDefault().post((GetProfileEvent)event);
            } else if (event instanceof EditProfilePhotoEvent) {
                EventBus.getDefault().post((EditProfilePhotoEvent)event);
            } else if (event instanceof EditNickNameEvent) {
                EventBus.getDefault().post((EditNickNameEvent)event);
            } else if (event instanceof UpdateGcmDataEvent) {
                EventBus.getDefault().post((UpdateGcmDataEvent)event);
            } else if (event instanceof MyPushOptsEvent) {
                EventBus.getDefault().post((MyPushOptsEvent)event);
            } else if (event instanceof PasswordResetEvent) {
                // PasswordResetEvent is the last type checked. A new event type has to be added to
                // this chain as well as to both chains in doInBackground, or it will never be sent
                // or delivered.
                EventBus.getDefault().post((PasswordResetEvent)event);
            }
        }
    }
}

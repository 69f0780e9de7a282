/*
 * Keeps process-wide app state in the Application object. It holds login, profile and badge values
 * in memory, each backed by its own named SharedPreferences file, along with push notification
 * settings, search cache data, a transaction counter and one-shot hand-off slots. Each preferences
 * file is opened lazily by a private getter and cached in a field. Save methods commit to disk and
 * then update the in-memory copy. Getters fall back to disk when the field is empty, so values
 * survive a process restart without an explicit load call.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

/**
 * App에서 공통으로 사용하는 global data를 관리한다.
 */
public class MyApplication extends MultiDexApplication {

	/**
	 * Created lazily by getDefaultTracker and reused for the rest of the process.
	 */
	private Tracker mTracker; //GA tracking
	/**
	 * getTrid increments this before returning it, so the first id after a reset is 1.
	 */
	private int mTrid = 0; //Transaction ID

	//temp reference
	private Object mTempReference = null;
	/**
	 * Both temp slots are single-use hand-offs: their getters return the held object and reset the
	 * slot to null, so a second read returns null.
	 */
	private Object mTempReference2 = null;

    /**
     * Held only in memory, unlike the value stored by saveWriteReview, so it is false again in
     * every new process.
     */
    private boolean mReviewFlag = false;

	//temp badge value
	private String mBadgeClassName;
	/**
	 * In-memory copies of the badge names; a null or empty value makes the getter reload from the
	 * etc file.
	 */
	private String mBadgePackageName;

    /**
     * Lives only in memory, so it starts at 0 in each process until setRefriIgdDelDay is called.
     */
    private int mRefriIgdDelDay = 0;

	/**
	 * Reads KEY_ETC_PACKAGE_NAME from the etc file when the cached value is null or empty, and
	 * returns "" rather than null if nothing was ever saved.
	 */
	public String getBadgePackageName() {
		if(StringUtils.isEmpty(mBadgePackageName)) {
			mBadgePackageName = getEtcRepository().getString(KEY_ETC_PACKAGE_NAME, "");
		}
		return mBadgePackageName;
	}
	/**
	 * Updates memory first, then commits through savePackageName, whose literal key "package_name"
	 * is the same as KEY_ETC_PACKAGE_NAME, so the getter finds it.
	 */
	public void setBadgePackageName(String packageName) {
		mBadgePackageName = packageName;
		savePackageName(packageName);

	}
	/**
	 * Same lazy reload as getBadgePackageName, but for the "class_name" entry written by
	 * saveClassName.
	 */
	public String getBadgeClassName() {
		if(StringUtils.isEmpty(mBadgeClassName)) {
			mBadgeClassName = getEtcRepository().getString(KEY_ETC_CLASS_NAME, "");
		}
		return mBadgeClassName;
	}
	public void setBadgeClassName(String className) {
		mBadgeClassName = className;
		saveClassName(className);
	}

    //냉장고 입력할때 재료 사용기한 기본값 저장
    public int getRefriIgdDelDay() {
        return mRefriIgdDelDay;
    }
    public void setRefriIgdDelDay(int val) {
        mRefriIgdDelDay = val;
    }

    //default tracker
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

	//========== Noti Info ==========
	private String mNotiCallback;
	public void setNotiCallback(String callback) {
		mNotiCallback = callback;
	}
	/**
	 * Read-once: returns the pending callback and clears the field, so a second call returns null
	 * until setNotiCallback is called again.
	 */
	public String getNotiCallback() {
		String callback = mNotiCallback;
		setNotiCallback(null);
		return callback;

	}
	//========== Noti Info ==========

	//========== GCM Info ==========
	private String mGcmToken;
	/**
	 * The token is kept only in memory and is not written to any preferences file.
	 */
	public void setGcmToken(String token) {
		mGcmToken = token;
	}
	public String getGcmToken() {
		return mGcmToken;
	}
	// 앱의 버전 값
	@SuppressWarnings("unused")
	public String getAppVer() {
		// If the package manager cannot find this app's own package info, Const.getAppVer()
		// supplies the version instead.
		String appVersion = "";
		Context context = getApplicationContext();
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = Const.getAppVer();
		}
		return appVersion;
	}



    //========== User Info ==========
    private String mMemberNo;
    private String mLoginType;
    private String mSessionKey;
    private SharedPreferences mUserDataRepository;

    /**
     * Opens the "sess" file in private mode on first use; later calls reuse the same instance.
     */
    private SharedPreferences getUserDataRepository() {
        if(mUserDataRepository == null) {
            mUserDataRepository = getSharedPreferences(USER_DATA_REPOSITORY_NAME, MODE_PRIVATE);
        }
        return mUserDataRepository;
    }

    /**
     * Writes all three keys in one blocking commit, then mirrors them into the fields, so the lazy
     * getters and the file agree afterwards.
     */
    public void saveUserData(String memberNo, String loginType, String sessionKey) {
        SharedPreferences repository = getUserDataRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_MEMBER_NO, memberNo);
        editor.putString(KEY_LOGIN_TYPE, loginType);
        editor.putString(KEY_SESSION_KEY, sessionKey);
        editor.commit();
        setUserData(memberNo, loginType, sessionKey);
    }

    /**
     * Putting null for a key removes it from SharedPreferences, so later reads return their
     * defaults; the in-memory fields are then cleared as well.
     */
    public void removeUserDate() {
        SharedPreferences repository = getUserDataRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_MEMBER_NO, null);
        editor.putString(KEY_LOGIN_TYPE, null);
        editor.putString(KEY_SESSION_KEY, null);
        editor.commit();
        clearUserDate();
    }

    /**
     * Clearing memory alone does not log out: the next getMemberNo, getSessionKey or getLoginType
     * reloads whatever the "sess" file still holds.
     */
    public void clearUserDate() {
        mMemberNo = null;
	    mLoginType = null;
        mSessionKey = null;
    }

    /**
     * Missing keys come back as "", so after removeUserDate the fields hold "" rather than null;
     * the lazy getters treat both as empty.
     */
    public void loadUserData() {
        SharedPreferences repository = getUserDataRepository();
        String memberNo = repository.getString(KEY_MEMBER_NO, "");
	    String loginType = repository.getString(KEY_LOGIN_TYPE, "");
        String sessionKey = repository.getString(KEY_SESSION_KEY, "");

        setUserData(memberNo, loginType, sessionKey);
    }

    public void setUserData(String memberNo, String loginType, String sessionKey) {
        mMemberNo = memberNo;
	    mLoginType = loginType;
        mSessionKey = sessionKey;
    }

    /**
     * When the field is null or "", the value is re-read from disk on every call. For example,
     * after clearUserDate with the file intact, this returns the stored member number again.
     */
    public String getMemberNo() {
        if(StringUtils.isEmpty(mMemberNo)) {
            mMemberNo = getUserDataRepository().getString(KEY_MEMBER_NO, "");
        }
        return mMemberNo;
    }

    public String getSessionKey() {
        if(StringUtils.isEmpty(mSessionKey)) {
            mSessionKey = getUserDataRepository().getString(KEY_SESSION_KEY, "");
        }
        return mSessionKey;
    }

    public String getLoginType() {
	    if(StringUtils.isEmpty(mLoginType)) {
		    mLoginType = getUserDataRepository().getString(KEY_LOGIN_TYPE, "");
	    }
	    return mLoginType;
    }

    /**
     * 리뷰 작성 여부 저장
     * @param flag 작성 여부
     */
    public void saveWriteReview(boolean flag) {
        SharedPreferences repository = getUserDataRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putBoolean(KEY_WRITE_REVIEW, flag);
        editor.commit();
    }
    /**
     * Stored in the "sess" file, defaulting to false. removeUserDate removes only the three login
     * keys, so this value survives a logout.
     */
    public boolean getWriteReview() {
        return getUserDataRepository().getBoolean(KEY_WRITE_REVIEW, false);
    }

    /**
     * Memory-only counterpart to saveWriteReview; nothing in this class persists it.
     */
    public void setReviewFlag(boolean flag) {
        mReviewFlag = flag;
    }
    public boolean getReviewFlag() {
        return mReviewFlag;
    }

    //========== ETC Info ==========
    private SharedPreferences mEtcDataRepository;
	/**
	 * Opens the "etc" file lazily and caches it, like the other repository getters.
	 */
	private SharedPreferences getEtcRepository() {
		if(mEtcDataRepository == null) {
			mEtcDataRepository = getSharedPreferences(ETC_DATA_REPOSITORY_NAME, MODE_PRIVATE);
		}
		return mEtcDataRepository;
	}

	/**
	 * Commits synchronously; setBadgePackageName calls this after updating its field.
	 */
	public void savePackageName(String packageName) {
		SharedPreferences repository = getEtcRepository();
		SharedPreferences.Editor editor = repository.edit();
		editor.putString("package_name", packageName);
		editor.commit();
	}

	/**
	 * The key literal matches KEY_ETC_CLASS_NAME, which getBadgeClassName reads.
	 */
	public void saveClassName(String className) {
		SharedPreferences repository = getEtcRepository();
		SharedPreferences.Editor editor = repository.edit();
		editor.putString("class_name", className);
		editor.commit();
	}

    //========== Profile Info ==========
    private String mProfileNickName;
    private String mProfilePhotoPath;
    private SharedPreferences mProfileDataRepository;

    /**
     * Opens the "profile" file lazily; it is separate from the "sess" file, so clearing one leaves
     * the other untouched.
     */
    private SharedPreferences getProfileRepository() {
        if(mProfileDataRepository == null) {
            mProfileDataRepository = getSharedPreferences(PROFILE_DATA_REPOSITORY_NAME, MODE_PRIVATE);
        }
        return mProfileDataRepository;
    }

    /**
     * Commits both values together, then mirrors them into memory.
     */
    public void saveProfileData(String nickName, String profilePhoto) {
        SharedPreferences repository = getProfileRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_NICKNAME, nickName);
        editor.putString(KEY_PHOTO_PATH, profilePhoto);
        editor.commit();
        setProfileData(nickName, profilePhoto);
    }

    /**
     * Changes only the photo path, on disk and in memory; the stored nickname is left as it is.
     */
    public void saveProfilePhoto(String profilePhoto) {
        SharedPreferences repository = getProfileRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_PHOTO_PATH, profilePhoto);
        editor.commit();
        setProfilePhoto(profilePhoto);
    }

    /**
     * Changes only the nickname, on disk and in memory; the stored photo path is left as it is.
     */
    public void saveNickName(String nickName) {
        SharedPreferences repository = getProfileRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_NICKNAME, nickName);
        editor.commit();
        setNickName(nickName);
    }

    /**
     * The null puts remove both keys, so getNickName and getProfilePhotoPath return "" afterwards.
     */
    public void removeProfileData() {
	    SharedPreferences repository = getProfileRepository();
	    SharedPreferences.Editor editor = repository.edit();
	    editor.putString(KEY_NICKNAME, null);
	    editor.putString(KEY_PHOTO_PATH, null);
	    editor.commit();
	    clearProfileData();
    }

    public void setProfileData(String nickName, String profilePhoto) {
        mProfileNickName = nickName;
        mProfilePhotoPath = profilePhoto;
    }

    public void clearProfileData() {
        mProfileNickName = null;
        mProfilePhotoPath = null;
    }
    public void setProfilePhoto(String profilePhoto) {
        mProfilePhotoPath = profilePhoto;
    }

    public void setNickName(String nickName) {
        mProfileNickName = nickName;
    }

    /**
     * Falls back to the stored nickname whenever the field is null or empty, returning "" if none
     * was saved.
     */
    public String getNickName() {
        if(StringUtils.isEmpty(mProfileNickName)) {
            mProfileNickName = getProfileRepository().getString(KEY_NICKNAME, "");
        }
        return mProfileNickName;
    }

    public String getProfilePhotoPath() {
        if(StringUtils.isEmpty(mProfilePhotoPath)) {
            mProfilePhotoPath = getProfileRepository().getString(KEY_PHOTO_PATH, "");
        }
        return mProfilePhotoPath;
    }



    //========== Setting Info ==========
    private SharedPreferences mSettingDataRespository;
	/**
	 * Name of the preferences file that holds the master push switch and the per-category push
	 * settings.
	 */
	public static final String SETTING_DATA_REPOSITORY_NAME = "setting";

    private SharedPreferences getSettingRepository() {
        if(mSettingDataRespository == null) {
            mSettingDataRespository = getSharedPreferences(SETTING_DATA_REPOSITORY_NAME, MODE_PRIVATE);
        }
        return mSettingDataRespository;
    }

    /**
     * The master switch is stored as a boolean, while each category below is stored as a "Y" or
     * "N" string.
     */
    public static final String KEY_SETTING_PUSH = "setting_push"; // 푸시
	public static final String KEY_SETTING_PUSH_PLAN = "setting_push_plan"; // 요리How
	public static final String KEY_SETTING_PUSH_WEEKPLAN = "setting_push_weekplan"; //주간플랜
	public static final String KEY_SETTING_PUSH_FRIDGE = "setting_push_fridge"; //내냉장고
	public static final String KEY_SETTING_PUSH_HOT_RECIPE = "setting_push_hot_recipe"; //추천레시피
	public static final String KEY_SETTING_PUSH_CLEAN_FRIDGE = "setting_push_clean_fridge"; //냉장고 정리
	public static final String KEY_SETTING_PUSH_COOKING_TALK = "setting_push_cooking_talk"; //요리톡(댓글: 레시피, 플랜, 주간플랜)
    public static final String KEY_SETTING_PUSH_NEW_NOTICE ="setting_push_new_notice"; //새글소식
	public static final String KEY_SETTING_PUSH_LOVE_REVIEW ="setting_push_love_review"; //리뷰소식

	// type of push opt name
	public static final String TYPE_OF_PUSH_PLAN = "plan_yn";
	/**
	 * These type names, including TYPE_OF_PUSH_PLAN, select a category in getPushOptBooleanState
	 * and match the field names of UserManager.PushOpt.
	 */
	public static final String TYPE_OF_PUSH_WEEKPLAN = "weekplan_yn";
	public static final String TYPE_OF_PUSH_REFRI = "refri_yn";
	public static final String TYPE_OF_PUSH_RECIPE = "recipe_yn";
	public static final String TYPE_OF_PUSH_REFRI_CLEAN = "refri_clean_yn";
	public static final String TYPE_OF_PUSH_TALK = "talk_yn";
	public static final String TYPE_OF_PUSH_NOTI = "noti_yn";
	public static final String TYPE_OF_PUSH_LOVE_REVIEW = "love_review_yn";

	/**
	 * Defaults to true when never saved, so push counts as on for a fresh install; the result is a
	 * boxed Boolean.
	 */
	public Boolean getPushState() {
		return getSettingRepository().getBoolean(KEY_SETTING_PUSH, true);
	}

    public void savePushState(boolean isPush) {
        SharedPreferences repository = getSettingRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putBoolean(KEY_SETTING_PUSH, isPush);
        editor.commit();
    }


	// 푸시알림 옵션별 얻어오는 메쏘드
	public boolean getPushOptBooleanState(String type) {

		// Each branch maps a type to its settings key: "Y" gives true, "N" gives false, and
		// anything else, including a missing key read as "", falls back to getPushState. For
		// example, with the plan key set to "Y" and the master switch off, "plan_yn" still yields
		// true, so a category setting overrides the master. A type that matches no branch returns
		// false without consulting the master switch.
		boolean resultbool = false;
		// 1. 계획
		if(StringUtils.equals(type, TYPE_OF_PUSH_PLAN)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_PLAN, ""), "Y")) {
				resultbool = true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_PLAN, ""), "N")) {
				resultbool = false;
			} else {//null
				//개별 설정이 없으면 푸시 최상위 값을 따른다.
				resultbool = getPushState();
			}

		// 2. 주간계획
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_WEEKPLAN)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_WEEKPLAN, ""), "Y")) {
				resultbool = true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_WEEKPLAN, ""), "N")) {
				resultbool = false;
			} else {//null
				resultbool = getPushState();
			}
		// 3. 냉장고
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_REFRI)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_FRIDGE, ""), "Y")) {
				resultbool =  true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_FRIDGE, ""), "N")) {
				resultbool =  false ;
			} else {//null
				resultbool = getPushState();
			}
		// 4. 추천레시피
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_RECIPE)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_HOT_RECIPE, ""), "Y")) {
				resultbool =  true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_HOT_RECIPE, ""), "N")) {
				resultbool =  false ;
			} else {//null
				resultbool = getPushState();
			}
		// 5. 냉장고 비우기
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_REFRI_CLEAN)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_CLEAN_FRIDGE, ""), "Y")) {
				resultbool =  true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_CLEAN_FRIDGE, ""), "N")) {
				resultbool =  false ;
			} else {//null
				resultbool = getPushState();
			}
		// 6. 요리톡
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_TALK)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_COOKING_TALK, ""), "Y")) {
				resultbool =  true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_COOKING_TALK, ""), "N")) {
				resultbool =  false ;
			} else {//null
				resultbool = getPushState();
			}
			// 7. 새글
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_NOTI)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_NEW_NOTICE, ""), "Y")) {
				resultbool = true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_NEW_NOTICE, ""), "N")) {
				resultbool = false;
			} else {//null
				resultbool = getPushState();
			}
			// 8. 최애리뷰 소식
		} else if(StringUtils.equals(type, TYPE_OF_PUSH_LOVE_REVIEW)) {
			if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_LOVE_REVIEW, ""), "Y")) {
				resultbool = true;
			} else if(StringUtils.equals(getSettingRepository().getString(KEY_SETTING_PUSH_LOVE_REVIEW, ""), "N")) {
				resultbool = false;
			} else {//null
				resultbool = getPushState();
			}
		}

		// Only the branch chosen by type assigns resultbool; an unmatched type keeps the false it
		// started with.
		return resultbool;

	}


	// 푸시알림 옵션 전체를 얻어오는 메쏘드
	public UserManager.PushOpt getPushOptsState() {
		// Fills a PushOpt with the raw stored strings. Missing entries stay "" and are not
		// resolved through the master switch, unlike getPushOptBooleanState.
		UserManager.PushOpt mPushOpt = new UserManager(this).getPushOptInstance();
		// 1. 계획
		mPushOpt.plan_yn = getSettingRepository().getString(KEY_SETTING_PUSH_PLAN, "");
		// 2. 주간계획
		mPushOpt.weekplan_yn = getSettingRepository().getString(KEY_SETTING_PUSH_WEEKPLAN, "");
		// 3. 냉장고
		mPushOpt.refri_yn = getSettingRepository().getString(KEY_SETTING_PUSH_FRIDGE, "");
		// 4. 추천레시피
		mPushOpt.recipe_yn = getSettingRepository().getString(KEY_SETTING_PUSH_HOT_RECIPE, "");
		// 5. 냉장고 비우기
		mPushOpt.refri_clean_yn = getSettingRepository().getString(KEY_SETTING_PUSH_CLEAN_FRIDGE, "");
		// 6. 요리톡
		mPushOpt.talk_yn = getSettingRepository().getString(KEY_SETTING_PUSH_COOKING_TALK, "");
		// 7. 새글
		mPushOpt.noti_yn = getSettingRepository().getString(KEY_SETTING_PUSH_NEW_NOTICE, "");
		// 8. 최애리뷰 소식
		mPushOpt.love_review_yn = getSettingRepository().getString(KEY_SETTING_PUSH_LOVE_REVIEW, "");

		return mPushOpt ;

	}

	// 푸시알림 옵션 전체를 저장하는 메쏘드
	public void savePushOptsState(UserManager.PushOpt mPushOpt) {

		// All eight categories are written in one commit. A null field in mPushOpt removes its
		// key, which later reads as "" and so defers to the master switch.
		SharedPreferences repository = getSettingRepository();
		SharedPreferences.Editor editor = repository.edit();
		// 1. 계획
		editor.putString(KEY_SETTING_PUSH_PLAN, mPushOpt.plan_yn);
		// 2. 주간계획
		editor.putString(KEY_SETTING_PUSH_WEEKPLAN, mPushOpt.weekplan_yn);
		// 3. 냉장고
		editor.putString(KEY_SETTING_PUSH_FRIDGE, mPushOpt.refri_yn);
		// 4. 추천레시피
		editor.putString(KEY_SETTING_PUSH_HOT_RECIPE, mPushOpt.recipe_yn);
		// 5. 냉장고 비우기
		editor.putString(KEY_SETTING_PUSH_CLEAN_FRIDGE, mPushOpt.refri_clean_yn);
		// 6. 요리톡
		editor.putString(KEY_SETTING_PUSH_COOKING_TALK, mPushOpt.talk_yn);
		// 7. 새글
		editor.putString(KEY_SETTING_PUSH_NEW_NOTICE, mPushOpt.noti_yn);
		// 8. 최애리뷰 소식
		editor.putString(KEY_SETTING_PUSH_LOVE_REVIEW, mPushOpt.love_review_yn);

		editor.commit();
	}

    //========== Search Data ==========
    private SharedPreferences mSearchTagListRepository;
    /**
     * The search file keeps a numeric cache id and a tag list stored as a JSON string.
     */
    public static final String SEARCH_TAG_LIST_REPOSITORY_NAME = "search";
    public static final String KEY_SEARCH_CACHE = "cache";
    public static final String KEY_SEARCH_TAG_LIST = "tag_list";

    private SharedPreferences getSearchRepository() {
        if(mSearchTagListRepository == null) {
            mSearchTagListRepository = getSharedPreferences(SEARCH_TAG_LIST_REPOSITORY_NAME, MODE_PRIVATE);
        }
        return mSearchTagListRepository;
    }

    /**
     * Replaces the stored cache id with a blocking commit.
     */
    public void saveCacheNum(long cacheId) {
        SharedPreferences repository = getSearchRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putLong(KEY_SEARCH_CACHE, cacheId);
        editor.commit();
    }

    /**
     * Returns 0 when no cache id has been saved.
     */
    public long getCacheNum() {
        return getSearchRepository().getLong(KEY_SEARCH_CACHE, 0);
    }

    public void saveTagList(String json) {
        SharedPreferences repository = getSearchRepository();
        SharedPreferences.Editor editor = repository.edit();
        editor.putString(KEY_SEARCH_TAG_LIST, json);
        editor.commit();
    }

    /**
     * Returns "" rather than null when no tag list has been saved, so callers parsing the JSON
     * must handle an empty string.
     */
    public String getTagList() {
        return getSearchRepository().getString(KEY_SEARCH_TAG_LIST, "");
    }


    //========== Transaction ID ==========
    public void clearTrid() {
        // After this, the next getTrid returns 1.
        mTrid = 0;
    }

    /**
     * Increments before returning, giving 1, 2, 3 and so on; past Integer.MAX_VALUE the int wraps
     * to a negative value.
     */
    public int getTrid() {
        mTrid += 1;
        return mTrid;
    }


	public void setTempReference(Object obj) {
		mTempReference = obj;
	}

	/**
	 * Hands the object over once and drops this class's reference to it.
	 */
	public Object getTempReference() {
		Object obj = mTempReference;
		mTempReference = null;
		return obj;
	}

	public void setTempReference2(Object obj) {
		mTempReference2 = obj;
	}

	/**
	 * Same read-once behaviour as getTempReference, using a second independent slot.
	 */
	public Object getTempReference2() {
		Object obj = mTempReference2;
		mTempReference2 = null;
		return obj;
	}

	// 사용자 정보
	public static final String KEY_MEMBER_NO = "member_no";
	/**
	 * Keys inside the "sess" file; KEY_WRITE_REVIEW shares that file with the login keys.
	 */
	public static final String KEY_LOGIN_TYPE = "login_type";
	public static final String KEY_SESSION_KEY = "session_key";
	public static final String KEY_WRITE_REVIEW = "write_review";

	// 닉네임, 프로필 사진
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_PHOTO_PATH = "photo_path";

	// etc
	public static final String KEY_ETC_PACKAGE_NAME = "package_name";
	public static final String KEY_ETC_CLASS_NAME = "class_name";


	// 데이타 저장소
    public static final String USER_DATA_REPOSITORY_NAME = "sess";
	/**
	 * File names passed to getSharedPreferences by the lazy repository getters above.
	 */
	public static final String PROFILE_DATA_REPOSITORY_NAME = "profile";
	public static final String ETC_DATA_REPOSITORY_NAME = "etc";

    @Override
    public void onCreate() {
        // super.onCreate() runs before Fresco is initialized.
        super.onCreate();
        // Every SimpleDraweeView needs Fresco, and any screen may be the first one the process shows.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
    }
}

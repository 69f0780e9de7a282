// Stand-in for the Kakao SDK (com.kakao.usermgmt.response.model): the signed-in user's profile.
package com.kakao.usermgmt.response.model;

/**
 * Id, nickname and profile image of a Kakao user.
 */
public class UserProfile {

    private final long mId;
    private final String mNickname;
    private final String mProfileImagePath;

    public UserProfile(long id, String nickname, String profileImagePath) {
        mId = id;
        mNickname = nickname;
        mProfileImagePath = profileImagePath;
    }

    public long getId() {
        return mId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getProfileImagePath() {
        return mProfileImagePath;
    }
}

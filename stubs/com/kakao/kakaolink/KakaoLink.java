// Stand-in for the Kakao SDK (com.kakao.kakaolink): KakaoTalk link messages. With no KakaoTalk
// here, sending offers the message text to any app through the system share chooser.
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds link messages and sends them.
 */
public class KakaoLink {

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    /** Opens the share chooser with the built message as plain text. */
    public void sendMessage(String linkMessage, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, linkMessage);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

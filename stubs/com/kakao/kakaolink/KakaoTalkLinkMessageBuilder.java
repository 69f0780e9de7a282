// Stand-in for the Kakao SDK (com.kakao.kakaolink): puts a KakaoTalk link message together from
// text, an image and a web button.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

/**
 * Collects the parts of one message; {@link #build()} joins them into its text, one part a line.
 */
public class KakaoTalkLinkMessageBuilder {

    private String mText;
    private String mImageLine;
    private String mButtonLine;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("text is empty");
        }
        mText = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        if (src == null || src.isEmpty()) {
            throw new KakaoParameterException("image src is empty");
        }
        mImageLine = src;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("button text is empty");
        }
        mButtonLine = url == null ? text : text + " " + url;
        return this;
    }

    public String build() {
        StringBuilder message = new StringBuilder();
        for (String line : new String[] {mText, mImageLine, mButtonLine}) {
            if (line != null) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(line);
            }
        }
        return message.toString();
    }
}

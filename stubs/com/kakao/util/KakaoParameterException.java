// Stand-in for the Kakao SDK (com.kakao.util): a KakaoLink message part that cannot be used.
package com.kakao.util;

/**
 * Thrown when a KakaoLink message is given an empty part.
 */
public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}

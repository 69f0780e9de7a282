package net.ralranor.bobtime.util.gcm;

/**
 * 댓글 알림을 받으면 댓글 목록을 다시 불러오도록 알리는 이벤트
 */
public class ReloadCommentEvent {
    /**
     * Recipe whose comments should reload, taken from the VCMT payload.
     */
    public String mRecipeNo;
}

package net.ralranor.bobtime.login;

/**
 * 아무 데이터도 주고 받지 않는 이벤트.
 */

public class ChangeLoginStateEvent {
    /**
     * It needs no arguments, because the class itself is the whole message.
     */
    public ChangeLoginStateEvent() {
        super();
    }
}

// Stand-in server "gaia": thrown by a handler to answer with a result code other than 1 and a
// reason the app may show.
package gaia;

public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String reason) {
        super(reason);
        this.code = code;
    }
}

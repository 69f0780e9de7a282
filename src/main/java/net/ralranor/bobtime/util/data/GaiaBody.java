/*
 * Plain holder for a code, reason text and trid; code starts at 0, not D_OK.
 */
package net.ralranor.bobtime.util.data;

public class GaiaBody {

    public static final int D_OK = 1;

    public int code = 0;
    public String reason = "";
    public int trid = 0;


}

/*
 * Base for string-identified command actions: subclasses implement runAction, and getData parses a
 * JSON payload into the given class with Gson.
 */
package net.ralranor.bobtime.session;

import com.google.gson.Gson;

public abstract class ForceAction {

    // COMMAND
    public static final String FA_CLEAN_REFRIGERATOR    = "REFRI_IGD_DEL";

    public abstract void runAction();

    public <T> T getData(String jsonString, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, classOfT);
    }
}

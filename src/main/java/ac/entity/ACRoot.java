/*
 * Base class whose toString serializes the object with Gson once and then keeps returning that
 * cached string.
 */
package ac.entity;

import com.google.gson.Gson;

/**
 * 通用基类
 */
public class ACRoot {
    String json;

    @Override
    public String toString() {
        if (json == null) {
            Gson gson = new Gson();
            json = gson.toJson(this);
        }
        return json;
    }
}

/*
 * Parses a server JSON message into an error notice or an info notice, chosen by the type string
 * passed to the constructor. Error messages carry text, two server-enable switches, a creation
 * time and a show flag. Info messages carry text, a show flag, a link and a creation time.
 * isMsgEnable tells callers whether parsing succeeded for a known type. String flags from the JSON
 * become booleans by exact comparison.
 */
package ru.elrivo.tv.five.online.item;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class UkozMessage {

    /**
     * Only ERR_MESSAGE and INFO_MESSAGE select a parse branch. Any other type, including the
     * _CLOSE values, leaves the message disabled.
     */
    public static final String ERR_MESSAGE = "ERR_MESSAGE";
    public static final String INFO_MESSAGE = "INFO_MESSAGE";
    public static final String ERR_MESSAGE_CLOSE = "ERR_MESSAGE_CLOSE";
    public static final String INFO_MESSAGE_CLOSE = "INFO_MESSAGE_CLOSE";

    private String type;
    private String message;
    private boolean isShown;
    private String link;
    private boolean isMsgEnable;
    private boolean isServer5tv5Enable;
    private boolean isServerDomKinoEnable;
    private String timeCreated;

    /**
     * Defaults are set before parse, so any field a failed parse never reaches keeps them: both
     * servers enabled and not shown. The type must be non-null, since parse calls equals on it.
     */
    public UkozMessage(JSONObject jsonObject, String type) {
        isShown = false;
        isServer5tv5Enable = true;
        isServerDomKinoEnable = true;
        isMsgEnable = true;
        this.type = type;
        parse(jsonObject);
    }

    private void parse(JSONObject jsnobject) {
        if (type.equals(ERR_MESSAGE)) {
            try {
                // Keys are read in order and getString throws on the first missing one, so earlier
                // setters have already run when the catch fires. For example, with no server_5tv5
                // key the message text is set, both server flags stay true and isMsgEnable becomes
                // false.
                this.setMessage(jsnobject.getString("err_message"));
                this.setServer5tv5Enable(jsnobject.getString("server_5tv5"));
                this.setServerDomKinoEnable(jsnobject.getString("serverDomKino"));
                this.setTimeCreated(jsnobject.getString("timeCreated"));
                this.setShown(jsnobject.getString("is_show"));
                setMsgEnable(true);
            } catch (JSONException e) {
                LoggerUtils.e("JSONException ERR_MESSAGE:" + e.getMessage());
                e.printStackTrace();
                setMsgEnable(false);
            }
        } else {
            if (type.equals(INFO_MESSAGE)) {
                try {
                    this.setMessage(jsnobject.getString("info_message"));
                    this.setShown(jsnobject.getString("is_show"));
                    // The link is required here: a missing link disables the message even though
                    // the text and shown flag were already set.
                    this.setLink(jsnobject.getString("link"));
                    this.setTimeCreated(jsnobject.getString("timeCreated"));
                    setMsgEnable(true);
                } catch (JSONException e) {
                    LoggerUtils.e("JSONException INFO_MESSAGE:" + e.getMessage());
                    e.printStackTrace();
                    setMsgEnable(false);
                }
            } else {
                // Unknown types parse nothing and are disabled.
                setMsgEnable(false);
            }
        }
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public boolean isMsgEnable() {
        return isMsgEnable;
    }

    public void setMsgEnable(boolean isMsgEnable) {
        this.isMsgEnable = isMsgEnable;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(String state) {
        // Only the exact lowercase "true" counts, so "TRUE" or "1" give false. A null state would
        // throw.
        if (state.equals("true")) {
            isShown = true;
        } else {
            isShown = false;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isServer5tv5Enable() {
        return isServer5tv5Enable;
    }

    public void setServer5tv5Enable(String server5tv5Enable) {
        // Only the exact string "enable" turns a server on. Any other value, such as "disable",
        // turns it off.
        if (server5tv5Enable.equals("enable")) {
            isServer5tv5Enable = true;
        } else {
            isServer5tv5Enable = false;
        }
    }

    public boolean isServerDomKinoEnable() {
        return isServerDomKinoEnable;
    }

    public void setServerDomKinoEnable(String serverDomKinoEnable) {
        if (serverDomKinoEnable.equals("enable")) {
            isServerDomKinoEnable = true;
        } else {
            isServerDomKinoEnable = false;
        }
    }
}

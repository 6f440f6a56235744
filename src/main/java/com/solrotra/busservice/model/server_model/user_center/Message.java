/*
 * One entry in the message list, with user_id, name, line1, line3 and time, all strings. Every
 * getter turns a null field into an empty string and stores it, so rows can be filled directly. A
 * setter can put null back, and the next get replaces it again.
 */
package com.solrotra.busservice.model.server_model.user_center;

/**
 * 我的消息中的一条。Gson 填充。
 */
public class Message {
    private String user_id;
    private String name;
    private String line1;
    private String line3;
    private String time;

    public String getUser_id() {
        if (user_id == null) {
            user_id = "";
        }
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLine1() {
        if (line1 == null) {
            line1 = "";
        }
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine3() {
        if (line3 == null) {
            line3 = "";
        }
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    /**
     * The time is returned exactly as received, with no parsing or formatting.
     */
    public String getTime() {
        if (time == null) {
            time = "";
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

/*
 * Holds a contact's name and phone_num as strings. Each getter replaces a null field with an empty
 * string and stores it.
 */
package com.solrotra.busservice.model.server_model.user_center;

/**
 * 管理员联系人。Gson 填充。
 */
public class ContactInfo {
    private String name;
    private String phone_num;

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_num() {
        if (phone_num == null) {
            phone_num = "";
        }
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}

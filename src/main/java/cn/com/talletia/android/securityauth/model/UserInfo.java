/*
 * Serializable user data from the login reply (account, name, department, email). No accessors are
 * declared for the fields here.
 */
package cn.com.talletia.android.securityauth.model;

import java.io.Serializable;

/**
 * 登录应答中的用户信息
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 账号 */
    private String UId;
    /** 姓名 */
    private String Name;
    /** 部门 */
    private String Dept;
    private String Email;
}

/*
 * Holds the sign-in answer: a secure code, a user-centre address and a nested UserInfo with uid,
 * photo and money. No field has a setter, so every getter returns null until the object is filled
 * from outside; money is text, not a number.
 */
package com.mobile.btyouxi.bean;

/**
 * Answer of sign-in: the secure code, the user centre and the user.
 */
public class FirstLogin {
    private String secureCode;
    private String ucenterUrl;
    private UserInfo userInfo;

    public String getSecureCode() {
        return secureCode;
    }

    public String getUcenterUrl() {
        return ucenterUrl;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        private String uid;
        private String photo;
        private String money;

        public String getUid() {
            return uid;
        }

        public String getPhoto() {
            return photo;
        }

        public String getMoney() {
            return money;
        }
    }
}

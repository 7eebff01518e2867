/*
 * Keeps one process-wide holder for the current user's UserInfo; being logged in means only that
 * this value is non-null.
 */
package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.domain.UserInfo;

public class UserManager {
	
    private volatile static UserManager mInstance;
    private Context mContext;

    private UserManager(Context context) {
        this.mContext = context ;
    }
    
    
    
    private UserInfo userInfo ;
    
    /**
     * 单例方法
     */
    public static UserManager initClient(Context context) {
        // Double-checked creation: only the first Context passed in is stored, and later ones are
        // ignored.
        if (mInstance == null) {
            synchronized (context) {
                if (mInstance == null) {
                    mInstance = new UserManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Behaves exactly like initClient.
     */
    public static UserManager getInstance(Context context) {
        return initClient(context);
    }

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Passing null makes checkLogin return false.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	

	public boolean checkLogin() {
		return userInfo != null ;
	}
	
	
	
    
    
}

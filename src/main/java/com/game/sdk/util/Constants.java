/*
 * Holds the shared string values for the SDK: server address pieces, relative page paths, short
 * snake_case names, and Android resource type names. The fields are plain public statics, not
 * final, so any assignment at runtime changes what every later reader sees.
 */
package com.game.sdk.util;

public class Constants {

	// 服务器地址
	public static String HOSTHTTPS = "https://";
	public static String HOSTHTTP = "http://";
	/**
	 * Built once when the class loads, so reassigning HOSTHTTPS afterwards does not change
	 * BASE_URL.
	 */
	public static String BASE_URL = HOSTHTTPS+"m.sdk.gamehub.example/v4/";
	/**
	 * These hosts carry no scheme, so HOSTHTTPS or HOSTHTTP must be put in front before they form
	 * a full address.
	 */
	public static String[] BACKUP_URL = new String[] { "m.sdk.gamehub.example/v4/",
		"m.sdk.gamehub-cn.example/v4/","m.sdk.gamecdn.example/v4/","m.sdk.gamecdn-cn.example/v4/"
	};
	public static String MY_PROTOCOL = HOSTHTTPS;
	public static String MY_DOMAIN = "my.gamehub.example/";

	/**
	 * These paths have no host; a base address has to be prefixed to reach them.
	 */
	public static String URL_GAME_VOUCHER = "cysdkfloat/ps-coupon.php";// 游戏代金券
	public static String URL_GAME_MY_VOUCHER = "cysdkfloat/my_voucher.php";
	public static String URL_GAME_ANNOUNCEMENT_MSG_default= "cysdkfloat/annoucement.php";
	public static String URL_USER_AGREMENT = "sdk/xieyi.php";
	public static String URL_Float_Kefu = "cysdkfloat/kefu.php" ;
	public static String URL_Float_USER = "cysdkfloat/ps-user.php" ;
	public static String URL_Chong_Zhi = "cysdkfloat/pay.php" ;
	public static String URL_Forgetpwd = "cysdkfloat/ps-forgetpwd.php" ;

	public static String PAY_MODEL = "pay_model" ;
	public static String PAY_POSITION = "pay_position" ;
	
	
	/**
	 * These values are lower-case names that match their field names, not addresses.
	 */
	public static String CONFIG = "config" ;
	public static String LOGIN_USER_USERNAME = "login_user_username";
	public static String DEVICE_ID = "device_id";
	public static String LOGIN_USER_PWD = "login_user_pwd";
	public static String NEWVERSION_ISFIRST_INSTALL = "new_version_isfirst_install_config";

	 /*
	  * 定义需要的static final 字段
	  */
	 public class Resouce
	 {
		 // layout文件夹下的所有xml文件，每一个xml文件的id
		 public static final String LAYOUT = "layout";
		 // values/ids.xml中的所有id
		 public static final String ID = "id";
	 }
	 
	 /**
	  * Unlike the other fields this one is an instance field, so it can only be read through a
	  * Constants object.
	  */
	 public  String URL_NEW_IMSI_USERINFO = "sdk/newSearchUserBuImeil.php" ;
	 
	 
}

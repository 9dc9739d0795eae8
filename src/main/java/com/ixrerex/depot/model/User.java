/*
 * Holds one account's profile in public mutable fields reached through getters and setters. The
 * profile covers login state, contact details, the password, sign-in fields, details of a baby and
 * its milk powder. The static String constants hold key names, and the static _id is a single
 * value shared by every User through get_id and set_id. Two getters do more than return a field:
 * getBabyBirth parses the stored birthday text into a Date, and getBabyHeadPortrait trims the
 * stored portrait and substitutes a default address when the result is blank.
 */
package com.ixrerex.depot.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class User {

	public static int _ID;
	
	/**
	 * Each constant holds the same text as the matching instance field's name; for example, USERID
	 * is "userId" and MILKNAE is "milkName".
	 */
	public static String EMAIL = "email";
	public static String USERID = "userId";
	public static String PASSWORD = "password";
	public static String BABYID = "babyId";
	public static String BABYNAME = "babyName";
	public static String MILKID = "milkId";
	public static String MILKNAE = "milkName";
	
	public boolean loginStat = false;		//用户是否登录的标记:登录为true，否则为false
	
	public String email;		//邮箱
	public String userId;		//用户ID
	public String nickName;	//用户昵称
	public String cySign, cyEndTime; //签到标志
	public String password;	//密码
	public String babyId;		//宝宝ID
	public String babyName;	//宝宝姓名
	public String babySex;		//宝宝性别
	public String babyHeadPortrait;	//宝宝头像
	public String babyWeight;	//宝宝体重
	public String babyBirthDay;	//宝宝生日
	public String babyAge;		//宝宝年龄
	public int  babyDays;     //宝宝的出生天数
	/**
	 * Reads the static _id, so every User returns the same value whichever instance is asked.
	 */
	public  int get_id() {
		return _id;
	}
	public  void set_id(int _id) {
		// Writes through the class, not the instance: calling set_id(7) on one User makes get_id
		// return 7 on all of them.
		User._id = _id;
	}
	//数据库ID
	public static int _id;
	
	public String milkId;		//奶粉ID
	public String milkName;	//奶粉名称	
	public String milkBarcode; //奶粉条形码
	
	public User(){
		
	}
	
	/**
	 * Sets only these seven fields. The nickname, sign-in fields, baby sex, portrait, weight,
	 * birthday, age and milkBarcode stay null, babyDays stays 0, and loginStat stays false.
	 */
	public User(String email, String userId, String password, String babyId, String babyName, String milkId, String milkName){
		this.email = email;
		this.userId = userId;
		this.password = password;
		this.babyId = babyId;
		this.babyName = babyName;	
		this.milkId = milkId;
		this.milkName = milkName;
	}
		
	
	public String getBabyAge() {
		return babyAge;
	}

	public String  getBabyBirthDay() {
		return babyBirthDay;
	}
	/**
	 * Parses babyBirthDay with the pattern yyyy-MM-dd in the default time zone, so "2021-03-15"
	 * gives midnight at the start of that day. If parsing throws, for example on "2021/03/15", the
	 * Date created before the try is returned, which is the moment of the call. The format is
	 * lenient by default, so "2021-13-01" rolls over to January 2022 instead of failing.
	 */
	public Date getBabyBirth(){
		String birthDay = babyBirthDay;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try{
			date = sdf.parse(birthDay);
		}catch(Exception ex){
			ex.getMessage();
		}
		return date;
	}
	public String getBabyId() {
		return babyId;
	}

	public String getBabyName() {
		return babyName;
	}

	public String getBabySex() {
		return babySex;
	}

	public String getBabyWeight() {
		return babyWeight;
	}
	
	/**
	 * Trims the stored value in place before testing it, so this getter saves a padded value such
	 * as " a.png " back as "a.png". A null, empty or all-space value yields the default picture
	 * address instead.
	 */
	public String getBabyHeadPortrait() {
		if (babyHeadPortrait!=null){
			babyHeadPortrait = babyHeadPortrait.trim();
		}
		if (babyHeadPortrait!=null &&!babyHeadPortrait.isEmpty()){
			return babyHeadPortrait;
		}
		// default picture when no portrait is set; the field stays unchanged
		return "http://www.portraits.example/images/test.png";
	}

	
	public String getCyEndTime() {
		return cyEndTime;
	}

	public String getCySign() {
		return cySign;
	}
	
	public String getEmail() {
		return email;
	}
	public String getMilkBarcode() {
		return milkBarcode;
	}
	public String getMilkId() {
		return milkId;
	}
	public String getMilkName() {
		return milkName;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPassword() {
		return password;
	}
	public String getUserId() {
		return userId;
	}

	public void setBabyAge(String babyAge) {
		this.babyAge = babyAge;
	}

	public void setBabyBirthDay(String babyBirthDay) {
		this.babyBirthDay = babyBirthDay;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public void setBabyWeight(String babyWeight) {
		this.babyWeight = babyWeight;
	}
	
	public void setBabyHeadPortrait(String babyHeadPortrait) {
		this.babyHeadPortrait = babyHeadPortrait;
	}
	
	public void setCyEndTime(String cyEndTime) {
		this.cyEndTime = cyEndTime;
	}

	public void setCySign(String cySign) {
		this.cySign = cySign;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	public void setMilkBarcode(String milkBarcode) {
		this.milkBarcode = milkBarcode;
	}
	public void setMilkId(String milkId) {
		this.milkId = milkId;
	}

	public void setMilkName(String milkName) {
		this.milkName = milkName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists only the seven fields the full constructor sets, including the password as stored;
		// all other fields are left out.
		return "User [email=" + email + ", userId=" + userId + ", password=" + password + ", babyId=" + babyId +", babyName=" + babyName + ", milkId=" + milkId + ", milkName=" + milkName + "]";
	}
	
	
}

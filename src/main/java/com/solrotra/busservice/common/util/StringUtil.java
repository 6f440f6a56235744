/*
 * Turns raw server field values into display strings. It formats timestamps, maps weekday and
 * line-type codes to labels, picks the first departure time and resolves feedback category names
 * from the init data cached by DataManager. It also derives a route's registration status,
 * checking AppHelper first and falling back to the server's status code. Routes can be sorted by
 * name, and removeTailZero trims decimal zeros.
 */
package com.solrotra.busservice.common.util;

import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.FeedbackType;
import com.solrotra.busservice.model.server_model.app_init_data.FtSubType;
import com.solrotra.busservice.model.server_model.login.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class StringUtil {

	/**
	 * 该方法把日期格式化
	 * @param time
	 * @return
	 */
	public static String formatTimeMDHS(String time){
		// Expects input such as "2015-03-08 07:20:00"; if parsing fails, the original string is
		// returned unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = time ;
		try {
			Date date = sdf.parse(time);
			SimpleDateFormat dateFormater = new SimpleDateFormat("MM月dd日 HH:mm");
			dateString = dateFormater.format(date);
		} catch (Exception e) {
			LogUtil.logAndReport("FileUtil",e);
		}
		return dateString;
	}
	/**
	 * 将{1,2,3} 转成 周一、周二、周三
	 * @param str
	 * @return
	 */
	public static String getWeeks(String str){
		
		if(str==null){
			return "";
		}
		String weeks = "";
		
		// Tokens are trimmed before matching, so "1, 3" gives the labels for 1 and 3 joined by the
		// separator; tokens outside 1 to 7 add no label.
		String[] strarray=str.split(",");
		for (int i = 0; i < strarray.length; i++) {
			
			if (i > 0) {
				weeks += "、";
			}

			if (strarray[i].trim().equals("1")) {
				weeks += "周一";
			} else if (strarray[i].trim().equals("2")) {
				weeks += "周二";
			} else if (strarray[i].trim().equals("3")) {
				weeks += "周三";
			} else if (strarray[i].trim().equals("4")) {
				weeks += "周四";
			} else if (strarray[i].trim().equals("5")) {
				weeks += "周五";
			} else if (strarray[i].trim().equals("6")) {
				weeks += "周六";
			} else if (strarray[i].trim().equals("7")) {
				weeks += "周日";
			}

		}
		return weeks;
	}

	/**
	 * 将{06:15,06:45}转为 06:15
	 * @param str
	 * @return
	 */
	public static String getStartTimes(String start_times){
		if(start_times==null){
			return "";
		}
		String start_time = start_times;
		
		String[] strarray    =   start_times.split(",");
		
		// "07:20,07:25" gives "07:20", while a single value such as "07:20", or "", is returned as
		// is because the split has only one element.
		if (strarray.length>1) {
			start_time=strarray[0];
		}
		
		return start_time;
	}
	
	/**
	 * 将所有值为数字的stype对应 汉字显示
	 * @param stype
	 * @return
	 */
	public static String getStypeName(String stype){
		if(stype==null){
			return "";
		}
		String stypeName="";
		// Codes 1 to 4 map to line-type labels; any other code gives "".
		if(stype.equals("1")){
			stypeName="上班线";
		}else {
			if(stype.equals("2")){
				stypeName="下班线";
			}else {
				if(stype.equals("3")){
					stypeName="加班线";
				}else{
					if(stype.equals("4")){
						stypeName="通勤线";
					}
				}
			}
		}
		return stypeName;
	}
	
	/**
	 * 通过ftid和ftsid获取反馈或投诉的主类别名称和子类名称
	 * @param ftid
	 * @param ftsid
	 * @return
	 */
	public static String getFeedbackTypeName(String ftid,String ftsid){
		String returnString = "";
		AppInitData mAppInitData = DataManager.self().getAppInitData();
		if(mAppInitData!=null){
			ArrayList<FeedbackType> parentTypes = mAppInitData.getFeedback_types();
			if(parentTypes == null || parentTypes.size() == 0){
				return returnString;
			}
			// The outer label makes the loop stop at the first matching subtype. If the parent id
			// matches but no subtype does, the search goes on and the result is just "[parent
			// name]", e.g. "[A]" instead of "[A][B]".
			outer:for (FeedbackType feedbackType : parentTypes) {
				if(feedbackType.getFtid().equals(ftid)){
					returnString = ("[" + feedbackType.getFtname() + "]");
					ArrayList<FtSubType> subFeedbackTypes = feedbackType.getFtsubtypes();
					for (FtSubType ftSubType : subFeedbackTypes) {
						if(ftSubType.getFtsid().equals(ftsid)){
							returnString += ("[" + ftSubType.getFtsname() + "]");
							break outer;
						}
					}
				}
			}
		}
		return returnString;
	}
	
	/**'
	 * 对分线按照名称（开行实践排序）
	 */
	public static void sortSubroute(ArrayList<Route> list){
		// Sorts the list in place by route name.
		Collections.sort(list,new SortSublines());
	}
	
	/**
	 * 根据正序排列
	 */
	private static class SortSublines implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			Route obj1 = (Route)lhs;
			Route obj2 = (Route)rhs;
			String sname1=obj1.getSname();
			String sname2=obj2.getSname();
			// Compares by getSname ignoring case, so "b1" and "B1" are equal and "a2" comes before
			// "B1".
			return sname1.compareToIgnoreCase(sname2);
		}
	}
	
	
	/**
	 * Prints getStartTimes for null, empty, one, two and three values to show each case.
	 */
	public static void main(String[] args){
		System.out.println(getStartTimes(null));
		System.out.println(getStartTimes(""));
		System.out.println(getStartTimes("07:20"));
		System.out.println(getStartTimes("07:20,07:25"));
		System.out.println(getStartTimes("07:20,07:25,07:30"));
	}

	/**
	 * 附条件的路线查询界面下的线路已审核状态显示
	 */
	public static String getRouteSearchApprovedName(String sid ,String reg_status){
		String sApproveStatus = "待登记";
		
		// Local registration state checked through AppHelper comes first: reviewed, then
		// reviewing, then queueing. Only when none applies is the server's reg_status code used,
		// and unknown codes keep the default label.
		if (AppHelper.isReviewedRegisterLine(sid))
			sApproveStatus = "已登记";
		else if (AppHelper.isReviewingRegisterLine(sid))
			sApproveStatus = "审核中";
		else if (AppHelper.isQueueingRegisterLine(sid))
			sApproveStatus = "排队中";
		else {
			if (reg_status.equals("0"))
				sApproveStatus = "待登记";
			else if (reg_status.equals("1"))
				sApproveStatus = "已满员";
			else if (reg_status.equals("2"))
				sApproveStatus = "无记录";
		}
		
		return sApproveStatus;
	}
	
	/**
	 * 去掉字符串尾部的0
	 * @param paramStr
	 * @return
	 */
	public static String removeTailZero(String paramStr)
	{
		// "0.00" is returned untouched, which keeps the zero amount from being trimmed to "0".
		if(paramStr==null || paramStr.equals("0.00")||paramStr.equals("")){
			return paramStr;
		}
		while(paramStr.length()>0){
			int len=paramStr.length();
			char lastChar=paramStr.charAt(len-1);
			// Trimming only happens while the string contains a dot. "12.500" becomes "12.5" and
			// "3.00" becomes "3" once the dot is dropped, while "100" has no dot and stays whole.
			if(!paramStr.contains(".")||(lastChar!='0'&&lastChar!='.')){
				break;
			}else{
				paramStr= paramStr.substring(0,len - 1);
			}
			
		}
		return paramStr;
	}
	
}

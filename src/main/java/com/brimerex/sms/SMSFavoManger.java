/*
 * Keeps saved messages in one lazily created instance: the list is read once from a file named
 * after the class, starts empty if none is read, and is written back only by save.
 */
package com.brimerex.sms;

import com.brimerex.utils.FileUtils;

import java.util.LinkedList;
import java.util.List;

/**收藏 短信*/
public class SMSFavoManger {
	private static final String sFileName = SMSFavoManger.class.getSimpleName();
	private static SMSFavoManger sInst;
	public static SMSFavoManger get(){
		if(sInst == null){
			sInst = new SMSFavoManger();
		}
		return sInst;
	}
	private SMSFavoManger(){
		mList = (List) FileUtils.getObject(sFileName, List.class);
		if (mList == null) {
			mList = new LinkedList<SMSBean>();
		}
	}
	private List<SMSBean> mList = null;
	public List<SMSBean> getList(){
		return mList;
	}
	public void save() {
		FileUtils.saveObject(sFileName,mList);		
	}
	
}

/*
 * Collects contacts from the phone's contacts provider and then from a SIM contacts URI into one
 * list of PhoneNumberInfo. For each row it runs further queries for that contact's phone numbers
 * and group names, matching by numeric id when the id parses as an int and by display name
 * otherwise. Every entry also carries the same full list of groups read once at the start. All
 * queries run synchronously on the caller's thread through the context's ContentResolver.
 */
package cn.lorvaria.phoneassist.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 处理本地联系人信息
 */
public class GetPhoneNumberOnPhone {
	/**
	 * Placeholder group name for contacts with no membership rows or when the group query gives no
	 * cursor.
	 */
	private final String NO_GROUP = "未分组";
	/**
	 * PHONE_NUM and SIM_NUM are stored as pos on each entry to record which source it came from.
	 */
	private final int PHONE_NUM=0;
	private final int SIM_NUM=1;
	private Context mContext;
	public GetPhoneNumberOnPhone(Context mContext) {
		super();
		this.mContext = mContext;
	}
	public List<PhoneNumberInfo> getPhoneInfos(){
		List<PhoneNumberInfo> list=new ArrayList<PhoneNumberInfo>();
		List<GroupInfo> groupList=getGroupInfo();
		// Phone rows come first, ordered by sort_key; SIM rows are appended after them.
		list.addAll(getPhoneInfos(CommonDataKinds.Phone.CONTENT_URI,PHONE_NUM,groupList));
		Uri uri = Uri.parse("content://sim/adn");
		// sim/adn 返回的不是有效的联系人id时改用 icc/adn
		if(!isTrueSimUri(uri)){
			uri= Uri.parse("content://icc/adn");
		}
		list.addAll(getPhoneInfos(uri,SIM_NUM,groupList));
		return list;
	}
	/**
	 * Decides from the first row only: true if its CONTACT_ID parses as an int, false otherwise; a
	 * null cursor or no rows also returns true, so sim/adn is kept.
	 */
	private boolean isTrueSimUri(Uri uri){
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(uri, new String[]{Phone.CONTACT_ID},null,null,null);
		if(cursor!=null) {
			try {
			while(cursor.moveToNext()) {
			     String id = cursor.getString(0);
			     if(isInteger(id)) return true;
			     else return false;
			}
			} finally {
				cursor.close();
			}
		}
		return true;
	}
	/**
	 * Each row costs two more queries, one for numbers and one for groups, so time grows with the
	 * number of rows.
	 */
	private List<PhoneNumberInfo> getPhoneInfos(Uri uri,int pos,List<GroupInfo> groupList){
		List<PhoneNumberInfo> list=new ArrayList<PhoneNumberInfo>();
		String[] projection=new String[]{Phone.CONTACT_ID,Phone.DISPLAY_NAME,"sort_key"};
		ContentResolver cr=mContext.getContentResolver();
		Cursor cursor=cr.query(uri,projection, null, null, "sort_key asc ");
		if(cursor!=null){
			while (cursor.moveToNext()) {
				String id=cursor.getString(0);
				PhoneNumberInfo info=new PhoneNumberInfo();
				info.setName(cursor.getString(1));
				info.setPhoneNum(getPhoneNumber(id));
				info.setPos(pos);
				info.setGroupName(getGroupNames(id));
				info.setGroupInfo(groupList);
				list.add(info);
				
			}
			cursor.close();
		}
		return list;
	}
	/**
	 * Returns null if the query throws, a list with only NO_GROUP when there are no membership
	 * rows, and an empty list when the cursor is null; a non-numeric id is passed as a selection
	 * argument rather than joined into the SQL.
	 */
	private List<String> getGroupNames(String id){
		List<String> list=new ArrayList<String>();
		String[] projection=new String[]{GroupMembership.GROUP_ROW_ID};
		String selection=null;
		String[] selectionArgs=null;
		if(isInteger(id)){
			selection=GroupMembership.MIMETYPE + "='"+GroupMembership.CONTENT_ITEM_TYPE+"' AND " + GroupMembership.RAW_CONTACT_ID + " = " + id;
			}else{
			selection=GroupMembership.MIMETYPE + "='"+GroupMembership.CONTENT_ITEM_TYPE+"' AND " + GroupMembership.DISPLAY_NAME + " = ?";
			selectionArgs=new String[]{String.valueOf(id)};
			}
		Cursor cursor=null;
		try{
			cursor=mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,null);
		}catch(Exception e){
			return null;
		}
		if(null!=cursor){
			if(cursor.getCount()==0){
				list.add(NO_GROUP);
			}else{
			while(cursor.moveToNext()){
				list.add(getGroupName(cursor.getInt(0)));
			}
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * If several rows match, the last title wins; no rows gives an empty string, a null cursor
	 * gives NO_GROUP.
	 */
	private String getGroupName(int id){
		Cursor cur=mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{Groups.TITLE}, Groups._ID+"="+id, null, null);
		String name="";
		if(cur!=null){
			while(cur.moveToNext()){
			name=cur.getString(0);	
			}
			cur.close();
		}else{
			name=NO_GROUP;
		}
		return name;
	}
	/**
	 * Returns null if the query throws and an empty list if the cursor is null, so callers may see
	 * either.
	 */
	private List<String> getPhoneNumber(String id){
		List<String> list=new ArrayList<String>();
		Cursor cursor=null;
		try{if(isInteger(id)){
		cursor=mContext.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID+"="+id, null, null);
		}else{
			cursor=mContext.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.DISPLAY_NAME+"=?", new String[]{String.valueOf(id)}, null);
		}
		}catch(Exception e){
			return null;
		}
		if(cursor!=null){
			int numberColumn=cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(numberColumn));
			}
			cursor.close();
		}
		return list;
	}
	private List<GroupInfo> getGroupInfo(){
		List<GroupInfo> groupList=new ArrayList<GroupInfo>();
		String[] projection=new String[]{Groups.TITLE};
		Cursor groupcursor=mContext.getContentResolver().query(Groups.CONTENT_URI, projection, null, null, null);
		if(groupcursor!=null){
			while(groupcursor.moveToNext()){
				GroupInfo groupInfo=new GroupInfo();
				groupInfo.setGroups(groupcursor.getString(0));
				groupList.add(groupInfo);
			}
			groupcursor.close();
		}
		return groupList;
	}

	/**
	 * Integer.parseInt also throws NumberFormatException for null and for values outside int
	 * range, such as "3000000000", so both give false.
	 */
	private boolean isInteger(String str){
		try{
			Integer.parseInt(str);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
}

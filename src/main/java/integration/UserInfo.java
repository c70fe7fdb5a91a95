/*
 * Holds a user account's credentials, optional display name, CA verification code, creation and
 * modification timestamps, card and department memberships. Every constructor creates an empty
 * group list and stamps both dates with the current time. addGroup records departments with a
 * numbered name, and getGroupUserInfos expands them into one user-group pairing per department.
 */
package integration;

import java.util.ArrayList;
import java.util.Iterator;

public class UserInfo {
    public UserInfo(){
        groups = new ArrayList<GroupInfo>();
        // Timestamps are epoch milliseconds stored as decimal strings. There are two separate
        // clock reads, so the two values can differ by a millisecond.
        creationDate =String.valueOf(System.currentTimeMillis());
        modificationDate =String.valueOf(System.currentTimeMillis());
    }
    public UserInfo(String username,String password){
        this.username = username;
        this.password = password;
        groups = new ArrayList<GroupInfo>();
        creationDate =String.valueOf(System.currentTimeMillis());
        modificationDate =String.valueOf(System.currentTimeMillis());
    }

    public UserInfo(String username, String password, String caVerificationCode) {
        this.username = username;
        this.password = password;
        this.caVerificationCode = caVerificationCode;
        groups = new ArrayList<GroupInfo>();
        creationDate =String.valueOf(System.currentTimeMillis());
        modificationDate =String.valueOf(System.currentTimeMillis());
    }
    
    public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}
    /**
     * Falls back to the login username when no display name has been set.
     */
    public String getName() {
        if(name == null) return username;
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPassword() {
        return password;
    }
    
    //添加部门（group），名称前加上递增序号
    public void addGroup(String deptID,String deptname){
        // The deptID is kept unchanged, and the counter is per instance. Starting from 10, the
        // first call with "Sales" stores "10Sales" and a second call with "HR" stores "11HR". No
        // separator is inserted between the number and the name.
        groups.add(new GroupInfo(deptID,String.valueOf(groupindex++)+deptname));
    }
    
    /**
     * Builds a fresh list on each call, with entries in the order the groups were added. Each
     * entry carries the username as it is at call time. With no groups, the result is an empty
     * list.
     */
    public ArrayList<GroupUserInfo>  getGroupUserInfos(){
        ArrayList<GroupUserInfo>  list = new ArrayList<GroupUserInfo> ();
        for(Iterator<GroupInfo> it = groups.iterator();it.hasNext();){
            GroupInfo group = it.next();
            GroupUserInfo info = new GroupUserInfo ();
            info.setUserName(username);
            info.setGroup(group);
            list.add(info);
        }
        return list;
    }
    
    public String getCaVerificationCode() {
        return caVerificationCode;
    }
    public void setCaVerificationCode(String caVerificationCode) {
        this.caVerificationCode = caVerificationCode;
    }
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
    public String getCreationDate() {
        return creationDate;
    }
    public String getModificationDate() {
        return modificationDate;
    }
    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }
    public VCard getCard() {
        return card;
    }
    public void setCard(VCard card) {
        this.card = card;
    }
    /**
     * Its value is the prefix for the next group name and is incremented after each use.
     */
    private int groupindex = 10;
    private String caVerificationCode;
    private String username;
    private String name;
    private String password;
    private String creationDate;
    private String modificationDate;
    private VCard card;
    /**
     * Never null after construction, because each constructor assigns it. It has no getter or
     * setter, so groups change only through addGroup.
     */
    private ArrayList<GroupInfo> groups;

}

/*
 * Connects an integration platform to an IM server in two ways: JDBC writes into the server's
 * user, group, group-property, vCard and roster tables, and native calls that take the handle
 * returned by initBot. A static initializer finds the classes directory, loads the native
 * libraries and reads Integration.properties into prop. Each database entry point opens the shared
 * conn through connectToIMServerDB with autocommit off, then commits, and most paths end in
 * closeDBConn. Before user rows are deleted or re-inserted, the sync methods send subscription
 * lists through the native setSubscriptions, which first logs in lazily via connectToIMServer. The
 * logined field holds the login result, where 0 means logged in.
 */
package integration;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IntegrationBot {
    static Logger logger = Logger.getLogger(IntegrationBot.class.getName());

    /**
     * The native object's handle is stored here; a handle of 0 makes isInited false, so
     * connectToIMServer and stop skip every native call.
     */
    private IntegrationBot() {
        handle_ = initBot();
    }

    // 获取IM服务器的数据库中相关内容的连接
    protected int connectToIMServerDB(String url, String user, String password) {

        // An open connection is reused as it is, together with the statements prepared when it was
        // opened; they are prepared again only after closeDBConn has set conn to null.
        if (conn != null)
            return 0;
        try {
            // The driver class name comes from the properties; creating an instance loads and
            // registers that driver before DriverManager is asked for a connection.
            Class.forName(prop.getProperty("jdbc_driver_class")).newInstance();
            conn = DriverManager.getConnection(url, user, password);
            // 开通事务
            conn.setAutoCommit(false);
            // The seven insert statements are prepared once per connection and reused by
            // sycnUserInfo and its helpers, so those helpers need a connection opened by this
            // method.
            ofUserPS = conn.prepareStatement(prop.getProperty("insert_ofUser"));
            ofGroupPS = conn.prepareStatement(prop.getProperty("insert_ofGroup"));
            ofGroupPropPS = conn.prepareStatement(prop.getProperty("insert_ofGroupProp"));
            ofGroupUserPS = conn.prepareStatement(prop.getProperty("insert_ofGroupUser"));
            ofVcardPS = conn.prepareStatement(prop.getProperty("insert_ofVcard"));
            // Generated keys are requested because sycnRoster reads the new roster ID to link the
            // rows it writes into ofRosterGroups.
            ofRosterPS = conn.prepareStatement(prop.getProperty("insert_ofRoster"), Statement.RETURN_GENERATED_KEYS);
            ofRosterGroupsPS = conn.prepareStatement(prop.getProperty("insert_ofRosterGroups"));
            return 0;
        } catch (Exception e) {
            // Any failure here, whether loading the driver, connecting or preparing, is logged and
            // turns into the -1 return.
            logger.error("无法正常连接到IM服务器数据库", e);
        }
        return -1;
    }

    // 执行带一个字符串参数的SQL语句
    private void executeWithParam(String sql, String param) throws SQLException {
        // The sql must contain exactly one placeholder. Each call prepares its own statement and
        // closes it.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, param);
            ps.execute();
        } finally {
            ps.close();
        }
    }

    // 根据用户名删除IM服务器中相关的记录，包括表
    // ofgroupuser、ofuser、ofvcard、ofrostergroups、ofroster
    private void deleteUserInfos(List<UserInfo> userInfos) throws SQLException {
        // Runs five deletes per user and does not commit; each caller commits or rolls back. An
        // empty list runs nothing.
        Iterator<UserInfo> it = userInfos.iterator();
        while (it.hasNext()) {
            UserInfo userInfo = it.next();
            // 删除相关信息表中的数据
            executeWithParam(prop.getProperty("del_ofGroupUser") + " where username = ?",
                    userInfo.getUsername());
            executeWithParam(prop.getProperty("del_ofUser") + " where username = ?",
                    userInfo.getUsername());
            executeWithParam(prop.getProperty("del_ofVcard") + " where username = ?",
                    userInfo.getUsername());
            // The roster-group delete finds its rows through a subquery on ofroster, so it has to
            // run before the ofroster rows are deleted on the next step, or it would match
            // nothing.
            executeWithParam(prop.getProperty("del_ofRosterGroups")
                    + " where rosterID in ( select rosterID from ofroster where username= ?)",
                    userInfo.getUsername());
            executeWithParam(prop.getProperty("del_ofRoster") + " where username = ?",
                    userInfo.getUsername());
        }
    }

    private ArrayList<Subscription> makeSubscriptions(List<UserInfo> userInfos) {
        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
        Iterator<UserInfo> it = userInfos.iterator();
        String servername = "@" + prop.getProperty("servername");
        while (it.hasNext()) {
            UserInfo userInfo = it.next();
            Subscription s = new Subscription(1);
            s.setJid(userInfo.getUsername() + servername);
            s.setSid("");
            subscriptions.add(s);
        }
        return subscriptions;
    }

    /**
     * Builds an IN list with one placeholder per user and binds username@servername to each. Three
     * users give "... jid in ( ?,?,?)". An empty list gives "in ( )". Any SQLException is
     * swallowed, and the subscriptions collected so far, possibly none, are returned.
     */
    private ArrayList<Subscription> getSubscriptions(List<UserInfo> userInfos,
                                                     int type) {
        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
        String sql = "select id,jid from ofpubsubsubscription where jid in ( ";
        Iterator<UserInfo> it = userInfos.iterator();
        String servername = "@" + prop.getProperty("servername");
        List<String> jids = new ArrayList<String>();
        if (it.hasNext()) {
            UserInfo userInfo = it.next();
            sql += "?";
            jids.add(userInfo.getUsername() + servername);
        }
        while (it.hasNext()) {
            sql += ",";
            UserInfo userInfo = it.next();
            sql += "?";
            jids.add(userInfo.getUsername() + servername);
        }
        sql += ")";

        try {
            PreparedStatement st = conn.prepareStatement(sql);
            for (int i = 0; i < jids.size(); i++) {
                st.setString(i + 1, jids.get(i));
            }
            ResultSet rs = st.executeQuery();
            conn.commit();
            while (rs.next()) {
                // Each row becomes a Subscription of the requested type, with the id column as the
                // sid and the jid column as the jid.
                Subscription s = new Subscription(type);
                String sid = rs.getString(1);
                String jid = rs.getString(2);
                s.setJid(jid);
                s.setSid(sid);
                subscriptions.add(s);
            }
        } catch (SQLException e) {
        }

        return subscriptions;
    }

    /**
     * Logs in first if needed. It returns the native result, or the nonzero login status when
     * login fails. Callers test only for -1.
     */
    protected int setSubscriptions(ArrayList<Subscription> subscriptions) {
        if (connectToIMServer() == 0)
            return setSubscriptions(handle_, subscriptions);
        return logined;
    }

    // 删除IM服务器中的相关信息。此函数供集成平台调用
    public int sycnDeleteUserInfos(List<UserInfo> userInfos) {
        // Order: open the database, send the type-0 subscriptions of these users, delete their
        // rows, commit, close. It returns 0 on success and -1 otherwise.
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"), prop
                .getProperty("db_username"), prop.getProperty("db_password")) != 0)
            return -1;
        // 获取与用户相关的订阅信息并设置
        int result = 0;
        // The subscriptions are read and sent before any row is deleted.
        result = setSubscriptions(getSubscriptions(userInfos, 0));
        if (result == -1)
            return -1;
        try {
            // 删除相关的记录
            deleteUserInfos(userInfos);
            // 提交删除
            conn.commit();
            // 关闭数据库连接
            closeDBConn();
            return 0;
        } catch (Exception e) {
            logger.error("执行SQL语句失败", e);
            closeDBConn();
        }
        return -1;
    }

    // 同步用户信息，此函数供集成平台调用。先删除数据库中相关的其余信息，然后同步
    public int sycnUpdateUserInfos(List<UserInfo> userInfos) {
        // The delete is committed on its own before the re-insert starts, so if sycnUserInfos
        // later fails, these users stay deleted.
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"), prop
                .getProperty("db_username"), prop.getProperty("db_password")) != 0)
            return -1;

        try {
            // 删除IM服务器数据库中这些用户的相关信息
            deleteUserInfos(userInfos);
            // 提交删除
            conn.commit();
        } catch (Exception e) {
            logger.error("执行SQL语句失败", e);
            closeDBConn();
            return -1;
        }

        // 提交删除之后调用同步用户信息函数
        return sycnUserInfos(userInfos, false);

    }

    // 删除IM服务器中的相关信息
    public int sycnDeleteGroup(String CurGroupID, List<String> groupIDs) {
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"), prop
                .getProperty("db_username"), prop.getProperty("db_password")) != 0)
            return -1;

        Iterator<String> it = groupIDs.iterator();
        // These checks run after the connection is opened, so an early -1 return leaves conn open
        // for the next caller.
        if (null == CurGroupID)
            return -1;
        if (!it.hasNext())
            return -1;
        try {
            // A do-while is enough because the list was checked to be non-empty. The group row and
            // the property rows of each ID are removed by groupName.
            do {
                String groupID = it.next();
                // 删除给出的多个部门信息
                executeWithParam(prop.getProperty("del_ofGroup") + " where groupName = ?",
                        groupID);
                executeWithParam(prop.getProperty("del_ofGroupProp")
                        + " where groupName = ?", groupID);
            } while (it.hasNext());
            // 对给定的这个部门下所有用户的信息进行删除
            PreparedStatement st = conn.prepareStatement(prop
                    .getProperty("select_ofGroupUser")
                    + "?");
            // The select_ofGroupUser property must end where one placeholder can be appended. The
            // usernames found for CurGroupID are then removed from every user table, including
            // their memberships in other groups.
            st.setString(1, CurGroupID);
            ResultSet rs = st.executeQuery();
            List<UserInfo> userInfos = new ArrayList<UserInfo>();
            while (rs.next()) {
                UserInfo ui = new UserInfo();
                ui.setUsername(rs.getString(1));
                userInfos.add(ui);
            }
            st.close();
            deleteUserInfos(userInfos);
            // 提交删除
            conn.commit();
        } catch (SQLException e) {
            // On failure the connection is closed, which rolls back anything not yet committed.
            // The success path returns 0 and leaves conn open.
            System.out.println(e);
            closeDBConn();
            return -1;
        }

        return 0;
    }

    // 同步用户的相关信息
    public int sycnUserInfos(List<UserInfo> userInfos, Boolean needclear) {
        // Counts users fully inserted. On failure this count is returned, or -1 when it is 0.
        int index = 0;
        // needclear must not be null, because it is unboxed at the branch below.
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"), prop
                .getProperty("db_username"), prop.getProperty("db_password")) != 0)
            return -1;
        // 获取临时订阅信息
        int result = 0;
        System.out.print(needclear);
        // With false, only the type-0 subscriptions of these users are sent. With true, every
        // subscription is sent and all IM tables are wiped. cleanIMServerDBTables commits that
        // wipe by itself.
        if (!needclear) {
            // 设置订阅信息
            result = setSubscriptions(getSubscriptions(userInfos, 0));
            if (result == -1)
                return -1;
        } else {
            // 对订阅池中的所有会话进行处理，然后清空IM服务器数据库
            result = setSubscriptions(getAllSubscriptions(0));
            if (result == -1)
                return -1;
            if (cleanIMServerDBTables() == -1) {
                closeDBConn();
                return -1;
            }
        }
        // After the type-0 pass, type-1 subscriptions built from the incoming usernames are sent
        // before any rows are inserted.
        result = setSubscriptions(makeSubscriptions(userInfos));
        if (result == -1)
            return -1;

        Iterator<UserInfo> it = userInfos.iterator();
        Savepoint sp = null;
        try {
            // 设置断点
            sp = conn.setSavepoint();
            while (it.hasNext()) {
                UserInfo userInfo = it.next();
                // 同步单个用户的信息
                sycnUserInfo(userInfo);
                index++;
            }
        } catch (SQLException e) {
            logger.error("同步第" + index + "用户失败", e);
            // 对执行的语句进行回滚
            try {
                conn.rollback(sp);
                // 插入数据库失败关闭已经打开的数据库连接
                closeDBConn();
                // The count of users that succeeded before the failure is returned, even though
                // their rows were just rolled back. For example, a failure on the third user
                // returns 2, and a failure on the first returns -1.
                return index == 0 ? -1 : index;
            } catch (Exception ex) {
                logger.error("IM服务器数据库回滚失败", e);
                closeDBConn();
                return index == 0 ? -1 : index;
            }
        }

        // 所有语句执行完之后提交操作
        try {
            conn.commit();
        } catch (Exception e) {
            try {
                conn.rollback(sp);
                // 插入数据库失败关闭已经打开的数据库连接
                closeDBConn();
                // If the commit fails, the loop has already run to the end, so index equals the
                // list size.
                return index;

            } catch (Exception ex) {
                logger.error("IM服务器数据库回滚失败", e);
                closeDBConn();
                return index;
            }
        }
        // On full success the connection is closed and the result is 0, not the count.
        closeDBConn();
        return 0;
    }

    // 插入一个用户的相关信息到IM服务器数据库
    protected int sycnUserInfo(UserInfo userInfo) throws SQLException {
        // Order: user row, then roster, vCard, and for each group membership the group-user row
        // and then the group with its properties. Any SQLException goes up to sycnUserInfos, which
        // rolls back.
        ArrayList<GroupUserInfo> groupUserInfos = userInfo.getGroupUserInfos();
        // The username is bound to both the first and the seventh placeholder, so insert_ofUser
        // has to take seven parameters in this order.
        ofUserPS.setString(1, userInfo.getUsername());
        ofUserPS.setString(2, userInfo.getCaVerificationCode());
        ofUserPS.setString(3, userInfo.getPassword());
        ofUserPS.setString(4, userInfo.getName());
        ofUserPS.setString(5, userInfo.getCreationDate());
        ofUserPS.setString(6, userInfo.getModificationDate());
        ofUserPS.setString(7, userInfo.getUsername());
        ofUserPS.executeUpdate();

        sycnRoster(userInfo);
        sycnVCard(userInfo.getCard());

        Iterator<GroupUserInfo> it = groupUserInfos.iterator();
        while (it.hasNext()) {
            GroupUserInfo groupUserInfo = it.next();
            sycnGroupUser(groupUserInfo);
            sycnGroup(groupUserInfo);
        }

        return 0;
    }

    // 判断是否已经登陆到IM服务器
    protected synchronized int getLogined() {
        return logined;
    }

    // IM服务器断开的提示函数
    protected synchronized void notifyDisconnect() {
        logger.error("与服务器断开，请检查网络或服务器.");
        // Setting -1 makes the next connectToIMServer call try the native login again.
        logined = -1;
    }

    // 删除IM服务器数据库中的信息，除了admin、integration这两个管理员的用户信息
    protected int cleanIMServerDBTables() {
        // Works only on an already open connection, and commits by itself.
        if (conn == null)
            return -1;

        try {
            Statement st = conn.createStatement();
            // Every table is emptied with no condition except ofUser, which keeps the admin and
            // integration accounts. Because both roster tables are emptied completely, their order
            // does not matter here.
            st.execute(prop.getProperty("del_ofGroup"));
            st.execute(prop.getProperty("del_ofGroupUser"));
            st.execute(prop.getProperty("del_ofGroupProp"));
            st.execute(prop.getProperty("del_ofVcard"));
            st.execute(prop.getProperty("del_ofUser")
                    + "  where username not in ('admin','integration')");
            st.execute(prop.getProperty("del_ofRoster"));
            st.execute(prop.getProperty("del_ofRosterGroups"));
            conn.commit();
            st.close();
        } catch (SQLException e) {
            return -1;
        }

        return 0;
    }

    // 根据用户的groupUserInfo插入到ofgroupUser表中
    private int sycnGroupUser(GroupUserInfo groupUserInfo) throws SQLException {
        // Parameters 4 to 6 repeat group name, user name and administrator flag, so the statement
        // takes six parameters.
        ofGroupUserPS.setString(1, groupUserInfo.getGroupName());
        ofGroupUserPS.setString(2, groupUserInfo.getUserName());
        ofGroupUserPS.setInt(3, groupUserInfo.getAdminstrator());
        ofGroupUserPS.setString(4, groupUserInfo.getGroupName());
        ofGroupUserPS.setString(5, groupUserInfo.getUserName());
        ofGroupUserPS.setInt(6, groupUserInfo.getAdminstrator());
        ofGroupUserPS.executeUpdate();

        return 0;
    }

    // 插入一个用户的VCard信息
    private int sycnVCard(VCard card) throws SQLException {
        // card must not be null. The username fills placeholders 1 and 3, and the vCard XML fills
        // 2.
        String xml = card.toXML();
        ofVcardPS.setString(1, card.getUserName());
        ofVcardPS.setString(2, xml);
        ofVcardPS.setString(3, card.getUserName());
        ofVcardPS.executeUpdate();

        return 0;
    }

    // 插入新的好友关系到ofroster和ofrostergroups
    private int sycnRoster(UserInfo ui) throws SQLException {

        // Adds one roster row for the user's own jid, username@servername, with the display name
        // as nickname.
        ofRosterPS.setString(1, ui.getUsername());
        ofRosterPS.setString(2, ui.getUsername() + "@"
                + prop.getProperty("servername"));
        ofRosterPS.setString(3, ui.getName());
        ofRosterPS.executeUpdate();

        ResultSet rs = ofRosterPS.getGeneratedKeys();
        // The key generated for that roster row becomes the rosterID of every roster-group row
        // below.
        rs.next();
        int id = rs.getInt(1);

        ArrayList<GroupUserInfo> groupUserInfos = ui.getGroupUserInfos();
        Iterator<GroupUserInfo> it = groupUserInfos.iterator();
        int rank = 0;
        // One roster-group row is written per membership, named after the membership's property
        // value. Rank starts at 0. The post-increment at placeholder 5 means the first row binds 0
        // twice, and the next binds 1.
        while (it.hasNext()) {
            GroupUserInfo groupUserInfo = it.next();
            ofRosterGroupsPS.setInt(1, id);
            ofRosterGroupsPS.setInt(2, rank);
            ofRosterGroupsPS.setString(3, groupUserInfo.getGroupProValue());
            ofRosterGroupsPS.setInt(4, id);
            ofRosterGroupsPS.setInt(5, rank++);
            ofRosterGroupsPS.executeUpdate();
        }
        return 0;
    }

    // 插入一个部门信息及其属性
    private int sycnGroup(GroupUserInfo groupUserInfo) throws SQLException {

        // The group name fills placeholders 1 and 3, and the description fills 2. The statement
        // runs once for each membership of each synced user.
        ofGroupPS.setString(1, groupUserInfo.getGroupName());
        ofGroupPS.setString(2, groupUserInfo.getGroupDescription());
        ofGroupPS.setString(3, groupUserInfo.getGroupName());
        ofGroupPS.executeUpdate();

        sycnGroupProp(groupUserInfo);
        return 0;
    }

    // 获取订阅池中的所有会话
    private ArrayList<Subscription> getAllSubscriptions(int type) {
        // Reads every subscription row with no filter. As in getSubscriptions, SQL errors are
        // swallowed and the rows read so far are returned.
        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
        String sql = "select id,jid from ofpubsubsubscription ";
        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            conn.commit();
            while (rs.next()) {
                Subscription s = new Subscription(type);
                String sid = rs.getString(1);
                String jid = rs.getString(2);
                s.setJid(jid);
                s.setSid(sid);
                subscriptions.add(s);
            }
        } catch (SQLException e) {
        }

        return subscriptions;
    }

    // 插入一个群信息
    private int sycnGroupProp(GroupUserInfo groupUserInfo) throws SQLException {
        // The same statement runs twice: once for the membership's own property name and value,
        // and once for sharedRoster.showInRoster set to everybody. Only the second update count is
        // returned.
        ofGroupPropPS.setString(1, groupUserInfo.getGroupName());
        ofGroupPropPS.setString(2, groupUserInfo.getGroupProName());
        ofGroupPropPS.setString(3, groupUserInfo.getGroupProValue());
        ofGroupPropPS.setString(4, groupUserInfo.getGroupName());
        ofGroupPropPS.setString(5, groupUserInfo.getGroupProName());
        ofGroupPropPS.executeUpdate();

        // 插入群可以显示
        ofGroupPropPS.setString(1, groupUserInfo.getGroupName());
        ofGroupPropPS.setString(2, "sharedRoster.showInRoster");
        ofGroupPropPS.setString(3, "everybody");
        ofGroupPropPS.setString(4, groupUserInfo.getGroupName());
        ofGroupPropPS.setString(5, "sharedRoster.showInRoster");
        return ofGroupPropPS.executeUpdate();
    }

    // 关闭打开的数据库连接
    protected void closeDBConn() {
        // Writes not yet committed are rolled back. After close, conn becomes null so the next
        // connectToIMServerDB reopens it. If rollback or close throws, conn keeps its old value.
        if (conn == null)
            return;

        try {
            conn.rollback();
            conn.close();
            conn = null;
        } catch (Exception e) {
        }
    }

    // 此函数负责推送消息，集成平台调用此函数进行消息推送给IM服务器接口dll
    public synchronized int sendNotify(ArrayList<String> receivers,
                                       NotificationEntry entry) {
        // On failed login the nonzero login status is logged and returned instead of a send
        // result.
        if (connectToIMServer() == 0)
            return sendNotify(handle_, receivers, entry);
        logger
                .error("\n无法连接到IM服务器，请检查配置文件或确认服务器是否已开启。错误号："
                        + logined);
        return logined;
    }

    // 此连接函数采用延迟加载的方式，需要使用时才进行连接接口函数(dll)
    protected int connectToIMServer() {
        // A login is tried only when a native handle exists and the status is not 0. Its result is
        // stored, so after a 0 no further login is tried until notifyDisconnect. Without a handle,
        // the current status, initially -1, comes back unchanged.
        if (isInited() && getLogined() != 0) {
            logined = connectToIMServer(handle_, prop
                    .getProperty("proxy_jid"), prop
                    .getProperty("proxy_password"), prop
                    .getProperty("proxy_ip"));
        }

        return logined;
    }

    // 添加集成适配器的配置信息到IM服务器
    public int setIntegrationCfgItems(IntegrationCfgEntry entry) {
        if (connectToIMServer() != 0)
            return logined;

        // The native return value is ignored, so a logged-in call always reports 0.
        setIntegrationCfgItems(handle_, entry);
        return 0;
    }

    // 从IM服务器中获取配置信息
    public int getIntegrationCfgItems(IntegrationCfgEntry entry) {
        // A null entry is rejected before any login attempt.
        if (entry == null)
            return -1;

        if (connectToIMServer() != 0)
            return logined;

        String xml = getIntegrationCfgItems(handle_);
        // The entry is filled in place from the XML string the native side returns.
        entry.forString(xml);

        return 0;
    }

    //从接口，将集成平台的用户名和GUID批量更新到IM服务器
    public int batchUpateUser(Map<String, String> map) {
        int result = -1;
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"), prop
                .getProperty("db_username"), prop.getProperty("db_password")) != 0)
            return result;
        try {
            // All updates run in one transaction. A null or empty map commits nothing and returns
            // 0.
            PreparedStatement st = conn.prepareStatement("update ofuser set guid=?  where username=?");
            if (map != null && map.size() > 0) {
                for (Map.Entry entry : map.entrySet()) {
                    String userName = entry.getKey().toString();
                    // Keys and values are converted with toString, so a null key or value throws
                    // NullPointerException. The finally block still closes the connection.
                    String guid = entry.getValue().toString();
                    st.setString(1, guid);
                    st.setString(2, userName);
                    st.execute();
                }
            }
            conn.commit();
            result = 0;
        } catch (SQLException e) {
            result = -1;
        } finally {
            // The connection is closed on every path, including success.
            closeDBConn();
        }
        return result;
    }

    // 该函数访问接口dll中相对应的函数提供从接口dll中获取相关的信息
    public int getRosterState(String jid) {
        if (connectToIMServer() == 0) {
            // Unlike the other login-guarded calls, a failed login gives -1 here, not the login
            // status.
            return getRosterState(handle_, jid + "@"
                    + prop.getProperty("servername"));
        }
        return -1;
    }

    protected native int getRosterState(int handle, String jid);

    // 停止使用IM集成适配器，释放资源
    public void stop() {
        if (isInited()) {
            // The native object is released and the handle is zeroed, so later native calls are
            // skipped. The singleton itself stays in place.
            uninitBot(handle_);
        }
        handle_ = 0;
    }

    protected static native String sayHello();

    // 该函数实现接口dll的初始化，返回的是接口dll中对象指针
    protected native int initBot();

    // 调用接口dll中相对应的函数实现发送订阅信息到IM服务器后台
    protected native int setSubscriptions(int handle,
                                          ArrayList<Subscription> v);

    // 调用接口dll中相对应的函数实现发送集成适配器的配置信息
    protected native int setIntegrationCfgItems(int handle,
                                                IntegrationCfgEntry entry);

    // 调用接口释放接口dll中的相关内存
    protected native void uninitBot(int handle);

    // 调用接口dll中相对应的函数实现获取IM服务器中的集成适配器的相关配置信息
    protected native String getIntegrationCfgItems(int handle);

    // 调用接口dll中相对应的函数实现发送通知信息到IM服务器
    protected native int sendNotify(int handle, ArrayList<String> receivers,
                                    NotificationEntry entry);

    // 连接IM服务器，对应IMAPI中的函数
    protected native int connectToIMServer(int handle, String jid,
                                           String password, String ip);

    private boolean isInited() {
        return handle_ != 0;
    }

    private int logined = -1;

    private int handle_ = 0;

    public static IntegrationBot getInstance() {
        // Double-checked locking on the volatile field. It returns null when the properties failed
        // to load, so callers must handle null.
        if (bot == null) {
            synchronized (IntegrationBot.class) {
                if (bot == null && prop != null)
                    bot = new IntegrationBot();
            }
        }
        return bot;
    }

    private static String classPath = "";

    static {
        // Both native libraries load from the resolved classes directory before the properties are
        // read. The catch covers only Exception, and System.load reports a missing library with
        // UnsatisfiedLinkError, an Error.
        classPath = getClassesPath();
        try {
            System.load(classPath + "gloox1.0.dll");
            System.load(classPath + "Integration.dll");
            getProperties();
        } catch (Exception ex) {
            System.out.println("无法找到IMAPI的配置文件");
        }
        bot = null;
    }

    private static String getClassesPath() {
        String classPath = "";
        try {
            // The path is cut just after the last WEB-INF, found case-insensitively, and then
            // classes plus a separator is appended. For example, "/srv/app/WEB-INF/lib/x.jar"
            // becomes "/srv/app/WEB-INF/classes/".
            classPath = IntegrationBot.class.getProtectionDomain()
                    .getCodeSource().getLocation().getPath();
            String webInf = "WEB-INF";
            String osName = System.getProperty("os.name");
            if (osName != null && osName.startsWith("Windows")) {
                if (classPath.toUpperCase().indexOf(webInf) > -1) {
                    // On Windows the first character, the slash before the drive letter, is
                    // dropped as well. For example, "/C:/app/WEB-INF/classes/" becomes
                    // "C:/app/WEB-INF" before the suffix is added.
                    classPath = classPath.substring(1, classPath.toUpperCase()
                            .lastIndexOf(webInf) + webInf.length());
                } else {
                    classPath = "";
                }
            } else if (classPath.toUpperCase().indexOf(webInf) > -1) {
                classPath = classPath.substring(0, classPath.toUpperCase()
                        .lastIndexOf(webInf)
                        + webInf.length());
            } else {
                classPath = "";
            }

            // With no WEB-INF in the path, an empty string is returned, and the libraries and
            // properties are then looked up with no directory prefix.
            if ("".equals(classPath)) {
                System.err.println("请将IMAPI的配置文件放到WEB-INF/classes/目录下面");
                return "";
            }
            classPath = classPath + File.separator + "classes" + File.separator;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return classPath;
    }

    private static volatile IntegrationBot bot;

    private static void getProperties() {
        prop = new Properties();
        try {
            FileInputStream fis = new FileInputStream(classPath + "Integration.properties");
            prop.load(fis);
            fis.close();
        } catch (Exception e) {
            // Any load failure leaves prop null, which stops getInstance from creating the bot.
            prop = null;
        }
    }

    /**
     * Shared configuration holding connection settings, SQL statements and fragments, the server
     * name and the proxy login. Every method reads it.
     */
    private static Properties prop;

    /**
     * Bound to the current conn and prepared again whenever a new connection is opened.
     */
    private PreparedStatement ofVcardPS;
    private PreparedStatement ofUserPS;
    private PreparedStatement ofGroupPS;
    private PreparedStatement ofGroupPropPS;
    private PreparedStatement ofGroupUserPS;
    private PreparedStatement ofRosterPS;
    private PreparedStatement ofRosterGroupsPS;

    /**
     * One connection shared by every database method. A non-null value means it is open and in a
     * transaction with autocommit off.
     */
    private Connection conn;

    /**
     * 根据用户名修改用户密码
     *
     * @param userID
     * @param password
     * @return 0成功，-1失败
     */
    public int updateUserPassword(String userID, String password) {
        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"),
                prop.getProperty("db_username"),
                prop.getProperty("db_password")) != 0)
            return -1;
        try {
            //update语句
            String sql = prop.getProperty("update_ofUser") + "? where username =?";
            // The update_ofUser property must end just before the password placeholder. Both the
            // success path and the failure path leave conn open.
            PreparedStatement st = this.conn.prepareStatement(sql);
            st.setString(1, password);
            st.setString(2, userID);
            st.execute();
            st.close();
            this.conn.commit();
        } catch (SQLException e) {
            return -1;
        }
        return 0;
    }

    /**
     * 根据部门ID修改部门名称
     *
     * @param groupID
     * @param name
     * @return 0成功，-1失败
     */
    public int updateGroupName(String groupID, String name) {

        if (connectToIMServerDB(prop.getProperty("dbconnectionUrl"),
                prop.getProperty("db_username"),
                prop.getProperty("db_password")) != 0)
            return -1;

        // 根据要修改的部门名称，去表中找出来
        String oldGroupName = "";
        try {

            String sql = prop.getProperty("select_ofGroupProp") + "?";
            PreparedStatement st = this.conn.prepareStatement(sql);
            st.setString(1, groupID);
            ResultSet rs = st.executeQuery();
            // The first row whose third column is not "everybody" is taken, which skips the
            // showInRoster row written by sycnGroupProp. The group needs such a row with at least
            // two characters, or substring throws and -1 is returned.
            while (rs.next()) {
                oldGroupName = rs.getString(3);
                if (!"everybody".equals(oldGroupName)) {
                    break;
                }
            }
            //取出departName前2位
            String layer = oldGroupName.substring(0, 2);
            //将layer和传过来的name拼串然后更新到数据库
            layer = layer + name;
            // Only the sharedRoster.displayName property of this group is changed.
            sql = prop.getProperty("update_ofGroupProp")
                    + "?  where groupName=? and name ='sharedRoster.displayName'";
            PreparedStatement update = this.conn.prepareStatement(sql);
            update.setString(1, layer);
            update.setString(2, groupID);
            update.execute();
            update.close();
            st.close();
            this.conn.commit();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
}

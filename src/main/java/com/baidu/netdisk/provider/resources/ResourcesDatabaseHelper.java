/*
 * Creates and migrates a SQLite database file ending in resources.db that holds six tables
 * (carousel, favorite, category, offline task, history and transfer-file records) and two
 * triggers. On a new file SQLiteOpenHelper calls onCreate, which builds every table and then the
 * triggers. On a file with a lower stored version it calls onUpgrade, which walks forward one
 * version at a time through upgradeToVersion. Each create method builds a single SQL statement in
 * a StringBuilder and runs it with execSQL, and most also log it first.
 */
package com.baidu.netdisk.provider.resources;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.util.NetdiskLog;

public class ResourcesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass as the schema version and also used as the case label in
     * upgradeToVersion. Raising it therefore moves the version-two step to the new number unless a
     * new case is added.
     */
    public static final int DATABASE_VERSION = 2;

    public ResourcesDatabaseHelper(final Context context, String file) {
        super(context, buildDatabasePath(file), null, DATABASE_VERSION);
    }

    /**
     * No separator is inserted, so the caller's string must already end with one if it names a
     * directory. For example, "/data/db/" becomes "/data/db/resources.db", while "/data/db"
     * becomes "/data/dbresources.db".
     */
    private static String buildDatabasePath(final String file) {
        StringBuilder sb = new StringBuilder();
        sb.append(file).append("resources.db");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created before the two triggers because each CREATE TRIGGER names a table
        // that must already exist.
        createCarouselFigureTable(db);
        createFavoriteResourceTable(db);
        createCategoryResourceTable(db);
        createOfflineResourceTable(db);
        createHistoryResourceTable(db);
        createTransferFileResourceTable(db);
        createFavResourceTrigger(db);
        createHistoryResourceTrigger(db);
    }

    private void createCarouselFigureTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        // 轮播图表格结构, 由以下字段组成 :
        // _id : 自增主键;
        // sid : 不允许为空;
        // url : 不允许为空;
        // logo_url : 资源的logo图片的url;
        // title : 轮播图的标题;
        // description : 轮播图的描述;
        // original_url : 允许为空;
        sb.append("CREATE TABLE carousel_figure (_id INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT, logo_url TEXT, url TEXT NOT NULL, original_url TEXT,sid INTEGER NOT NULL,title TEXT);");

        String Carousel_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createCarouselFigure:" + Carousel_Table);
        db.execSQL(sb.toString());
    }

    private void createFavoriteResourceTable(SQLiteDatabase db) {
        // 常用资源表结构,由以下字段组成:
        // _id : 自增主键字段
        // sid : 不允许为空, 重复的sid会替换原有记录;
        // category : 常用资源的类别, 不允许为空;
        // url : 不允许为空;
        // is_dir : 文件的类型, 默认为1;
        // logo_url : 资源的logo图片的url;
        // title : 资源的标题;
        // description : 允许为空;
        // original_url : 允许为空;
        // parent_path : 默认为'/';
        // position : 插入后由触发器设置为该行的_id;

        StringBuilder sb = new StringBuilder();
        // UNIQUE(sid) ON CONFLICT REPLACE turns a duplicate sid into a delete followed by an
        // insert. Suppose rows have _id 1 to 3 and a row is inserted with the sid of row 2. Row 2
        // is removed and the new row gets _id 4, since AUTOINCREMENT never reuses ids, and the
        // position_add trigger then sets its position to 4.
        sb.append("CREATE TABLE favorite_resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,category INTEGER NOT NULL,description TEXT,logo_url TEXT,original_url TEXT,url TEXT NOT NULL,title TEXT,sid INTEGER NOT NULL,is_dir INTEGER NOT NULL DEFAULT 1,parent_path TEXT NOT NULL DEFAULT '/',position INTEGER, UNIQUE(sid) ON CONFLICT REPLACE);");

        String Favorite_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createGridResourceTable=" + Favorite_Table);
        db.execSQL(sb.toString());
    }

    private void createCategoryResourceTable(SQLiteDatabase db) {
        // 首页分类表格结构，由以下字段组成：
        // _id：自增主键；
        // category：资源所属分类，不允许为空；
        // sid：资源的唯一ID，不允许为空；
        // url：不允许为空；
        // logo_url：资源的logo图片的url；
        // title：资源的标题；
        // description：允许为空；
        // original_url：允许为空；

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE category_resource(_id INTEGER PRIMARY KEY AUTOINCREMENT,category INTEGER NOT NULL,description TEXT, logo_url TEXT, original_url TEXT,sid INTEGER NOT NULL,title TEXT,url TEXT NOT NULL);");

        String Category_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createCategoryResourceTable=" + Category_Table);
        db.execSQL(sb.toString());
    }

    private void createOfflineResourceTable(SQLiteDatabase db) {
        // 离线任务表结构，由以下字段组成：
        // _id：自增主键；
        // create_time：创建时间；
        // file_size：文件大小；
        // finish_size：已经完成大小；
        // finish_time：完成时间；
        // fsid；
        // server_url；
        // source_url；
        // start_time：开始时间；
        // status：任务状态；
        // task_id：任务ID；
        // task_category：任务类别；
        // task_type：任务类型；
        // task_name：任务名字，有默认值。

        StringBuilder sb = new StringBuilder();
        // Only _id is constrained here. Every other column may be null, and task_name falls back
        // to its DEFAULT when an insert omits it.
        sb.append("CREATE TABLE offline_resource(_id INTEGER PRIMARY KEY AUTOINCREMENT,create_time INTEGER,file_size INTEGER,finish_size INTEGER,finish_time INTEGER,fsid TEXT,server_url TEXT,source_url TEXT,start_time INTEGER,status INTEGER,task_id TEXT,task_category INTEGER,task_type INTEGER,task_name TEXT DEFAULT \u8d44\u6e90);");

        String Offline_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createOfflineResourceTable=" + Offline_Table);
        db.execSQL(sb.toString());
    }

    private void createHistoryResourceTable(SQLiteDatabase db) {
        // 历史记录表结构，由以下字段组成：
        // _id：自增主键；
        // title：资源的标题；
        // url；
        // resource_url；
        // status：状态；
        // 所有字段均不允许为空；

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE history_resource(_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT NOT NULL,url TEXT NOT NULL,resource_url TEXT NOT NULL,status INTEGER NOT NULL);");

        String History_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createHistoryResourceTable=" + History_Table);
        db.execSQL(sb.toString());
    }

    private void createTransferFileResourceTable(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE transfer_file_resource (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_path TEXT NOT NULL,task_id INTEGER NOT NULL,share_id TEXT NOT NULL,uk TEXT NOT NULL);");

        String History_Table = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createHistoryResourceTable=" + History_Table);
        db.execSQL(sb.toString());
    }

    private void createFavResourceTrigger(SQLiteDatabase db) {
        // 触发器1 :  对DB表favorite_resource 的数据 执行操作 :
        // 每一次新增插入后，将该条记录的position设置为其_id值。

        StringBuilder sb = new StringBuilder();
        // Runs once per inserted row, including rows written through the REPLACE conflict path. As
        // a result, position starts equal to _id and keeps newer rows sorted after older ones
        // until something rewrites position.
        sb.append("CREATE TRIGGER position_add AFTER INSERT ON favorite_resource FOR EACH ROW ")
                .append("BEGIN ")
                .append("UPDATE favorite_resource SET position = new._id ")
                .append("WHERE _id = new._id; ")
                .append("END;");

        String Trigger_Create = sb.toString();
        NetdiskLog.debug("ResourcesDatabase", "createFavResourceTrigger=" + Trigger_Create);
        db.execSQL(sb.toString());
    }

    private void createHistoryResourceTrigger(SQLiteDatabase db) {
        // 触发器2 :  对DB表history_resource 的数据 执行操作 :
        // 每一次新增插入后，若记录数超过50条，则删除一条最早的记录。

        StringBuilder sb = new StringBuilder();
        // After each insert, one row is deleted if the table then holds more than 50 rows, which
        // keeps the count at 50. The row removed is whichever one the LIMIT 1 subquery returns
        // first. The subquery has no ORDER BY, so no particular order is forced.
        sb.append("CREATE TRIGGER history_resource_operation_list_delete AFTER INSERT ON history_resource")
                .append(" BEGIN ")
                .append("DELETE FROM history_resource ")
                .append("WHERE  50 < (SELECT COUNT(*) FROM history_resource ) ")
                .append("AND _id IN ( SELECT _id FROM history_resource LIMIT 1 ) ;")
                .append("END;");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NetdiskLog.debug("ResourcesDatabase",
                "onUpgrade:" + oldVersion + "," + newVersion);
        // Guards against equal or descending versions, so only a forward move reaches the
        // per-version loop.
        if (oldVersion < newVersion) {
            upgradeVersions(db, oldVersion, newVersion);
        }
    }

    private void upgradeVersions(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Starts one past the stored version so that steps already applied are skipped. For old 1
        // and new 2 the loop runs once, with ver 2. For old 2 and new 2 it never runs.
        for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
            upgradeToVersion(db, ver);
        }
    }

    private void upgradeToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            // Only the current DATABASE_VERSION value has a step. Any other version number falls
            // to default and does nothing.
            case ResourcesDatabaseHelper.DATABASE_VERSION:
                upgradeToVersionTwo(db);
                break;
            default:
                break;
        }
    }

    private void upgradeToVersionTwo(SQLiteDatabase db) {
        // The three statements run in order, so if one throws (for example because the table
        // already exists), the rest are skipped. The exception is logged and not rethrown, so
        // onUpgrade returns normally and the helper records the new version anyway.
        try {
            NetdiskLog.debug("ResourcesDatabase", "upgradeToVerTwo");
            createHistoryResourceTable(db);
            createTransferFileResourceTable(db);
            createHistoryResourceTrigger(db);
        } catch (Exception e) {
            NetdiskLog.error("ResourcesDatabase", e.getMessage(), e);
        }
    }
}

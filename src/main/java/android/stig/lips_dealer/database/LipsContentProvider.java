/*
 * Exposes six SQLite tables of the local dealer database through a ContentProvider whose URIs use
 * the authority "android.stig.lips_dealer.provider". A static UriMatcher turns each URI into a
 * code: even codes address a whole table, and odd codes address one row by its numeric last path
 * segment. delete, update and query switch on that code to pick the table; for row codes they add
 * a key-column equality to the caller's selection. insert accepts only table codes and returns a
 * row URI built from the DatabaseContracts table URI. The inner DatabaseHelper creates and
 * upgrades the schema; onCreate builds it, every operation takes its database from it, and the
 * ContentResolver is notified of changes so that cursors returned by query can reload.
 */
package android.stig.lips_dealer.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class LipsContentProvider extends ContentProvider {

    /**
     * Shared by all four operations and filled once in the static block below. The ints given to
     * addURI must stay equal to the code constants declared further down, because the switches
     * compare the match result against those names.
     */
    private static final UriMatcher	uriMatcher;

    static {
        // With NO_MATCH, an unknown URI matches -1. delete and update then reach their default
        // branch and return 0, while insert and query throw IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each table is registered twice: its bare path under an even code for the whole table,
        // and path/# under the next odd code. The # matches only a numeric segment, so
        // .../DealerApp_Logs/12 gives code 7 and .../DealerApp_Logs/abc gives no match.
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_DealerInfo", 0);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_DealerInfo/#", 1);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_ReceiveVehicle", 2);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_ReceiveVehicle/#", 3);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Received_Vehicles", 4);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Received_Vehicles/#", 5);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Logs", 6);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Logs/#", 7);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Satisfaction", 8);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_Satisfaction/#", 9);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_SendFailedData", 10);
        uriMatcher.addURI("android.stig.lips_dealer.provider", "DealerApp_SendFailedData/#", 11);
    }


    /**
     * Assigned in onCreate. SQLiteOpenHelper opens or creates the file only on the first
     * getReadableDatabase or getWritableDatabase call, so schema creation or upgrade happens
     * during the first operation, not at provider start.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Each row code is its table code plus one, and each must equal the number registered for the
     * same path in the static block above.
     */
    private static final int DEALERINFO = 0;
    private static final int DEALERINFO_ID = 1;

    private static final int	RECEIVEVEHICLES	= 2;
    private static final int	RECEIVEVEHICLES_ID	= 3;

    private static final int	RECEIVEDVEHICLE	= 4;
    private static final int	RECEIVEDVEHICLE_ID	= 5;

    private static final int	LOGS	= 6;
    private static final int	LOGS_ID	= 7;

    private static final int    SATISFACTION = 8;
    private static final int    SATISFACTION_ID = 9;

    private static final int    SENDFAILEDDATA = 10;
    private static final int    SENDFAILEDDATA_ID = 11;

    // -----------COLUMN_PROJECTION-----------
    private static HashMap<String, String>	dealerInfoProjectionMap;
    private static HashMap<String, String>	receiveVehicleProjectionMap;
    private static HashMap<String, String>	receivedVehiclesProjectionMap;
    private static HashMap<String, String>	logsProjectionMap;

    private static HashMap<String, String>	satisfactionProjectionMap;
    private static HashMap<String, String>	sendFailedDataProjectionMap;

    static {
        // Only query uses these maps. SQLiteQueryBuilder replaces each requested column name with
        // its map value, and a null projection selects every value in the map. A requested column
        // absent from the map makes the query throw IllegalArgumentException, and keys are matched
        // case-sensitively, so callers must ask for names exactly as written here.
        dealerInfoProjectionMap = new HashMap<String, String>();
        // The key "_ID" maps to lowercase "_id". SQLite resolves column names without regard to
        // case, so this still reads the _ID column created in DatabaseHelper.onCreate.
        dealerInfoProjectionMap.put("_ID", "_id");
        dealerInfoProjectionMap.put("SALESCODE", "SALESCODE");
        dealerInfoProjectionMap.put("DEALERNAME", "DEALERNAME");
        dealerInfoProjectionMap.put("ACCOUNT", "ACCOUNT");
        dealerInfoProjectionMap.put("NAME", "NAME");
        dealerInfoProjectionMap.put("PASSWORD", "PASSWORD");
		dealerInfoProjectionMap.put("LASTLOGINTIME", "LASTLOGINTIME");
        dealerInfoProjectionMap.put("ISRECORDPASSWORD", "ISRECORDPASSWORD");

        receiveVehicleProjectionMap = new HashMap<String, String>();
        receiveVehicleProjectionMap.put("RV_ID", "RV_ID");
		receiveVehicleProjectionMap.put("RECEIVETIME", "RECEIVETIME");
        receiveVehicleProjectionMap.put("SALESCODE", "SALESCODE");
        receiveVehicleProjectionMap.put("ISCONFIRM", "ISCONFIRM");
        receiveVehicleProjectionMap.put("OPINION", "OPINION");
        receiveVehicleProjectionMap.put("TRANS_ID", "TRANS_ID");
        receiveVehicleProjectionMap.put("TRUCK_CODE", "TRUCK_CODE");
        receiveVehicleProjectionMap.put("GVID", "GVID");

        receivedVehiclesProjectionMap = new HashMap<String, String>();
        receivedVehiclesProjectionMap.put("VID", "VID");
        receivedVehiclesProjectionMap.put("RV_ID", "RV_ID");
        receivedVehiclesProjectionMap.put("VINCODE", "VINCODE");
        receivedVehiclesProjectionMap.put("BRAND", "BRAND");
        receivedVehiclesProjectionMap.put("MODEL", "MODEL");
        receivedVehiclesProjectionMap.put("STATUS", "STATUS");
        // This key uses the mixed-case spelling "ArrivedTime", unlike the uppercase keys around
        // it, so a projection must use exactly this spelling.
        receivedVehiclesProjectionMap.put("ArrivedTime", "ArrivedTime");
        receivedVehiclesProjectionMap.put("NOWADDRESS", "NOWADDRESS");

        logsProjectionMap = new HashMap<String, String>();
        logsProjectionMap.put("LOG_ID", "LOG_ID");
        logsProjectionMap.put("TIME", "TIME");
        logsProjectionMap.put("LOG_CONTENT", "LOG_CONTENT");
        logsProjectionMap.put("LOG_DESC", "LOG_DESC");
        logsProjectionMap.put("LOG_TYPE", "LOG_TYPE");


        satisfactionProjectionMap = new HashMap<String, String>();
        satisfactionProjectionMap.put("_ID", "_ID");
        satisfactionProjectionMap.put("RV_ID", "RV_ID");
        satisfactionProjectionMap.put("SCORE", "SCORE");
        satisfactionProjectionMap.put("MESSAGE", "MESSAGE");
        satisfactionProjectionMap.put("TIME", "TIME");
        satisfactionProjectionMap.put("GVID", "GVID");

        // STATUS is a real column of DealerApp_Satisfaction, so it can be projected as well as
        // used in a selection.
        satisfactionProjectionMap.put("STATUS", "STATUS");

        sendFailedDataProjectionMap = new HashMap<String, String>();
        // In this table _ID is a caller-supplied TEXT primary key, not an autoincrement integer;
        // see DatabaseHelper.onCreate.
        sendFailedDataProjectionMap.put("_ID", "_ID");
        sendFailedDataProjectionMap.put("SAVETIME", "SAVETIME");
        sendFailedDataProjectionMap.put("LASTSENDTIME", "LASTSENDTIME");
        sendFailedDataProjectionMap.put("SENDTIMES", "SENDTIMES");
        sendFailedDataProjectionMap.put("SENDCONTENT", "SENDCONTENT");
        sendFailedDataProjectionMap.put("FAILMESSAGE", "FAILMESSAGE");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 when the URI matches no case, and in that case nothing is deleted.
        int count = 0;
        // This call may itself run DatabaseHelper.onCreate or onUpgrade if the database has not
        // been opened yet.
        SQLiteDatabase sqlitedatabase = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case DEALERINFO:
                count = sqlitedatabase.delete("DealerApp_DealerInfo", selection, selectionArgs);
                break;

            case DEALERINFO_ID:
                // Path segment 0 is the table name and segment 1 is the id, which is written into
                // the SQL text. A non-empty caller selection is ANDed inside parentheses. For
                // example, .../DealerApp_DealerInfo/5 with selection "NAME=?" gives "_ID=5 AND
                // (NAME=?)". The id adds no placeholder, so selectionArgs bind only to the
                // caller's own placeholders.
                count = sqlitedatabase.delete("DealerApp_DealerInfo", "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case RECEIVEVEHICLES:
                count = sqlitedatabase.delete("DealerApp_ReceiveVehicle", selection, selectionArgs);
                break;

            case RECEIVEVEHICLES_ID:
                // The key column differs per table (RV_ID here, VID, LOG_ID and _ID in the others)
                // and matches each table's primary key.
                count = sqlitedatabase.delete("DealerApp_ReceiveVehicle", "RV_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;

            case RECEIVEDVEHICLE:
                count = sqlitedatabase.delete("DealerApp_Received_Vehicles", selection, selectionArgs);
                break;
            case RECEIVEDVEHICLE_ID:
                count = sqlitedatabase.delete("DealerApp_Received_Vehicles", "VID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case LOGS:
                count = sqlitedatabase.delete("DealerApp_Logs", selection, selectionArgs);
                break;

            case LOGS_ID:
                count = sqlitedatabase.delete("DealerApp_Logs", "LOG_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case SATISFACTION:
                count = sqlitedatabase.delete("DealerApp_Satisfaction",selection,selectionArgs);
                break;
            case SATISFACTION_ID:
                count = sqlitedatabase.delete("DealerApp_Satisfaction", "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case SENDFAILEDDATA:
                count = sqlitedatabase.delete("DealerApp_SendFailedData", selection, selectionArgs);
                break;
            case SENDFAILEDDATA_ID:
                count = sqlitedatabase.delete("DealerApp_SendFailedData", "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;


            // An unmatched URI deletes nothing; count stays 0 and no exception is thrown.
            default:
                break;
        }
        // Sent on every call, even when count is 0 or the URI matched nothing, so cursors that
        // query registered on this URI are told to reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        // A null ContentValues makes insert return null without touching the database.
        if (contentvalues != null) {
            // The insert runs on a copy, so it has its own ContentValues instance rather than the
            // caller's object.
            ContentValues newValues = new ContentValues(contentvalues);
            long rowId = 0L;
            SQLiteDatabase sqlitedatabase = databaseHelper.getWritableDatabase();
            Uri newUri = null;
            Uri affectRowUri = null;
            switch (uriMatcher.match(uri)) {
                case DEALERINFO:
                    // The second argument is SQLiteDatabase's nullColumnHack. It is used only when
                    // newValues is empty, so that SQLite receives an INSERT that sets that one
                    // column to NULL. Each case passes its own name here, "_ID" or "_id".
                    rowId = sqlitedatabase.insert("DealerApp_DealerInfo", "_ID", newValues);
                    affectRowUri = DatabaseContracts.DealerInfoTable.dealerInfoUri;
                    break;
                case RECEIVEVEHICLES:
                    rowId = sqlitedatabase.insert("DealerApp_ReceiveVehicle", "_id", newValues);
                    affectRowUri = DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri;
                    break;
                case RECEIVEDVEHICLE:
                    rowId = sqlitedatabase.insert("DealerApp_Received_Vehicles", "_id", newValues);
                    affectRowUri = DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri;
                    break;
                case LOGS:
                    rowId = sqlitedatabase.insert("DealerApp_Logs", "_id", newValues);
                    affectRowUri = DatabaseContracts.LogTable.logUri;
                    break;
                case SATISFACTION:
                    rowId = sqlitedatabase.insert("DealerApp_Satisfaction", "_ID", newValues);
                    affectRowUri = DatabaseContracts.SatisfactionTable.satisfactionUri;
                    break;
                case SENDFAILEDDATA:
                    // This table's key is a TEXT _ID, so the rowId SQLite returns is the hidden
                    // rowid, not the _ID value. The URI built below therefore carries that rowid.
                    rowId = sqlitedatabase.insert("DealerApp_SendFailedData", "_ID", newValues);
                    affectRowUri = DatabaseContracts.SendFailedTable.sendFailedUri;
                    break;
                // Row URIs (odd codes) and unmatched URIs both end here, because insert only
                // accepts whole-table URIs.
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT keys start at 1. Any
            // rowId not above 0 is therefore reported as SQLException rather than returned.
            if (rowId > 0L) {
                // The result is the DatabaseContracts table URI with the new id appended; for
                // example, rowId 7 adds "/7". Only that row URI is notified.
                newUri = ContentUris.withAppendedId(affectRowUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
            }else throw new SQLException("Failed to insert row into " + uri);
            return newUri;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Opens the database file "LipsDealerData.db" at version 4. A higher number makes
        // SQLiteOpenHelper call onUpgrade on existing installs, which drops all stored rows.
        // Returning true reports success even though the file has not been opened yet.
        databaseHelper = new DatabaseHelper(getContext(), "LipsDealerData.db", null, 4);
        return true;
    }

    /** 依据传过来的Uri确定要创建CURSOR的类型
     * @param uri 数据Uri.
     * @param proj 要查询的字段集(Columns).
     * @param selection 查询条件.
     * @param selectionArgs 条件值.
     * @param sortOrder 排序方式.
     * @return a Cursor object.
     */
    @Override
    public Cursor query(Uri uri, String[] proj, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder is made for each call because setTables, setProjectionMap and
        // appendWhere all store state on the builder.
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case DEALERINFO:
                sqLiteQueryBuilder.setTables("DealerApp_DealerInfo");
                sqLiteQueryBuilder.setProjectionMap(dealerInfoProjectionMap);
                break;
            case RECEIVEVEHICLES:
                sqLiteQueryBuilder.setTables("DealerApp_ReceiveVehicle");
                sqLiteQueryBuilder.setProjectionMap(receiveVehicleProjectionMap);
                break;

            case RECEIVEDVEHICLE:
                sqLiteQueryBuilder.setTables("DealerApp_Received_Vehicles");
                sqLiteQueryBuilder.setProjectionMap(receivedVehiclesProjectionMap);
                break;
            case LOGS:
                sqLiteQueryBuilder.setTables("DealerApp_Logs");
                sqLiteQueryBuilder.setProjectionMap(logsProjectionMap);
                break;
            case SATISFACTION:
                sqLiteQueryBuilder.setTables("DealerApp_Satisfaction");
                sqLiteQueryBuilder.setProjectionMap(satisfactionProjectionMap);
                break;
            case SENDFAILEDDATA:
                sqLiteQueryBuilder.setTables("DealerApp_SendFailedData");
                sqLiteQueryBuilder.setProjectionMap(sendFailedDataProjectionMap);
                break;
            // Row cases repeat their table's settings and add appendWhere. The builder ANDs that
            // clause with the caller's selection, so .../DealerApp_Satisfaction/3 with "STATUS=?"
            // returns only rows where both _ID=3 and STATUS=? hold.
            case DEALERINFO_ID:
                sqLiteQueryBuilder.setTables("DealerApp_DealerInfo");
                sqLiteQueryBuilder.setProjectionMap(dealerInfoProjectionMap);
                sqLiteQueryBuilder.appendWhere("_ID=" + uri.getPathSegments().get(1));
                break;
            case RECEIVEVEHICLES_ID:
                sqLiteQueryBuilder.setTables("DealerApp_ReceiveVehicle");
                sqLiteQueryBuilder.setProjectionMap(receiveVehicleProjectionMap);
                sqLiteQueryBuilder.appendWhere("RV_ID=" + uri.getPathSegments().get(1));
                break;
            case RECEIVEDVEHICLE_ID:
                sqLiteQueryBuilder.setTables("DealerApp_Received_Vehicles");
                sqLiteQueryBuilder.setProjectionMap(receivedVehiclesProjectionMap);
                sqLiteQueryBuilder.appendWhere("VID=" + uri.getPathSegments().get(1));
                break;
            case LOGS_ID:
                sqLiteQueryBuilder.setTables("DealerApp_Logs");
                sqLiteQueryBuilder.setProjectionMap(logsProjectionMap);
                sqLiteQueryBuilder.appendWhere("LOG_ID=" + uri.getPathSegments().get(1));
                break;
            case SATISFACTION_ID:
                sqLiteQueryBuilder.setTables("DealerApp_Satisfaction");
                sqLiteQueryBuilder.setProjectionMap(satisfactionProjectionMap);
                sqLiteQueryBuilder.appendWhere("_ID=" + uri.getPathSegments().get(1));
                break;
            case SENDFAILEDDATA_ID:
                sqLiteQueryBuilder.setTables("DealerApp_SendFailedData");
                sqLiteQueryBuilder.setProjectionMap(sendFailedDataProjectionMap);
                sqLiteQueryBuilder.appendWhere("_ID=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Reads go through getReadableDatabase. It normally returns the same writable handle that
        // the other methods use.
        SQLiteDatabase sqlitedatabase = databaseHelper.getReadableDatabase();

        // groupBy and having are always null. sortOrder is passed through unchanged, and a null
        // sortOrder leaves the order to SQLite.
        Cursor cursor = sqLiteQueryBuilder.query(sqlitedatabase, proj, selection, selectionArgs,  null, null, sortOrder);
        // Registers the cursor on the request URI, so notifyChange calls from insert, update and
        // delete reach the cursor's observers and they can requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        // Mirrors delete: the same table choice and the same key-plus-selection where clause. For
        // example, .../DealerApp_ReceiveVehicle/4 updates only rows with RV_ID=4, and the result
        // is the number of rows changed.
        int count = 0;
        SQLiteDatabase sqlitedatabase = databaseHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case DEALERINFO:
                count = sqlitedatabase.update("DealerApp_DealerInfo", contentvalues, selection, selectionArgs);
                break;
            case DEALERINFO_ID:
                count = sqlitedatabase.update("DealerApp_DealerInfo", contentvalues, "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case RECEIVEVEHICLES:
                count = sqlitedatabase.update("DealerApp_ReceiveVehicle", contentvalues, selection, selectionArgs);
                break;
            case RECEIVEVEHICLES_ID:
                count = sqlitedatabase.update("DealerApp_ReceiveVehicle", contentvalues, "RV_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case RECEIVEDVEHICLE:
                count = sqlitedatabase.update("DealerApp_Received_Vehicles", contentvalues, selection, selectionArgs);
                break;
            case RECEIVEDVEHICLE_ID:
                count = sqlitedatabase.update("DealerApp_Received_Vehicles", contentvalues, "VID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case LOGS:
                count = sqlitedatabase.update("DealerApp_Logs", contentvalues, selection, selectionArgs);
                break;
            case LOGS_ID:
                count = sqlitedatabase.update("DealerApp_Logs", contentvalues, "LOG_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case SATISFACTION:
                count = sqlitedatabase.update("DealerApp_Satisfaction",contentvalues,selection,selectionArgs);
                break;
            case SATISFACTION_ID:
                count = sqlitedatabase.update("DealerApp_Satisfaction", contentvalues, "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case SENDFAILEDDATA:
                count = sqlitedatabase.update("DealerApp_SendFailedData",contentvalues,selection,selectionArgs);
                break;
            case SENDFAILEDDATA_ID:
                count = sqlitedatabase.update("DealerApp_SendFailedData", contentvalues, "_ID=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            // An unmatched URI updates nothing, and the method returns 0 rather than throwing.
            default:
                break;
        }
        // Sent on every call, even when count is 0, matching delete.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * An inner class, so each instance keeps a reference to its provider. The provider's onCreate
     * creates the single instance the provider uses.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The arguments pass straight to SQLiteOpenHelper. The version number decides whether
         * onCreate or onUpgrade runs when the database is first opened.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorfactory, int version) {
            super(context, name, cursorfactory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqlitedatabase) {
            // Runs once, when the database file does not exist yet. Five tables use INTEGER
            // PRIMARY KEY AUTOINCREMENT, so their key is SQLite's rowid and ids are never reused
            // after deletion. Column order here differs from the projection maps, which does not
            // matter because query names its columns.
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_DealerInfo(_ID INTEGER PRIMARY KEY AUTOINCREMENT, SALESCODE TEXT, DEALERNAME TEXT, ACCOUNT TEXT, NAME TEXT, PASSWORD TEXT, ISRECORDPASSWORD INTEGER DEFAULT 0, LASTLOGINTIME TEXT);");
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_ReceiveVehicle(RV_ID INTEGER PRIMARY KEY AUTOINCREMENT, RECEIVETIME TEXT, SALESCODE TEXT, ISCONFIRM INTEGER, GVID TEXT, OPINION TEXT, TRANS_ID TEXT, TRUCK_CODE TEXT);");
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_Received_Vehicles(VID INTEGER PRIMARY KEY AUTOINCREMENT, RV_ID INTEGER , STATUS INTEGER , VINCODE TEXT, BRAND TEXT, MODEL TEXT, ArrivedTime TEXT, NOWADDRESS TEXT);");
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_Logs(LOG_ID INTEGER PRIMARY KEY AUTOINCREMENT, LOG_TYPE INTEGER, TIME TEXT, LOG_CONTENT TEXT, LOG_DESC TEXT);");
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_Satisfaction(_ID INTEGER PRIMARY KEY AUTOINCREMENT, RV_ID INTEGER , SCORE TEXT, MESSAGE TEXT, GVID TEXT, STATUS INTEGER , TIME TEXT);");
            // The only table keyed by a TEXT value the caller must supply. Inserting an _ID that
            // already exists fails, and insert reports that failure as SQLException.
            sqlitedatabase.execSQL("CREATE TABLE DealerApp_SendFailedData(_ID TEXT PRIMARY KEY, SAVETIME TEXT, LASTSENDTIME TEXT, SENDTIMES INTEGER, SENDCONTENT TEXT, FAILMESSAGE TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
            // Any version change drops all six tables with their rows, then onCreate rebuilds them
            // empty. IF EXISTS keeps a drop from failing when a table is missing.
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_DealerInfo");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_ReceiveVehicle");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_Received_Vehicles");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_Logs");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_Satisfaction");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS DealerApp_SendFailedData");
            // The tables must be recreated here because onCreate is not called again for an
            // existing file, so without this call the upgraded database would have no tables.
            onCreate(sqlitedatabase);
        }
    }
}

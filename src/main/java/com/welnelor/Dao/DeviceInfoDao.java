package com.welnelor.Dao;

/**
 * Holds the schema of device_info_table, which DbHelper creates with the other tables.
 */
public class DeviceInfoDao {

    public static String CREATE_DEVICE_INFO = "CREATE TABLE device_info_table(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "device_id TEXT , " +
            "device_token TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";
}

package com.welnelor.Dao;

/**
 * Holds the schema of tank_table, which DbHelper creates with the other tables.
 */
public class TankInfoDao {

    public static String CREATE_TANK_INFO_TABLE = "CREATE TABLE tank_table(" +
            "id INTEGER PRIMARY KEY , " +
            "address_id INTEGER , " +
            "fuel_type_id INTEGER , " +
            "tank_size TEXT , " +
            "created_at TEXT , " +
            "updated_at TEXT" +
            ")";
}

/*
 * Holds one row of the DStable table. Coordinates, radius and flag are kept as strings, exactly as
 * read from the cursor. LocationDataSource builds these objects and also takes their toString
 * output apart by position.
 */
package com.melraro.android.yubisashi.lib.send.db;

public class LocationData {

	private long id;
	private String ds_name;
	private String ds_text;
	private String ds_text_jp;
	private String ds_lat;
    private String ds_lon;
    private String ds_dis;
    private String ds_timestamp;
    private String ds_dir;
    private String ds_flg;
    /**
     * Public and mutable, starts empty. It is not filled from the database and is left out of
     * toString.
     */
    public String theDistance = "";
    
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDsName() {
		return ds_name;
	}
	
	public String getDsTextJP() {
		return ds_text_jp;
	}
	
	public String getDsText() {
		return ds_text;
	}
	
	public String getDsLat() {
		return ds_lat;
	}
	
	public String getDsLon() {
		return ds_lon;
	}
	
	public String getDsDis() {
		return ds_dis;
	}
	
	public String getDsTimestamp() {
		return ds_timestamp;
	}
	
	public String getDsDir() {
		return ds_dir;
	}
	
	public String getDsFlg() {
		return ds_flg;
	}
	
	public void setDsName(String ds_name) {
		this.ds_name = ds_name;
	}
	
	public void setDsTextJP(String ds_text_jp) {
		this.ds_text_jp = ds_text_jp;
	}
	
	public void setDsText(String ds_text) {
		this.ds_text = ds_text;
	}
	
	public void setDsLat(String ds_lat) {
		this.ds_lat = ds_lat;
	}

    public void setDsLon(String ds_lon) {
		this.ds_lon = ds_lon;
	}
    
    public void setDsDis(String ds_dis) {
		this.ds_dis = ds_dis;
	}
    
    public void setDsTimestamp(String ds_timestamp) {
		this.ds_timestamp = ds_timestamp;
	}
    
    public void setDsDir(String ds_dir) {
		this.ds_dir = ds_dir;
	}

    public void setDsFlg(String ds_flg) {
		this.ds_flg = ds_flg;
	}
    
	@Override
	public String toString() {
		// Joins nine fields, without the id, with "||": name 0, text 1, text_jp 2, lat 3, lon 4,
		// dis 5, timestamp 6, dir 7, flg 8. LocationDataSource reads fields by these split
		// indexes, so reordering breaks it. A null field prints as "null".
		return 	ds_name + "||" +
				ds_text + "||" +
				ds_text_jp + "||" +
				ds_lat + "||" +
				ds_lon + "||" +
				ds_dis + "||" +
				ds_timestamp + "||" +
				ds_dir + "||" +
				ds_flg;
	}

}

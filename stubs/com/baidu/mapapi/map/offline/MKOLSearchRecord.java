// Stand-in for the Baidu map SDK's offline-map city record (com.baidu.mapapi.map.offline.MKOLSearchRecord).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    /** 2 marks a city; other records group child cities. */
    public int cityType;
    /** Size of the city's map package in bytes. */
    public long size;
    public ArrayList<MKOLSearchRecord> childCities;
}

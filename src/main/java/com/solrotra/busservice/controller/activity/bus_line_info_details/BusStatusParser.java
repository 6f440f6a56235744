/*
 * Turns a bus's GPS fix into a status for one chosen station, using the route's stakes (ordered
 * points, each carrying a travel time in seconds) and the index of each station's stake. The
 * parser is built with the station and stake lists, and init must succeed before parse does any
 * real work. parse first checks whether the bus is off the route. It then checks whether the fix
 * is new or repeated. A new fix is matched to the nearest stake at or after the last matched stake
 * and moved forward by the GPS delay. A repeated fix is projected forward from the last matched
 * stake. The result is a map holding the shown coordinate, the distance and time texts, and a
 * BusStatus. The last matched stake and the last fix time are kept between calls, so calls for one
 * bus must come in time order.
 */
package com.solrotra.busservice.controller.activity.bus_line_info_details;

import com.baidu.mapapi.model.LatLng;
import com.solrotra.busservice.common.util.DateUtil;
import com.solrotra.busservice.common.util.MathUtil;
import com.solrotra.busservice.model.server_model.route_info.Stake;
import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BusStatusParser {
    /**
     * Status put under the "BusStatus" key of each result map.
     */
    public enum BusStatus {
        NONE,
        GPS_ERROR,
        BUS_OVER_ROUTE,
        BUS_TO_STATION,
        BUS_ARRIVING,                  // < 120秒
        BUS_ON_STATION,
        BUS_OVER_STATION,
    }

    ArrayList<Station> mStationList;                          // 站点列表
    ArrayList<Stake> mStakeList = new ArrayList<>();          // 桩点列表
    /**
     * Entry i is the stake index of station i. The loop in getStationCount stops at the first
     * entry past its end index, so it expects these entries in ascending order.
     */
    List<Integer> mStationInStakesIndexList = new ArrayList<>();    // 站点映射到桩位置列表

    private LatLng mLastBusGPS;
    private boolean mIsInitSucc = false;
    /**
     * -1 until a fix has been matched to a stake. Later nearest-stake searches start from this
     * index, so the matched position only moves forward along the route.
     */
    private int mLastBusStakeIndex = -1;
    /**
     * Fix time of the last fix handled. A call with an equal time is treated as a lost GPS signal.
     */
    private String mLastBusOPDT = null;
    /**
     * A fix farther than this from every stake counts as off-route. The distance is in the units
     * that MathUtil.getTwoPointsDistance returns.
     */
    private static final double MAX_OVER_DIST = 300.0;

    public BusStatusParser(ArrayList<Station> stationList, ArrayList<Stake> stakeList)
    {
        mStationList = stationList;
        mStakeList = stakeList;
    }
    /**
     * 初始化桩点，判断站点位置在桩点中位置
     * @throws Exception
     */
    public boolean init(List<Integer> stationInStakesIndexList) throws Exception
    {
        // 校验站点和桩点数据
        if (mStationList == null || mStationList.size() == 0) {
            throw new RuntimeException("该线路没有站点数据");
        }
        if (mStakeList == null || mStakeList.size() == 0) {
            throw new RuntimeException("该线路没有桩点数据");
        }

        // The list passed in is stored as it is, so the clear below also empties the caller's
        // list.
        mStationInStakesIndexList = stationInStakesIndexList;
        boolean bInitStationStakeOK = true;
        // Init fails when the mapping does not have exactly one stake index per station. parse
        // then returns NONE for every call until init succeeds.
        if (mStationInStakesIndexList.size() != mStationList.size()) {
            bInitStationStakeOK = false;
            mStationInStakesIndexList.clear();
        }

        mIsInitSucc = bInitStationStakeOK;
        return mIsInitSucc;
    }


    /**
     * 解析巴士状态
     * @param curStationIndex       目标站点位置
     * @param llCurBus              当前坐标点
     * @param opdt                  当前坐标点采集时间（可以判断是否为新点）
     * @param serverTime            服务器时间
     * @return
     */
    public Map<String, Object> parse(int curStationIndex, LatLng llCurBus, String opdt, String serverTime) throws Exception {

        Map<String, Object> map;
        // An out-of-range station index or a missing fix gives NONE, with no change to the stored
        // state.
        if(llCurBus == null || curStationIndex<0 || curStationIndex>=mStationList.size()){
            map = makeStatusResult(llCurBus, "", "", BusStatus.NONE);
        }else if(!mIsInitSucc){
            map = makeStatusResult(llCurBus, "", "", BusStatus.NONE);
        } else {
            // The off-route check scans every stake, not only those after the last match, and it
            // runs before the fix time is compared.
            boolean bBusOverRoute = isBusOverRoute(llCurBus);
            if (bBusOverRoute) {
                String distText = "班车偏离路线";
                map = makeStatusResult(llCurBus, distText, "", BusStatus.BUS_OVER_ROUTE);
            } else {
                // 坐标采集时间未变，按GPS信息丢失处理
                if(mLastBusOPDT!=null && mLastBusOPDT.equals(opdt)){
                    map = handleGPSInfoLost(curStationIndex, opdt, serverTime);
                }else{
                    mLastBusOPDT = opdt;
                    mLastBusGPS = llCurBus;
                    long gpsDelaySeconds = getGPSDelaySeconds(opdt, serverTime);
                    map = parseBusStatus(curStationIndex, llCurBus, gpsDelaySeconds);
                }
            }
        }
        return map;
    }

    private Map<String, Object> parseBusStatus( int curStationIndex, LatLng llCurBus, long gpsDelaySeconds){
        int start_index = 0;
        // Starts the nearest-stake search at the last matched stake, so a bus is never matched to
        // a stake behind it. With no earlier match, the search starts at 0.
        if(mLastBusStakeIndex >= 0){
            start_index = mLastBusStakeIndex;
        }
        int busOriStakeIndex = getToMinDistStakeIndex(llCurBus,start_index);
        int busForecastStakeIndex;

        Map<String, Object> map;
        // -1 only when no stake from the start index on gives a distance below Double.MAX_VALUE,
        // for example when every stake has a null coordinate.
        if (busOriStakeIndex < 0) {
            map = makeStatusResult(llCurBus, "", "", BusStatus.NONE);
        } else {
            mLastBusStakeIndex = busOriStakeIndex;
            busForecastStakeIndex = busOriStakeIndex;
            // A bus matched to stake 0 is not moved forward by the GPS delay.
            if (busOriStakeIndex > 0) {
                busForecastStakeIndex = forecastBusStakeIndex(busOriStakeIndex, gpsDelaySeconds);  // 根据桩点移动时间和桩点距离重新计算位置
            }

            Stake forecastStake = mStakeList.get(busForecastStakeIndex);
            LatLng llForecast = forecastStake.getLatlng();

            String distText = "";
            String timeText = "";
            BusStatus status = BusStatus.NONE;
            int stationCount = getStationCount(busForecastStakeIndex, curStationIndex);
            // A negative count means the bus has passed the station. Zero means the bus is on the
            // station's stake or one stake past it.
            if (stationCount < 0) {
                // 过站
                distText = "已过站";
                status = BusStatus.BUS_OVER_STATION;
                map = makeStatusResult(llForecast, distText, timeText, status);
            }else if (stationCount == 0) {
                distText = "已到站";
                status = BusStatus.BUS_ON_STATION;
                map = makeStatusResult(llForecast, distText, timeText, status);
            }else {
                // The travel time is measured from the raw matched stake, while the distance is
                // measured from the forecast stake.
                map = getBusToStationStatus(curStationIndex, llForecast, busOriStakeIndex, busForecastStakeIndex, gpsDelaySeconds);
            }
        }

        return map;
    }

    /**
     * 获得GPS数据延迟秒数
     * @param opdt
     * @param serverTime
     * @return
     */
    private long getGPSDelaySeconds(String opdt, String serverTime){
        Date date1 = DateUtil.strToDate(opdt);
        Date date2 = DateUtil.strToDate(serverTime);
        long diff = date2.getTime() - date1.getTime();
        long diffSecond = diff / 1000;
        // A negative delay, when the server time is earlier than the fix time, is clamped to 0 so
        // the forecast never moves backwards.
        if(diffSecond<0){
            diffSecond = 0;
        }
        return diffSecond;
    }

    /**
     * 获得班车去到站点状态
     * @param curStationIndex           当前目标站点位置
     * @param llForecast                班车坐标
     * @param busOriStakeIndex          班车原始桩点位置
     * @param busForecastStakeIndex     班车预测桩点位置
     * @param gpsDelaySec               GPS时延（秒）
     * @return
     */
    private Map<String, Object> getBusToStationStatus(int curStationIndex, LatLng llForecast,
            int busOriStakeIndex, int busForecastStakeIndex, long gpsDelaySec) {
        Map<String, Object> map;

        String distText = "";
        String timeText = "";
        BusStatus status = BusStatus.NONE;

        int stationStakeIndex = mStationInStakesIndexList.get(curStationIndex);
        // getTwoStakeDist only sums forward, so the distance is 0 when the forecast stake is at or
        // past the station's stake.
        int dist = (int) getTwoStakeDist(busForecastStakeIndex, stationStakeIndex);
        distText = makeDistText(dist);
        status = BusStatus.BUS_TO_STATION;
        long time = getBusToStationTime(busOriStakeIndex, stationStakeIndex);
        // The delay is taken off the scheduled time, because the bus has already been moving for
        // that long since the fix. For example, a 400 s schedule with a 100 s delay leaves 300 s.
        time = time - gpsDelaySec;
        // Above 120 s the time is shown in rounded minutes. For 250 s: 250 % 60 = 10 and 250 / 60
        // = 4, so "约4分钟到站". For 330 s: the remainder is 30, so it rounds up to 6.
        if (time > 120) {
            // 显示时间按分钟四舍五入
            long timeX = time % 60;
            long timeM = time / 60;
            timeM = (timeX >= 30) ? (timeM + 1) : timeM;

            status = BusStatus.BUS_TO_STATION;
            timeText = makeTimeText(timeM);
            map = makeStatusResult(llForecast, distText, timeText, status);
            return map;
        }
        else if (time > 0) {
            status = BusStatus.BUS_ARRIVING;
            // Under 500 the distance text is replaced by a fixed "less than 0.5km" text. Either
            // way the time text is "即将到站".
            if(dist<500){
                distText = "距离站点小于0.5km";
                map = makeStatusResult(llForecast, distText, "即将到站", status);
            }else{
                map = makeStatusResult(llForecast, distText, "即将到站", status);
            }
            return map;
        } else {
            distText = "已到站";
            status = BusStatus.BUS_ON_STATION;
        }

        map = makeStatusResult(llForecast, distText, timeText, status);
        return map;
    }

    /**
     * 生成时间文本
     * @param time              分钟
     * @return
     */
    private String makeTimeText(long time){
        String timeText = "约" + time + "分钟到站";
        return timeText;
    }

    /**
     * 生成距离文本
     * @param dist              距离米
     * @return
     */
    private String makeDistText(long dist){
        double distance = ((double)dist / 1000.0);
        // Gives one decimal place in km. For example, 1234 m gives "距离站点1.2km".
        String distText = String.format(Locale.CHINESE, "距离站点%.1fkm", distance);
        return distText;
    }

    /**
     * 处理GPS信息丢失时地状态
     * @param curStationIndex
     * @param opdt
     * @param serverTime
     * @return
     */
    private Map<String, Object> handleGPSInfoLost(int curStationIndex, String opdt, String serverTime){
        Map<String, Object> statusMap = null;
        long gpsDelaySeconds = getGPSDelaySeconds(opdt, serverTime);
        BusStatus status = BusStatus.NONE;
        // A repeated fix older than 300 s gives GPS_ERROR with a null coordinate, so no bus
        // position is shown.
        if(gpsDelaySeconds > 300){
            String distText = "班车暂时无法定位";
            status = BusStatus.GPS_ERROR;
            statusMap = makeStatusResult(null, distText, "", status);
        }else if(mLastBusStakeIndex>=0){
            int busOriStakeIndex = mLastBusStakeIndex;
            String distText;
            int busForecastStakeIndex = forecastBusStakeIndex(mLastBusStakeIndex, gpsDelaySeconds);
            Stake busStake = mStakeList.get(busForecastStakeIndex);
            LatLng llCurBus = busStake.getLatlng();

            int stationCount = getStationCount(busForecastStakeIndex, curStationIndex); //获得当前站点到目标站点包括多少站点(含当前站点)
            if(stationCount<0){
                distText = "已过站";
                status = BusStatus.BUS_OVER_STATION;
                statusMap = makeStatusResult(llCurBus, distText, "", status);
            }else if(stationCount==0){
                distText = "已到站";
                status = BusStatus.BUS_ON_STATION;
                statusMap = makeStatusResult(llCurBus, distText, "", status);
            }else{
                statusMap = getBusToStationStatus(curStationIndex, llCurBus, busOriStakeIndex,
                        busForecastStakeIndex, gpsDelaySeconds);
            }
        }
        return statusMap;
    }

    /**
     * 根据时间重新计算班车所在桩位置，时间包含了班车从上次桩点开始运动到目前时间
     * @param lastBusStakeIndex     班车所在桩点位置
     * @param minusTime        班车从上次桩点起已运行的时间（秒）
     * @return
     */
    private int forecastBusStakeIndex(int lastBusStakeIndex, long minusTime) {
        // Adds up stake times, starting with the time of the stake the bus is on, until the total
        // reaches the elapsed seconds. That stake is the forecast. For stakes with times 10, 20,
        // 30 from the start index and 25 s elapsed: 10 < 25, then 30 >= 25, so the second stake is
        // chosen.
        int time = 0;
        int nextBusStakeIndex = lastBusStakeIndex;
        int i;
        // With no elapsed time, the start stake is returned unchanged.
        if(minusTime > 0){
            for (i = lastBusStakeIndex; i < mStakeList.size(); i++) {
                Stake stake = mStakeList.get(i);
                String timeStr = stake.getTime();
                int timeX = Integer.parseInt(timeStr);
                time += timeX;

                // 判断班车时间与桩点时间，确定班车所在桩位置
                // 如果班车时间小于桩点时间，则表示班车还未到达第i桩点，反之，则已达到或经过第i桩点。
                if (time >= minusTime) {
                    nextBusStakeIndex = i;
                    break;
                }
            }

            // When the elapsed time is longer than the rest of the route, the bus is placed on the
            // last stake.
            if(i>=mStakeList.size()){
                nextBusStakeIndex = mStakeList.size() - 1;
            }
        }
        return nextBusStakeIndex;
    }

    /**
     * 获得当前站点到目标站点包括多少站点(含当前站点)
     * @param busStakeIndex
     * @param curStationIndex
     * @return
     */
    private int getStationCount(int busStakeIndex, int curStationIndex)  {
        int stationCount = 0;
        int stationStakeIndex = mStationInStakesIndexList.get(curStationIndex);
        // A difference of 0 or 1 stake counts as being at the station. Stations are counted only
        // when the bus is further from the station's stake.
        int stakeCount = busStakeIndex - stationStakeIndex;
        if (stakeCount == 0 || stakeCount == 1 ) {  // 同位置或下一个位置
            stationCount = 0; // 该站点已到站
        } else {
            int startIndex = busStakeIndex;
            int endIndex = stationStakeIndex;
            boolean bBusIsOver = (busStakeIndex > stationStakeIndex); //查询站点已经过站
            if (bBusIsOver) {
                startIndex = stationStakeIndex;
                endIndex = busStakeIndex;
            }

            stationCount = 0;
            // Counts the stations whose stake index lies in (startIndex, endIndex]. With station
            // stakes [0, 5, 10, 15], a bus on stake 3 and a target on stake 10, the stations on
            // stakes 5 and 10 count, giving 2.
            for (int i = 0; i < mStationInStakesIndexList.size(); i++) {
                int index = mStationInStakesIndexList.get(i);
                if (index > endIndex) {
                    break;
                }
                if (index > startIndex) {
                    stationCount++;
                }
            }
            // Passed stations get one more and a negative sign. With a bus on stake 12 and a
            // target on stake 5, only the station on stake 10 is in (5, 12], so the result is -(1
            // + 1) = -2.
            if (bBusIsOver) {
                stationCount++;
                stationCount *= -1;
            }
        }
        return stationCount;
    }

    private int getTwoStakeDist(int stakeIndex1, int stakeIndex2){
        int dist = 0;
        Stake stake1 = mStakeList.get(stakeIndex1);
        LatLng lastLatLng = stake1.getLatlng();
        // Sums the lengths of consecutive segments from stakeIndex1 to stakeIndex2. Because dist
        // is an int, the compound assignment truncates each segment to an int. When stakeIndex2 is
        // not greater than stakeIndex1, the result is 0.
        for(int i=stakeIndex1+1;i<=stakeIndex2;i++){
            Stake stake =  mStakeList.get(i);
            LatLng latLng = stake.getLatlng();
            dist += getTwoPointsDistance(lastLatLng, latLng);
            lastLatLng = latLng;
        }
        return dist;
    }

    /**计算班车所在桩点到查询站点的行驶时间(以秒为单位)
     * @param busStakeIndex   班车所在桩点位置
     * @param stationStakeIndex     目标站点点位置
     * @return
     */
    private int getBusToStationTime(int busStakeIndex, int stationStakeIndex){
        int time = 0;
        //计算出从当前车次预计到达当时站点桩所需要的时间
        for(int i=busStakeIndex+1;i<=stationStakeIndex;i++){
            Stake stake =  mStakeList.get(i);
            String timeStr = stake.getTime();
            time += Integer.parseInt(timeStr);
        }
        return time;
    }

    /**
     * 构造地图可用的点信息
     * @param llBDBus                   经过处理后的车标坐标
     * @param distText                  显示距离或状态
     * @param timeText                  显示到站时间
     * @param busStatus                 状态
     * @return
     */
    private Map<String, Object> makeStatusResult(LatLng llBDBus, String distText, String timeText,
                                                 BusStatus busStatus)
    {
        // Every result uses the same five keys. TimeUnitText is an empty string for each status.
        Map<String, Object> statusMap = new HashMap<String, Object>();
        String timeUnitText = "";
        if (busStatus == BusStatus.BUS_TO_STATION) {  //前往站点
            timeUnitText = "";
        }
        statusMap.put("LatLng", llBDBus);
        statusMap.put("DistText", distText);
        statusMap.put("TimeText", timeText);
        statusMap.put("TimeUnitText", timeUnitText);
        statusMap.put("BusStatus", busStatus);
        return statusMap;
    }

    /**
     * 判断班车是否偏离线路
     * @param llCurBus
     * @return
     */
    private boolean isBusOverRoute(LatLng llCurBus) {
        double min_dist = Double.MAX_VALUE;
        for (int i = 0; i < mStakeList.size(); i++) {
            Stake stake = mStakeList.get(i);
            LatLng llNode = stake.getLatlng();
            double dist = getTwoPointsDistance(llNode, llCurBus);
            if (dist < min_dist) {
                min_dist = dist;
            }
        }

        // True only when even the nearest stake is farther than MAX_OVER_DIST.
        return min_dist > MAX_OVER_DIST;
    }

    /**
     * 获得两点距离
     * @param latLng1
     * @param latLng2
     * @return
     */
    private double getTwoPointsDistance(LatLng latLng1, LatLng latLng2){
        // Either coordinate being null gives Double.MAX_VALUE, so a stake without a position can
        // never be the nearest one.
        double dist = Double.MAX_VALUE;
        if (latLng1 != null && latLng2 != null) {
            dist = MathUtil.getTwoPointsDistance(latLng1.longitude, latLng1.latitude, latLng2.longitude, latLng2.latitude);
        }
        return dist;
    }

    /*
     * @param latlng            坐标
     * @param start_index       开始桩位置
     */
    private int getToMinDistStakeIndex(LatLng latlng, int start_index) {

        int index = -1;
        // 查找距离该点最近的桩点
        double dist = Double.MAX_VALUE;
        for (int i = start_index; i < this.mStakeList.size(); i++) {
            Stake stakeX = this.mStakeList.get(i);
            LatLng latlngX = stakeX.getLatlng();

            double distX = getTwoPointsDistance(latlng, latlngX);

            // The strict less-than keeps the earliest stake when distances tie.
            if (distX < dist) {
                dist = distX;
                index = i;
            }
        }
        return index;
    }


}

package com.solrotra.busservice.controller.activity.bus_line_info_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.mapapi.model.LatLng;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusStatusParser.BusStatus;
import com.solrotra.busservice.model.server_model.route_info.Stake;
import com.solrotra.busservice.model.server_model.station_query.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * How BusLineInfoDetailsActivity's parser reads a bus fix on a line: seven stakes about 111 m apart
 * going north, 60 s apart, stations at stakes 0, 3 and 6.
 */
@RunWith(RobolectricTestRunner.class)
public class BusStatusParserTest {

    private static final String T0 = "2024-03-01 08:00:00";
    private ArrayList<Stake> stakes;

    private BusStatusParser parser() throws Exception {
        stakes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Stake s = new Stake();
            // Stake 0 carries no time and each later stake 60 s, so stake i lies i × 60 s from the
            // start.
            s.setTime(i == 0 ? "0" : "60");
            // 0.001° of latitude is about 111 m, so the stakes run north about 111 m apart.
            s.setLatlng(new LatLng(22.500 + i * 0.001, 113.950));
            stakes.add(s);
        }
        ArrayList<Station> stations = new ArrayList<>(Arrays.asList(new Station(), new Station(), new Station()));
        BusStatusParser p = new BusStatusParser(stations, stakes);
        // Stations 0, 1 and 2 sit at stakes 0, 3 and 6; init needs exactly one stake per station.
        p.init(new ArrayList<>(Arrays.asList(0, 3, 6)));
        return p;
    }

    private LatLng at(int stake) {
        return stakes.get(stake).getLatlng();
    }

    private static String time(int seconds) {
        // Only minutes 0 to 59 fit, which covers every age used here (at most 301 s).
        return String.format("2024-03-01 08:%02d:%02d", seconds / 60, seconds % 60);
    }

    private static void assertStatus(BusStatus status, String dist, String time, Map<String, Object> m) {
        assertEquals(status, m.get("BusStatus"));
        assertEquals(dist, m.get("DistText"));
        assertEquals(time, m.get("TimeText"));
    }

    @Test
    public void statusFromTheMatchedStakeAndTheFixAge() throws Exception {
        // remaining stake time less the fix's age, rounded to whole minutes: 330 s up, 329 s down
        BusStatusParser p = parser();
        // Station 2 is stake 6: 6 × 60 = 360 s from stake 0, less 30 s of age, gives 330 s, about
        // 5.5 minutes, shown as 6; 6 × 111 m is about 0.7 km.
        Map<String, Object> m = p.parse(2, at(0), T0, time(30));
        assertStatus(BusStatus.BUS_TO_STATION, "距离站点0.7km", "约6分钟到站", m);
        assertSame(at(0), m.get("LatLng"));
        assertStatus(BusStatus.BUS_TO_STATION, "距离站点0.7km", "约5分钟到站", parser().parse(2, at(0), T0, time(31)));
        // 120 s or less is arriving
        assertStatus(BusStatus.BUS_ARRIVING, "距离站点小于0.5km", "即将到站", parser().parse(2, at(4), T0, T0));
        // at the station's stake or one past it: arrived; two past: passed
        assertStatus(BusStatus.BUS_ON_STATION, "已到站", "", parser().parse(1, at(3), T0, T0));
        assertStatus(BusStatus.BUS_ON_STATION, "已到站", "", parser().parse(1, at(4), T0, T0));
        assertStatus(BusStatus.BUS_OVER_STATION, "已过站", "", parser().parse(1, at(5), T0, T0));
        // more than 300 m from every stake: off the route
        p = parser();
        // 0.004° of longitude east of stake 3, at latitude 22.5°, is about 410 m, beyond the 300 m
        // limit.
        assertStatus(BusStatus.BUS_OVER_ROUTE, "班车偏离路线", "", p.parse(1, new LatLng(22.503, 113.954), T0, T0));
        // the bus never goes back: after stake 4, a fix by stake 1 still matches stake 4
        p.parse(2, at(4), T0, T0);
        m = p.parse(2, at(1), time(5), time(5));
        assertEquals(BusStatus.BUS_ARRIVING, m.get("BusStatus"));
        assertSame(at(4), m.get("LatLng"));
    }

    @Test
    public void aRepeatedFixIsMovedOnByItsAgeUntilFiveMinutes() throws Exception {
        BusStatusParser p = parser();
        // This first fix at stake 1 makes the identical fix that follows a repeat.
        p.parse(2, at(1), T0, T0);
        // 100 s after the fix at stake 1: forecast to stake 2, 300 s of stakes left less 100
        Map<String, Object> m = p.parse(2, at(1), T0, time(100));
        // From the forecast stake 2, four stakes of about 111 m give 0.4 km to stake 6; 200 s
        // rounds to 3 minutes.
        assertStatus(BusStatus.BUS_TO_STATION, "距离站点0.4km", "约3分钟到站", m);
        assertSame(at(2), m.get("LatLng"));
        // 300 s: it has reached the station
        assertStatus(BusStatus.BUS_ON_STATION, "已到站", "", p.parse(2, at(1), T0, time(300)));
        // older than 300 s: no position
        m = p.parse(2, at(1), T0, time(301));
        assertStatus(BusStatus.GPS_ERROR, "班车暂时无法定位", "", m);
        assertNull(m.get("LatLng"));
    }

    @Test
    public void withoutOneStakePerStationOrAKnownStationNothingIsParsed() throws Exception {
        BusStatusParser p = parser();
        // Station index 3 lies past the three stations and -1 before them; both give NONE.
        assertEquals(BusStatus.NONE, p.parse(3, at(1), T0, T0).get("BusStatus"));
        assertEquals(BusStatus.NONE, p.parse(-1, at(1), T0, T0).get("BusStatus"));

        List<Integer> twoForThree = new ArrayList<>(Arrays.asList(0, 3));
        // Two stakes for three stations: init returns false, empties the list, and later parses
        // give NONE.
        assertFalse(p.init(twoForThree));
        assertEquals(0, twoForThree.size());
        assertEquals(BusStatus.NONE, p.parse(1, at(1), T0, T0).get("BusStatus"));
    }
}

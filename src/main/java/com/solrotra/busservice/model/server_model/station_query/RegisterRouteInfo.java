/*
 * Pairs one QueryStationRoute with one Station. Each getter creates and keeps an empty instance
 * when unset, so chained calls such as getRoute().getSid() never meet null.
 */
package com.solrotra.busservice.model.server_model.station_query;

public class RegisterRouteInfo {

	private QueryStationRoute route;
	private Station station;

	public QueryStationRoute getRoute() {
		if (route == null)
			route = new QueryStationRoute();
		return route;
	}

	public void setRoute(QueryStationRoute route) {
		this.route = route;
	}

	public Station getStation() {
		if (station == null)
			station = new Station();
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

}

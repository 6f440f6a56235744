/*
 * Pairs a route's list of GPS nodes with its list of stakes and a map switch flag.
 */
package com.solrotra.busservice.model.server_model.route_info;

import java.util.ArrayList;

public class RouteNodesAndStakes {

	private boolean OpenMapSwitcher;
	
	private ArrayList<GpsLngLat> nodes;
	private ArrayList<Stake> stakes;

	public boolean isOpenMapSwitcher() {
		return OpenMapSwitcher;
	}

	public void setOpenMapSwitcher(boolean openMapSwitcher) {
		OpenMapSwitcher = openMapSwitcher;
	}

	/**
	 * When unset, this creates and keeps an empty list. Items a caller adds to the returned list
	 * therefore stay on this object.
	 */
	public ArrayList<GpsLngLat> getNodes() {
		if(nodes == null)
			nodes = new ArrayList<GpsLngLat>();
		return nodes;
	}

	public void setNodes(ArrayList<GpsLngLat> nodes) {
		this.nodes = nodes;
	}

	public ArrayList<Stake> getStakes() {
		if(stakes == null)
			stakes = new ArrayList<Stake>();
		return stakes;
	}

	/**
	 * Null is accepted here; the next getStakes call replaces it with a new empty list.
	 */
	public void setStakes(ArrayList<Stake> stakes) {
		this.stakes = stakes;
	}
	
}

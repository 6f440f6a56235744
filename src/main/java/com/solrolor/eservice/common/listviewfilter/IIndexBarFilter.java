/*
 * Single-method callback that takes a y coordinate, a section index and that section's text.
 */
package com.solrolor.eservice.common.listviewfilter;

/**
 * 点击事件后的后续操作
 * 
 * 
 */
public interface IIndexBarFilter {

	public void filterList(float y, int sectionsIndex, String text);

}

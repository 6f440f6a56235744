package com.solrolor.eservice.main.restaurant.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐中的一道菜：菜名、份数、单价。
 */
public class CateClass implements Parcelable {

	private String menu_name;
	private String num;
	private String mall_price;

	public String getMenu_name() {
		return menu_name;
	}

	public String getNum() {
		return num;
	}

	public String getMall_price() {
		return mall_price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menu_name);
		dest.writeString(num);
		dest.writeString(mall_price);
	}

	public static final Parcelable.Creator<CateClass> CREATOR = new Parcelable.Creator<CateClass>() {
		@Override
		public CateClass createFromParcel(Parcel source) {
			CateClass cateClass = new CateClass();
			cateClass.menu_name = source.readString();
			cateClass.num = source.readString();
			cateClass.mall_price = source.readString();
			return cateClass;
		}

		@Override
		public CateClass[] newArray(int size) {
			return new CateClass[size];
		}
	};
}

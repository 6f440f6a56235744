package com.solrolor.eservice.main.restaurant.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 套餐详情（catering/1234/setMenu/getMenuDetails 返回的 data）。
 */
public class ComboMealDetail implements Parcelable {

	private String gid; // 套餐ID
	private String gname; // 套餐名称
	private ArrayList<String> imagelist = new ArrayList<String>();
	private String star;
	private String shopName;
	private String address;
	private String tel;
	private String note; // 购买须知
	private String itemPrice; // 套餐价
	private String itemOriPrice; // 原价
	private String detail; // 图文详情(html)
	private ArrayList<CateClass> cateClass = new ArrayList<CateClass>();

	public String getGid() {
		return gid;
	}

	public String getGname() {
		return gname;
	}

	public ArrayList<String> getImagelist() {
		return imagelist;
	}

	public String getStar() {
		return star;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getNote() {
		return note;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public String getItemOriPrice() {
		return itemOriPrice;
	}

	public String getDetail() {
		return detail;
	}

	public ArrayList<CateClass> getCateClass() {
		return cateClass;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gid);
		dest.writeString(gname);
		dest.writeStringList(imagelist);
		dest.writeString(star);
		dest.writeString(shopName);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(note);
		dest.writeString(itemPrice);
		dest.writeString(itemOriPrice);
		dest.writeString(detail);
		dest.writeTypedList(cateClass);
	}

	public static final Parcelable.Creator<ComboMealDetail> CREATOR = new Parcelable.Creator<ComboMealDetail>() {
		@Override
		public ComboMealDetail createFromParcel(Parcel source) {
			ComboMealDetail detail = new ComboMealDetail();
			detail.gid = source.readString();
			detail.gname = source.readString();
			source.readStringList(detail.imagelist);
			detail.star = source.readString();
			detail.shopName = source.readString();
			detail.address = source.readString();
			detail.tel = source.readString();
			detail.note = source.readString();
			detail.itemPrice = source.readString();
			detail.itemOriPrice = source.readString();
			detail.detail = source.readString();
			source.readTypedList(detail.cateClass, CateClass.CREATOR);
			return detail;
		}

		@Override
		public ComboMealDetail[] newArray(int size) {
			return new ComboMealDetail[size];
		}
	};
}

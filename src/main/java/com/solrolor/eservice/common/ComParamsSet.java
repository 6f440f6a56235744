/*
 * Sizes views in proportion to the width returned by DetectTool.getResolutionX, so images and
 * banners keep fixed aspect ratios on any screen. Every method follows one pattern: it reads the
 * view's existing LayoutParams, overwrites the height, the width or both in pixels, and hands the
 * object back through setLayoutParams. The view must already carry LayoutParams, for example from
 * inflation inside a parent, because getLayoutParams returns null otherwise. The arithmetic is
 * integer, and most formulas multiply before dividing to limit truncation.
 */
package com.solrolor.eservice.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.utils.DensityUtils;
import com.solrolor.eservice.utils.DetectTool;

public class ComParamsSet {
	// 轮播30:72
	public static void setHomeVpBorderHeight(Activity activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// With a width of 1080 this gives 1080 * 30 / 72 = 450; only the height changes, and the
		// width stays as declared in the layout.
		lp.height = DetectTool.getResolutionX(activity) * 30 / 72;
		// Writing the params back requests a new layout pass; changing lp alone would not resize
		// the view until something else asked for layout.
		flLayout.setLayoutParams(lp);
	}

	// 轮播23:72
	public static void setVpBorderHeight(Activity activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The same 23:72 ratio as setOutLineHeight; 1080 gives 345.
		lp.height = DetectTool.getResolutionX(activity) * 23 / 72;
		flLayout.setLayoutParams(lp);
	}

	// 设置H5图片：1:2
	public static void setMainHtml5Height(Activity activity, View flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Half the width; 1080 and 1081 both give 540.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 2;
		flLayout.setLayoutParams(lp);
	}

	// 轮播23:72
	public static void setOutLineHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(activity) * 23 / 72;
		flLayout.setLayoutParams(lp);
	}

	// 主页商品图片
	public static void setGridProductHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Takes off a 15dp gap before halving; if dp2px returns 45, (1080 - 45) / 2 = 517.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 15)) / 2;
		flLayout.setLayoutParams(lp);
	}

	// 热点设置测量
	public static void setHotParams(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The width is a third of what is left after a 60dp deduction, and the height copies it to
		// make a square; 1080 with 180 px gives 300 by 300.
		lp.width = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 60)) / 3;
		lp.height = lp.width;
		flLayout.setLayoutParams(lp);
	}

	// 热点设置详细内容
	public static void setHotTextViewParams(Activity activity, TextView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Sets only the width, and deducts 75dp instead of the 60dp used in setHotParams, so the
		// result is narrower than that width.
		lp.width = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 75)) / 3;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 美食广场
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setNLZNItemImgParams(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The two sizes use different deductions, so the image comes out slightly wider than tall;
		// 1080 with 45 and 90 px gives 345 by 330.
		lp.width = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 15)) / 3;
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 30)) / 3;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 美食广场
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setNLZNItem2ImgParams(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The height is the full width minus a 10dp margin.
		lp.height = DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 10);
		flLayout.setLayoutParams(lp);
	}

	// 营销：轮播：2:5
	public static void setPromotioVpBorderHeight(Activity activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 432.
		lp.height = DetectTool.getResolutionX(activity) * 2 / 5;
		flLayout.setLayoutParams(lp);
	}

	// 营销：靠左和靠右
	public static void setHomeBtnHeight(Context activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Accepts any Context, not only an Activity; setCreditsHeight uses the same formula on an
		// ImageView.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 30)) / 2;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 首页广告
	 */
	public static void setCreditsHeight(Activity activity, ImageView imgProduct) {
		ViewGroup.LayoutParams lp = imgProduct.getLayoutParams();
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 30)) / 2;
		imgProduct.setLayoutParams(lp);
	}

	// 设置为指定的高度
	public static void setRecommendHeight(Context context, ImageView flLayout, int height) {
		// Applies the caller's pixel height as given; Java picks this overload over
		// setRecommendHeight(Activity, View) by the number of arguments.
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		lp.height = height;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * The width counterpart of the method above; the height is left unchanged.
	 */
	public static void setRecommendWidth(Context context, ImageView flLayout, int width) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		lp.width = width;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 活动列表 7:15
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setActivityListItemHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 504.
		lp.height = DetectTool.getResolutionX(activity) * 7 / 15;
		flLayout.setLayoutParams(lp);
	}

	/*
	 * 主页轮播的设置
	 */
	public static void setAdvViewPagerHeight(Activity activity, RelativeLayout relativeLayout) {

		int screenWidth = DetectTool.getResolutionX(activity);
		int width = screenWidth;
		// 230:720 is the same ratio as 23:72; 1080 gives 248400 / 720 = 345, which matches
		// setVpBorderHeight.
		int height = width * 230 / 720;

		// 获取布局的LayoutParams
		ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
		// 然后给LayoutParams 的高度赋值
		layoutParams.height = height;
		// 把LayoutParams 设置回布局
		relativeLayout.setLayoutParams(layoutParams);

	}

	/**
	 * 设置菜单详情图片
	 * 
	 * @param activity
	 * @param relativeLayout
	 */
	public static void setMenuDetaiImageHeight(Activity activity, RelativeLayout relativeLayout) {

		int screenWidth = DetectTool.getResolutionX(activity);
		int width = screenWidth;
		// The height equals the width, so 1080 gives 1080.
		int height = width;

		// 获取布局的LayoutParams
		ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
		// 然后给LayoutParams 的高度赋值
		layoutParams.height = height;
		// 把LayoutParams 设置回布局
		relativeLayout.setLayoutParams(layoutParams);

	}

	/**
	 * 特色专题列表内容的高度设置 1:3
	 */
	public static void setFeatureListItemHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 360.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 3;
		flLayout.setLayoutParams(lp);
	}

	// 行业应用的图片的比例 3:5
	public static void setIndustryListItemHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 648.
		lp.height = DetectTool.getResolutionX(activity) * 3 / 5;
		flLayout.setLayoutParams(lp);
	}

	// 圆的设置
	public static void setAddCircleImgHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// A fifth of the width left after a 40dp deduction; 1080 with 120 px gives 192.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 40)) / 5;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 该方法,用于设置餐厅推荐
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setRestaurantRecommendWeight(Activity activity, View flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Subtracts a raw 10 pixels as well as 20dp, and only the 20dp part scales with density;
		// 1080 - 10 - 60 = 1010, and 1010 / 3 = 336.
		lp.width = (DetectTool.getResolutionX(activity) - 10 - DensityUtils.dp2px(activity, 20)) / 3;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 主页商品图片
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setProductHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The same formula as setGridProductHeight.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 15)) / 2;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 主页商品图片
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setProductlookHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 with 60 px gives 340.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 20)) / 3;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 设置父层图片高度
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setParentWidHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The full width minus 20dp.
		lp.height = DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 20);
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 设置酒店选房商家招牌特色
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setClassImgHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Takes three quarters of the width and subtracts 20dp, then divides by three in a second
		// step; 1080 with 60 px gives 810 - 60 = 750, then 250.
		lp.height = DetectTool.getResolutionX(activity) * 3 / 4 - DensityUtils.dp2px(activity, 20);
		lp.height = lp.height / 3;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 资讯列表
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setNewsItemHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 216.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 5;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 套餐列表
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setSetMealItemHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 with 180 px gives 450.
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 60)) / 2;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 设置商品图片高度与屏幕宽度相同
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setPDProductHeight(Activity activity, View flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(activity);
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 该方法 用于设置就餐详情
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setDiningDetailsHeight(Activity activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 864.
		lp.height = DetectTool.getResolutionX(activity) * 4 / 5;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 设置商城分类图片大小：3:8
	 * 
	 * @param activity
	 * @param imageView
	 */
	public static void setMallClassHeight(Activity activity, ImageView imageView) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// 1080 gives 405.
		lp.height = DetectTool.getResolutionX(activity) * 3 / 8;
		imageView.setLayoutParams(lp);
	}

	/**
	 * 设置资讯分类图片大小：6:18
	 * 
	 * @param activity
	 * @param imageView
	 */
	public static void setNewsClassHeight(Activity activity, ImageView imageView) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Overloaded by view type, so the compile-time type chooses the ratio: 1/3 here, 1/2 for
		// the RelativeLayout version.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 3;
		imageView.setLayoutParams(lp);
	}

	/**
	 * 设置资讯分类图片大小:9:18
	 * 
	 * @param activity
	 * @param layout
	 */
	public static void setNewsClassHeight(Activity activity, RelativeLayout layout) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = DetectTool.getResolutionX(activity) * 1 / 2;
		layout.setLayoutParams(lp);
	}

	/**
	 * 设置美食广场 店铺ICO的大小：5:12
	 * 
	 * @param activity
	 * @param layout
	 */
	public static void setFoodPlazaIcoHeight(Activity activity, ImageView layout) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The height is derived from the width after it has already been truncated; 1080 gives 450
		// by 300.
		lp.width = DetectTool.getResolutionX(activity) * 5 / 12;
		lp.height = lp.width * 2 / 3;
		layout.setLayoutParams(lp);
	}

	/**
	 * 设置就餐列表图片的大小
	 * 
	 * @param activity
	 * @param flLayout
	 */
	public static void setSetDiningListImage(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Divides by three before subtracting and then scales by 5/7; 1080 with 30 px gives 360 -
		// 30 = 330, and 330 * 5 / 7 = 235.
		lp.height = (DetectTool.getResolutionX(activity) / 3 - DensityUtils.dp2px(activity, 10)) * 5 / 7;
		flLayout.setLayoutParams(lp);
	}

	/**
	 * 设置就餐日期宽度
	 * 
	 * @param activity
	 * @param view
	 */
	public static void setDiningDateWeight(Activity activity, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = DetectTool.getResolutionX(activity) / 4;
		view.setLayoutParams(lp);
	}

	/**
	 * 设置菜单宽度
	 * 
	 * @param activity
	 * @param view
	 */
	public static void setMenuIcoSize(Context activity, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A 3:2 box; 1080 gives 360 by 240.
		lp.width = DetectTool.getResolutionX(activity) / 3;
		lp.height = lp.width * 2 / 3;
		view.setLayoutParams(lp);
	}

	/**
	 * 设置推荐菜单宽度
	 * 
	 * @param activity
	 * @param view
	 */
	public static void setSelectMenuIcoSize(Context activity, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The same 3:2 box, but from the width left after 60dp; 180 px gives 300 by 200.
		lp.width = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 60)) / 3;
		lp.height = lp.width * 2 / 3;
		view.setLayoutParams(lp);
	}

	/**
	 * 设置酒店选房菜单宽度
	 * 
	 * @param activity
	 * @param view
	 */
	public static void setSelectRoomOrderMenuIcoSize(Context activity, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Both steps truncate: 5400 / 23 = 234, and 234 * 2 / 3 = 156.
		lp.width = DetectTool.getResolutionX(activity) * 5 / 23;
		lp.height = lp.width * 2 / 3;
		view.setLayoutParams(lp);
	}

	/*
	 * 设置首页轮播图片的大小
	 */
	public static void setCreditsBorderHeight(Activity activity, RelativeLayout flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Multiplying by 1/1 leaves the height equal to the full width.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 1;
		flLayout.setLayoutParams(lp);
	}

	/*
	 * 设置广告主页
	 */
	public static void setAdvertImageHeight(Activity activity, View flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// 1080 gives 270.
		lp.height = DetectTool.getResolutionX(activity) * 1 / 4;
		flLayout.setLayoutParams(lp);
	}

	/*
	 * 设置全部评价列表图片大小
	 */
	public static void setCommentImageHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// The same 5/23 width as setSelectRoomOrderMenuIcoSize, 234 for 1080, made square here.
		lp.width = DetectTool.getResolutionX(activity) * 5 / 23;
		lp.height = lp.width;
		flLayout.setLayoutParams(lp);
	}

	/*
	 * 设置待评价列表图片大小
	 */
	public static void setToCommentImageHeight(Activity activity, ImageView flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		lp.height = (DetectTool.getResolutionX(activity) - DensityUtils.dp2px(activity, 35)) / 4;
		flLayout.setLayoutParams(lp);
	}

	/*
	 * 设置返回值的图片大小
	 */
	public static void setReturnImageWidth(Activity activity, ImageView flLayout, int width, int height) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Nothing is computed from the screen; both values are applied as given.
		lp.width = width;
		lp.height = height;
		flLayout.setLayoutParams(lp);
	}

	// 设置为屏幕宽的 25/72
	public static void setRecommendHeight(Activity activity, View flLayout) {
		ViewGroup.LayoutParams lp = flLayout.getLayoutParams();
		// Takes a View and computes 25/72 of the width, unlike the three-argument overload; 1080
		// gives 375.
		lp.height = DetectTool.getResolutionX(activity) * 25 / 72;
		flLayout.setLayoutParams(lp);
	}

}

/*
 * Holds one advertisement's fields as a plain mutable bean: every field starts null and has one
 * getter and one setter that store or return the value unchanged, with no checks or conversion.
 */
package com.galsavan.android.ad;

import android.graphics.Bitmap;

public class AdData {

	
	private String code;		// 광고 코드
	private String link;		// 링크
	private String imageUrl;	// 이미지 URL
	/**
	 * Stored apart from imageUrl; nothing here keeps the two in step, so whoever sets one must set
	 * the other.
	 */
	private Bitmap image;		// 이미지 Bitmap
	private String text ;		// 광고 문구
	private String adType;      // 광고 타입
	private String adsId;		// 광고주ID 
	private String pay_type;	// 지불모델
	/**
	 * Kept as a raw string; it is not parsed into a color here.
	 */
	private String backgroundColor;	// 전면 광고 백그라운드 색상

	private String title;		// 전면 광고 제목

	public String getAdType() {
		return adType;
	}

	public String getAdsId() {
		return adsId;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getCode() {
		return code;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}

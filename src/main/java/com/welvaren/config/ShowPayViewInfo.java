/*
 * Plain holder for one product row's id, image name, description and price text.
 */
package com.welvaren.config;

/**
 * One product row of the pay dialog.
 */
public class ShowPayViewInfo {
	public String productId;
	public String imageName;
	public String productDesc;
	public String price;

	/**
	 * Stores the four strings as given; Welvaren builds an all-empty row as a blank point card.
	 */
	public ShowPayViewInfo(String productId, String imageName, String productDesc, String price) {
		this.productId = productId;
		this.imageName = imageName;
		this.productDesc = productDesc;
		this.price = price;
	}
}

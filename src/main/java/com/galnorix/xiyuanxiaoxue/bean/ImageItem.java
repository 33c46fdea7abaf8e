/*
 * Serializable image record with an id, thumbnail and full paths, and an isSelected flag.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}

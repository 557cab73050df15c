package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.models.BannerImage;

import java.util.List;

/**
 * The store's banner images, each naming the comic it opens.
 */
public class BannerImagesResponse extends BaseResponse {

  @SerializedName("images")
  private List<BannerImage> images;

  public List<BannerImage> getImages() {
    return images;
  }
}

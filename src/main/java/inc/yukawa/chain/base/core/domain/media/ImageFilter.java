package inc.yukawa.chain.base.core.domain.media;

import java.util.Set;

/**
 * Filter on images. fetchBody names the one size whose bytes are loaded with the record.
 */
public class ImageFilter extends MediaFilter {

	private Integer imageId;

	private Set<Integer> imageIds;

	/**
	 * Only one size can be named. Null loads no bytes, and every size getter then answers null.
	 */
	private ImageSize fetchBody;

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public Set<Integer> getImageIds() {
		return imageIds;
	}

	public void setImageIds(Set<Integer> imageIds) {
		this.imageIds = imageIds;
	}

	public ImageSize getFetchBody() {
		return fetchBody;
	}

	public void setFetchBody(ImageSize fetchBody) {
		this.fetchBody = fetchBody;
	}

}

package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

/**
 * Same layout as ImageBody; only the class tells large thumbnails apart.
 */
public class ThumbLarge extends ImageBody {

	public ThumbLarge() {
		super();
	}

	public ThumbLarge(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}

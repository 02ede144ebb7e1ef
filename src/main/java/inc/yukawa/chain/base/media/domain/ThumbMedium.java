package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

/**
 * Carries no extra state; the type alone distinguishes medium thumbnail bodies.
 */
public class ThumbMedium extends ImageBody {

	public ThumbMedium() {
		super();
	}

	public ThumbMedium(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}

package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.ImageBody;

/**
 * Adds no fields; the subclass type alone marks the default thumbnail body.
 */
public class ThumbDefault extends ImageBody {

	public ThumbDefault() {
		super();
	}

	public ThumbDefault(Integer imageId, byte[] data) {
		super(imageId, data);
	}

}
